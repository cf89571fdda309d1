/*
 * Keeps account settings and user profiles. The login id, user identifier, push token and default
 * login id are strings in the key-value store. Profile reads and writes are split by identifier:
 * the profile whose identifier matches the stored default login id is kept as one serialized
 * object in the same store, and all other profiles go through the profiles manager. The default
 * login id must therefore be saved before a default profile is written, or the profile is sent to
 * the profiles manager instead.
 */
package com.helpshift.account.dao;

import com.helpshift.common.platform.KVStore;
import com.helpshift.support.ProfilesManager;

public class AndroidAccountManagerAndProfileDAO implements AccountManagerDAO, ProfileDAO {

    private ProfilesManager profilesManager;
    private KVStore kvStore;

    private static final String LOGIN_IDENTIFIER = "loginIdentifier";
    private static final String DEVICE_IDENTIFIER = "deviceId";
    private static final String DEVICE_TOKEN = "deviceToken";
    private static final String DEFAULT_USER_LOGIN_KEY = "default_user_login";
    private static final String DEFAULT_USER_PROFILE = "default_user_profile";

    public AndroidAccountManagerAndProfileDAO(ProfilesManager profilesManager, KVStore kvStore) {
        this.profilesManager = profilesManager;
        this.kvStore = kvStore;
    }

    @Override
    public void saveLoginId(String loginId) {
        kvStore.setString(LOGIN_IDENTIFIER, loginId);
    }

    @Override
    public String getLoginId() {
        // An empty string, not null, is passed as the fallback, so callers can test the result
        // with an emptiness check.
        return kvStore.getString(LOGIN_IDENTIFIER , "");
    }

    @Override
    public void saveUserIdentifier(String userIdentifier) {
        kvStore.setString(DEVICE_IDENTIFIER, userIdentifier);
    }

    @Override
    public String getUserIdentifier() {
        return kvStore.getString(DEVICE_IDENTIFIER, "");
    }

    @Override
    public void savePushToken(String pushToken) {
        kvStore.setString(DEVICE_TOKEN , pushToken);
    }

    @Override
    public String getPushToken() {
        return kvStore.getString(DEVICE_TOKEN, "");
    }

    /*
        The profile of the default login is kept in the KV store instead of the profiles database.
     */
    @Override
    public ProfileDTO readProfile(String identifier) {
        ProfileDTO result = null;
        // The default login id is read from the store on each call, so changing it sends the same
        // identifier down the other branch from then on.
        if(isDefaultProfile(identifier)) {
            Object defaultProfile = kvStore.getSerializable(DEFAULT_USER_PROFILE);
            // The instanceof test also yields null when nothing is stored under the key or the
            // stored object has another type.
            if(defaultProfile instanceof ProfileDTO) {
                result = (ProfileDTO) defaultProfile;
            }
        } else {
            result = profilesManager.readProfile(identifier);
        }
        return result;
    }

    @Override
    public void saveDefaultLoginId(String defaultLoginId) {
        kvStore.setString(DEFAULT_USER_LOGIN_KEY, defaultLoginId);
    }

    @Override
    public String getDefaultLoginId() {
        return kvStore.getString(DEFAULT_USER_LOGIN_KEY);
    }

    private boolean isDefaultProfile(String identifier) {
        String defaultLoginId = getDefaultLoginId();
        // A null stored default id means no profile counts as the default, and a null identifier
        // never matches.
        return defaultLoginId != null && defaultLoginId.equals(identifier);
    }

    @Override
    public ProfileDTO insertProfile(ProfileDTO profileDTO) {
        ProfileDTO result;
        // The default profile gets its local id even when a stored copy already exists, so callers
        // see a non-null local id either way.
        if(isDefaultProfile(profileDTO.identifier)) {
            Object profileFromDB = kvStore.getSerializable(DEFAULT_USER_PROFILE);
            profileDTO = updateLocalIdForDefaultProfile(profileDTO);
            // Insert only writes when no default profile is stored yet, so an existing one is
            // kept, yet the returned DTO is the caller's data, not the stored copy.
            if(profileFromDB == null) {
                kvStore.setSerializable(DEFAULT_USER_PROFILE, profileDTO);
            }
            result = profileDTO;
        } else {
            profilesManager.insertProfile(profileDTO);
            // Reading back after the insert returns the profile as the profiles manager holds it,
            // not the caller's input object.
            result = profilesManager.readProfile(profileDTO.identifier);
        }
        return result;
    }

    /*
        The default profile is not stored in the database, so it gets no generated local id.
        Derive one from its identifier instead.
     */
    private ProfileDTO updateLocalIdForDefaultProfile(ProfileDTO profileDTO) {
        if(profileDTO.localId == null) {
            // The remainder is 0 to 999, so ids fall in 100000 to 100999. For example, a hash of
            // -12345 gives abs 12345, remainder 345, and local id 100345.
            long profileLocalId = 100000 + (Math.abs(profileDTO.identifier.hashCode()) % 1000);
            profileDTO = new ProfileDTO(profileLocalId, profileDTO.identifier, profileDTO.serverId,
                    profileDTO.name, profileDTO.email, profileDTO.saltedIdentifier, profileDTO.uid, profileDTO.did, profileDTO.isPushTokenSynced);
        }
        return profileDTO;
    }

    @Override
    public ProfileDTO insertOrUpdateProfile(ProfileDTO profileDTO) {
        ProfileDTO result;
        if(isDefaultProfile(profileDTO.identifier)) {
            profileDTO = updateLocalIdForDefaultProfile(profileDTO);
            // Unlike insertProfile, this always overwrites the stored default profile.
            kvStore.setSerializable(DEFAULT_USER_PROFILE, profileDTO);
            result = profileDTO;
        } else {
            profilesManager.insertOrUpdateProfile(profileDTO);
            result = profilesManager.readProfile(profileDTO.identifier);
        }
        return result;
    }
}
