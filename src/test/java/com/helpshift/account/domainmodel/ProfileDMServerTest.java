package com.helpshift.account.domainmodel;

import com.helpshift.common.AutoRetriableDM;
import com.helpshift.common.AutoRetryFailedEventDM;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import stub.ApiServer;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * Tests ProfileDM's server calls against an ApiServer started for each test on a free port (port
 * 0) with no clock offset, using a fresh SQLite file. ApiServer keeps profile ids and tokens in
 * static maps, so they outlive a stop and restart within the JVM and are shared across tests; each
 * test looks up only its own keys. restart takes a Domain, so a test can choose a new one with its
 * own retry state.
 */
public class ProfileDMServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private String databasePath;
    private ApiServer server;
    private Domain domain = new Domain();
    private AccountManagerDM accountManagerDM;

    @Before
    public void setUp() throws IOException {
        databasePath = folder.newFile().getPath();
        server = new ApiServer(0, 0);
        accountManagerDM = restart(domain);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AccountManagerDM restart(Domain domain) {
        return new AccountManagerDM(new Platform("http://localhost:" + server.getPort(), databasePath, null), domain);
    }

    private static CountDownLatch observe(ProfileDM profileDM) {
        final CountDownLatch notified = new CountDownLatch(1);
        profileDM.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                notified.countDown();
            }
        });
        return notified;
    }

    @Test
    public void createProfileSendsTheSaltedIdentifierAndStoresTheServerId() {
        accountManagerDM.login("user1", "Ann", "ann@example.com");
        String serverId = accountManagerDM.getProfileDM().createProfile("Ann", "ann@example.com");
        assertEquals(serverId, ApiServer.profileIds.get(accountManagerDM.getProfileDM().saltedIdentifier));
        assertEquals(serverId, restart(new Domain()).getProfileDM().serverId);
    }

    @Test
    public void timestampIsCorrectedToTheServerClock() throws IOException {
        server.stop();
        // ApiServer's clock runs 3600 s ahead, so the first request gets a 422 carrying that clock
        // and the corrected resend succeeds.
        server = new ApiServer(0, 3600);
        Platform platform = new Platform("http://localhost:" + server.getPort(), databasePath, null);
        assertNotNull(new AccountManagerDM(platform, domain).getProfileDM().createProfile("Ann", null));
        long delta = (Long) platform.getKVStore().getSerializable("serverTimeDelta");
        // The delta should be near 3600000 ms; 60000 is the skew ApiServer accepts.
        assertTrue(Math.abs(delta - 3600000) < 60000);
    }

    @Test
    public void refusedCreateProfileReachesTheCaller() {
        // ApiServer answers 400 to an empty identifier. That RootAPIException, with its status, is
        // expected to reach the caller of createProfile.
        accountManagerDM.getProfileDM().saltedIdentifier = "";
        try {
            accountManagerDM.getProfileDM().createProfile("Ann", null);
            fail();
        } catch (RootAPIException e) {
            assertEquals(400, e.getServerStatusCode());
        }
    }

    @Test
    public void pushTokenIsSyncedOncePerToken() throws InterruptedException {
        ProfileDM profileDM = accountManagerDM.getProfileDM();
        profileDM.createProfile("Ann", null);
        CountDownLatch synced = observe(profileDM);
        accountManagerDM.savePushToken("token1");
        assertTrue(synced.await(5, TimeUnit.SECONDS));
        assertEquals("token1", ApiServer.tokens.get(profileDM.serverId));
        // Saving the same token again must leave the profile marked synced.
        accountManagerDM.savePushToken("token1");
        assertTrue(profileDM.isPushTokenSynced);

        assertTrue(restart(new Domain()).getProfileDM().isPushTokenSynced);
        accountManagerDM = restart(new Domain());
        accountManagerDM.savePushToken("token2");
        profileDM = accountManagerDM.getProfileDM();
        synced = observe(profileDM);
        // The sync may finish before the observer is attached, so the flag is checked first.
        assertTrue(profileDM.isPushTokenSynced || synced.await(5, TimeUnit.SECONDS));
        assertEquals("token2", ApiServer.tokens.get(profileDM.serverId));
    }

    @Test
    public void tokenSavedEarlierGoesOutWithCreateProfile() {
        accountManagerDM.savePushToken("token1");
        String serverId = accountManagerDM.getProfileDM().createProfile("Ann", null);
        // A token saved before the profile existed must go out with createProfile and be marked
        // synced by the time it returns.
        assertTrue(accountManagerDM.getProfileDM().isPushTokenSynced);
        assertEquals("token1", ApiServer.tokens.get(serverId));
    }

    @Test
    public void failedSendIsRetriedWhenTheServerIsBack() throws Exception {
        ProfileDM profileDM = accountManagerDM.getProfileDM();
        profileDM.createProfile("Ann", null);
        // With the server down, the send fails with no connection, and it is expected to be
        // retried later.
        server.stop();
        CountDownLatch synced = observe(profileDM);
        accountManagerDM.savePushToken("token1");
        Thread.sleep(500);
        assertFalse(profileDM.isPushTokenSynced);
        // The new server uses the same port, so the platform's base URL still works. Retries come
        // 1000 ms after the failure, then after 2000 and 4000 ms, well within the 10 s wait.
        server = new ApiServer(server.getPort(), 0);
        assertTrue(synced.await(10, TimeUnit.SECONDS));
        assertEquals("token1", ApiServer.tokens.get(profileDM.serverId));
    }

    @Test
    public void unknownProfileIsNotRetried() throws InterruptedException {
        final boolean[] retried = {false};
        // register puts this spy under ACCOUNT and replaces any earlier entry, so any retry
        // scheduled for that type would set the flag.
        domain.getAutoRetryFailedEventDM().register(AutoRetryFailedEventDM.EventType.ACCOUNT, new AutoRetriableDM() {
            @Override
            public void sendFailedApiCalls() {
                retried[0] = true;
            }
        });
        // ApiServer answers 404 for a profile id it never issued. Being a 4xx answer, it is
        // expected not to be retried.
        accountManagerDM.getProfileDM().updateServerIdIfEmpty("unknown");
        accountManagerDM.savePushToken("token1");
        // This is longer than the first retry delay of 1000 ms, so a scheduled retry would already
        // have run.
        Thread.sleep(1500);
        assertFalse(accountManagerDM.getProfileDM().isPushTokenSynced);
        assertFalse(retried[0]);
    }
}
