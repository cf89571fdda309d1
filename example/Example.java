/*
 * Logs in with the given user id, name and email, creates the profile on the server at the given
 * URL, saves a push token and prints the profile's ids and sync flag. The observer is attached
 * before the token is saved, so a notification sent from another thread cannot be missed.
 */
import com.helpshift.account.domainmodel.AccountManagerDM;
import com.helpshift.account.domainmodel.ProfileDM;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.Platform;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Args: server URL, database file, user id, name, email, push token.
 */
public class Example {
    public static void main(String[] args) throws InterruptedException {
        Platform platform = new Platform(args[0], args[1], null);
        AccountManagerDM accountManagerDM = new AccountManagerDM(platform, new Domain());
        accountManagerDM.login(args[2], args[3], args[4]);
        ProfileDM profileDM = accountManagerDM.getProfileDM();
        profileDM.createProfile(args[3], args[4]);

        // Any notification from profileDM opens the latch, not only the one for the token. The
        // result of await is ignored, so the printed flag shows whether the sync really finished.
        final CountDownLatch synced = new CountDownLatch(1);
        profileDM.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                synced.countDown();
            }
        });
        accountManagerDM.savePushToken(args[5]);
        if(!profileDM.isPushTokenSynced) {
            synced.await(5, TimeUnit.SECONDS);
        }
        System.out.println("localId=" + profileDM.localId + " serverId=" + profileDM.serverId
                + " identifier=" + profileDM.identifier + " pushTokenSynced=" + profileDM.isPushTokenSynced);
    }
}
