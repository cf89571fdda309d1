/*
 * Runs each F on a new daemon thread, which the JVM does not wait for at exit. It owns one
 * AutoRetryFailedEventDM, so every Domain instance has its own retry state.
 */
package com.helpshift.common.domain;

import com.helpshift.common.AutoRetryFailedEventDM;

public class Domain {
    private final AutoRetryFailedEventDM autoRetryFailedEventDM = new AutoRetryFailedEventDM();

    public void runParallel(final F f) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                f.f();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public AutoRetryFailedEventDM getAutoRetryFailedEventDM() {
        return autoRetryFailedEventDM;
    }
}
