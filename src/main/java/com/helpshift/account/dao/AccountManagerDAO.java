/*
 * Storage for the account layer: the login id, user identifier, push token and default login id,
 * plus reading a stored profile by its identifier.
 */
package com.helpshift.account.dao;

public interface AccountManagerDAO {
    void saveLoginId(String loginId);
    String getLoginId();
    void saveUserIdentifier(String userIdentifier);
    String getUserIdentifier();
    void savePushToken(String pushToken);
    String getPushToken();
    ProfileDTO readProfile(String identifier);
    void saveDefaultLoginId(String defaultLoginId);
    String getDefaultLoginId();
}
