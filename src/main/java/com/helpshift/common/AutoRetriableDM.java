/*
 * Resends its failed calls when AutoRetryFailedEventDM's timer fires; throwing RootAPIException
 * schedules another retry.
 */
package com.helpshift.common;

public interface AutoRetriableDM {
    void sendFailedApiCalls();
}
