/*
 * Tests login, logout, the default login and profile storage, each on its own empty SQLite file
 * from the temporary folder. restart builds a new Platform and AccountManagerDM on the same file.
 * A value checked after restart must therefore have been written to the database or KVStore, not
 * only kept in memory.
 */
package com.helpshift.account.domainmodel;

import com.helpshift.account.dao.AccountManagerDAO;
import com.helpshift.account.dao.ProfileDAO;
import com.helpshift.account.dao.ProfileDTO;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.Platform;
import com.helpshift.providers.ICampaignsDataProvider;
import com.helpshift.support.ProfilesManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import static org.junit.Assert.*;

public class AccountManagerDMTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private String databasePath;
    private AccountManagerDM accountManagerDM;

    @Before
    public void setUp() throws IOException {
        databasePath = folder.newFile().getPath();
        accountManagerDM = restart(null);
    }

    private AccountManagerDM restart(ICampaignsDataProvider campaignsDataProvider) {
        return new AccountManagerDM(new Platform("http://localhost:9", databasePath, campaignsDataProvider), new Domain());
    }

    @Test
    public void loginAndLogoutSwitchTheActiveProfile() {
        accountManagerDM.login("user1", "Ann", "ann@example.com");
        assertEquals("user1", accountManagerDM.getProfileDM().identifier);
        // Expects the salted identifier to begin with the login id and an underscore, and the
        // email to reach the profiles table.
        assertTrue(accountManagerDM.getProfileDM().saltedIdentifier.startsWith("user1_"));
        assertEquals("ann@example.com", new ProfilesManager(databasePath).readProfile("user1").email);

        accountManagerDM.logout();
        // After logout a fresh manager must start on the default login. Its localId is expected to
        // lie between 100000 and 100999, and it must have no row in the profiles table.
        ProfileDM defaultProfile = restart(null).getProfileDM();
        assertEquals(accountManagerDM.getDefaultLoginId(), defaultProfile.identifier);
        assertTrue(defaultProfile.localId >= 100000 && defaultProfile.localId <= 100999);
        assertNull(new ProfilesManager(databasePath).readProfile(defaultProfile.identifier));
    }

    @Test
    public void defaultLoginIdSurvivesARestart() {
        String defaultLoginId = accountManagerDM.getDefaultLoginId();
        assertEquals(defaultLoginId, restart(null).getDefaultLoginId());
    }

    @Test
    public void userIdentifierOfDefaultAndLoggedInUser() {
        accountManagerDM.setUserIdentifier("device-user");
        ProfileDM defaultProfile = restart(null).getProfileDM();
        // A user identifier set while on the default login is read back by a restarted manager.
        // After a real login, getUserIdentifier must give the login id instead.
        assertTrue(defaultProfile.isDefaultLogin());
        assertEquals("device-user", defaultProfile.getUserIdentifier());

        accountManagerDM.login("user1", "Ann", null);
        assertFalse(accountManagerDM.getProfileDM().isDefaultLogin());
        assertEquals("user1", accountManagerDM.getProfileDM().getUserIdentifier());
    }

    @Test
    public void serverIdIsFilledOnce() {
        ProfileDM profileDM = accountManagerDM.getProfileDM();
        // A one-element array, because the anonymous Observer can only capture effectively final
        // locals.
        final int[] notified = {0};
        profileDM.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                notified[0]++;
            }
        });
        profileDM.updateServerIdIfEmpty("server1");
        profileDM.updateServerIdIfEmpty("server2");
        // The second call must be ignored: only one notification, and server1 must persist across
        // a restart.
        assertEquals(1, notified[0]);
        assertEquals("server1", restart(null).getProfileDM().serverId);
    }

    @Test
    public void campaignUidAndDidFollowTheProvider() {
        ProfileDM profileDM = restart(new ICampaignsDataProvider() {
            @Override
            public String getUserIdentifier() {
                return "uid1";
            }

            @Override
            public String getDeviceIdentifier() {
                return "did1";
            }
        }).getProfileDM();
        // A did that is already set must be kept, while uid is taken from the provider.
        profileDM.did = "kept";
        profileDM.updateCampaignUidAndDid();
        assertEquals("uid1", profileDM.uid);
        assertEquals("kept", profileDM.did);

        profileDM = restart(null).getProfileDM();
        assertEquals("uid1", profileDM.uid);
        // With a null provider, the update must clear both: uid in memory and did in storage.
        profileDM.updateCampaignUidAndDid();
        assertNull(restart(null).getProfileDM().did);
        assertNull(profileDM.uid);
    }

    /**
     * Uses the identifier as the salted identifier and leaves server id, email, uid and did null.
     */
    private static ProfileDTO profile(Long localId, String identifier, String name) {
        return new ProfileDTO(localId, identifier, null, name, null, identifier, null, null, false);
    }

    @Test
    public void defaultProfileInKVStoreOthersInDatabase() {
        Platform platform = new Platform("http://localhost:9", databasePath, null);
        ProfileDAO dao = platform.getProfileDAO();
        AccountManagerDAO accountManagerDAO = platform.getAccountManagerDAO();
        accountManagerDAO.saveDefaultLoginId("default");
        // For the default login id, a second insertProfile must not overwrite the first, while
        // insertOrUpdateProfile does.
        dao.insertProfile(profile(null, "default", "first"));
        dao.insertProfile(profile(null, "default", "second"));
        assertEquals("first", accountManagerDAO.readProfile("default").name);
        dao.insertOrUpdateProfile(profile(null, "default", "third"));
        assertEquals("third", accountManagerDAO.readProfile("default").name);

        // For other ids, insertProfile must return the profile with its new localId, different for
        // each row, and an update must keep that localId.
        ProfileDTO user1 = dao.insertProfile(profile(null, "user1", "Ann"));
        assertNotEquals(user1.localId, dao.insertProfile(profile(null, "user2", "Bob")).localId);
        assertEquals(user1.localId, dao.insertOrUpdateProfile(profile(user1.localId, "user1", "Anna")).localId);
        assertEquals("Anna", accountManagerDAO.readProfile("user1").name);
    }
}
