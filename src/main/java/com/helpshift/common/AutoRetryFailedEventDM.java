/*
 * Keeps one AutoRetriableDM and one current delay per event type, and runs the retries on a daemon
 * Timer thread. That one thread runs all retries for all types in turn and does not keep the JVM
 * alive. A retry that throws RootAPIException stores a doubled delay and schedules itself again;
 * one that returns clears the delay, so the next failure starts again at 1000 ms.
 */
package com.helpshift.common;

import com.helpshift.common.exception.RootAPIException;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Retries a failed event's API calls, doubling the delay after each failed retry.
 */
public class AutoRetryFailedEventDM {

    public enum EventType {
        ACCOUNT
    }

    private static final long FIRST_DELAY = 1000;
    private static final long MAX_DELAY = 60000;

    private final Timer timer = new Timer(true);
    private final Map<EventType, AutoRetriableDM> retriableDMs = new ConcurrentHashMap<EventType, AutoRetriableDM>();
    private final Map<EventType, Long> delays = new ConcurrentHashMap<EventType, Long>();

    /**
     * put replaces any DM registered earlier for the same type.
     */
    public void register(EventType eventType, AutoRetriableDM autoRetriableDM) {
        retriableDMs.put(eventType, autoRetriableDM);
    }

    public void scheduleRetryTaskForEventType(final EventType eventType, int serverStatusCode) {
        final long delay = delays.getOrDefault(eventType, FIRST_DELAY);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    retriableDMs.get(eventType).sendFailedApiCalls();
                    delays.remove(eventType);
                } catch (RootAPIException ex) {
                    // Example: 1000, 2000, 4000 and so on up to 32000 ms, then 64000 is capped to
                    // 60000 and stays there.
                    delays.put(eventType, Math.min(delay * 2, MAX_DELAY));
                    scheduleRetryTaskForEventType(eventType, ex.getServerStatusCode());
                }
            }
        }, delay);
    }
}
