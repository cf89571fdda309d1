/*
 * Unchecked, so it passes through the Network and TimerTask code without throws clauses. The
 * message joins type and status, as in NON_RETRIABLE 404, and the status is 0 when no response was
 * received.
 */
package com.helpshift.common.exception;

public class RootAPIException extends RuntimeException {
    public final NetworkException exceptionType;
    private final int serverStatusCode;

    public RootAPIException(NetworkException exceptionType, int serverStatusCode) {
        super(exceptionType + " " + serverStatusCode);
        this.exceptionType = exceptionType;
        this.serverStatusCode = serverStatusCode;
    }

    public int getServerStatusCode() {
        return serverStatusCode;
    }
}
