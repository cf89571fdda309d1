/*
 * Manages the active account: the logged-in or default login id, its profile, the push token and
 * the user identifier. A single profile model is cached and rebuilt lazily from stored data
 * whenever login or logout clears it. Push token sends that fail with an API error are handed to
 * the auto-retry mechanism, which later calls back into this class to resend.
 */
package com.helpshift.account.domainmodel;

import com.helpshift.account.dao.AccountManagerDAO;
import com.helpshift.account.dao.ProfileDTO;
import com.helpshift.common.AutoRetriableDM;
import com.helpshift.common.AutoRetryFailedEventDM;
import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.F;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;

import java.util.UUID;

public class AccountManagerDM implements AutoRetriableDM {

    public AccountManagerDM(Platform platform, Domain domain) {
        this.platform = platform;
        this.domain = domain;
        this.accountManagerDAO = platform.getAccountManagerDAO();
        // Registering makes sendFailedApiCalls the callback for retries of account events.
        this.domain.getAutoRetryFailedEventDM().register(AutoRetryFailedEventDM.EventType.ACCOUNT, this);
    }

    public void login(String userId, String name, String email) {
        // The cache is cleared before the new login id is saved, so the following getProfileDM
        // builds the profile for this user.
        this.profileDM = null;
        this.accountManagerDAO.saveLoginId(userId);
        getProfileDM().saveName(name);
        getProfileDM().saveEmail(email);
    }

    public void logout() {
        // With no login id stored, the next profile lookup falls back to the default login id.
        this.profileDM = null;
        this.accountManagerDAO.saveLoginId(null);
    }

    public void savePushToken(String pushToken) {
        getProfileDM().setPushToken(pushToken);
        // The token is stored locally before the network call, so it survives a failed send.
        accountManagerDAO.savePushToken(pushToken);
        domain.runParallel(new F() {
            @Override
            public void f() {
                try {
                    getProfileDM().sendPushToken();
                } catch (RootAPIException ex) {
                    domain.getAutoRetryFailedEventDM().scheduleRetryTaskForEventType(AutoRetryFailedEventDM.EventType.ACCOUNT, ex.getServerStatusCode());
                    // The retry is scheduled before the exception is rethrown, so the failure is
                    // still reported to the caller of the parallel task.
                    throw ex;
                }
            }
        });
    }

    public String getDefaultLoginId() {
        String defaultLoginId = accountManagerDAO.getDefaultLoginId();
        // The id is created once, as a random UUID, and persisted, so later calls return the same
        // value.
        if(StringUtils.isEmpty(defaultLoginId)) {
            defaultLoginId = UUID.randomUUID().toString();
            accountManagerDAO.saveDefaultLoginId(defaultLoginId);
        }
        return defaultLoginId;
    }

    private String getLoginOrDefaultId() {
        String id = accountManagerDAO.getLoginId();
        if(StringUtils.isEmpty(id)) {
            id = getDefaultLoginId();
        }
        return id;
    }

    private ProfileDTO getProfileDto() {
        // Select active login identifier
        String id = getLoginOrDefaultId();

        // See if an entry with this identifier exists
        ProfileDTO profileDTO = accountManagerDAO.readProfile(id);
        // if not, create one.
        if(profileDTO == null) {
            String saltedIdentifier;
            // This call may create and save the default id as a side effect.
            if(getDefaultLoginId().equals(id)) {
                saltedIdentifier = id;
            } else {
                // A non-default login gets a fresh random suffix, for example "alice_" followed by
                // a UUID.
                saltedIdentifier = id + "_" + UUID.randomUUID().toString();
            }
            profileDTO = new ProfileDTO(null, id, null, null, null, saltedIdentifier, null, null, false);

        }

        return profileDTO;
    }

    public synchronized ProfileDM getProfileDM() {
        if(profileDM == null) {
            ProfileDTO profileDTO = getProfileDto();
            profileDM = new ProfileDM(platform, domain, profileDTO);
            profileDM.pushToken = accountManagerDAO.getPushToken();
            profileDM.setUserIdentifier(accountManagerDAO.getUserIdentifier());
            // A profile that is new or was never stored has no local id, so it is created locally
            // before use.
            if(profileDM.localId == null) {
                profileDM.createLocal();
            }
        }
        return profileDM;
    }

    public void setUserIdentifier(String userIdentifier) {
        getProfileDM().setUserIdentifier(userIdentifier);
        accountManagerDAO.saveUserIdentifier(userIdentifier);
    }

    @Override
    public void sendFailedApiCalls() {
        getProfileDM().sendPushToken();
    }

    final Domain domain;
    private final Platform platform;
    private final AccountManagerDAO accountManagerDAO;

    private ProfileDM profileDM;

}
