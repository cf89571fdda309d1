/*
 * Kinds of failure carried by RootAPIException, chosen by the network layer.
 */
package com.helpshift.common.exception;

public enum NetworkException {
    NO_CONNECTION,
    UNHANDLED_STATUS_CODE,
    NON_RETRIABLE
}
