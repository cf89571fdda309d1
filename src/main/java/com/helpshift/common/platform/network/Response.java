/*
 * Raw HTTP status and body text. POSTNetwork sets an empty body, not null, when it gets no stream.
 */
package com.helpshift.common.platform.network;

public class Response {
    public final int status;
    public final String responseString;

    public Response(int status, String responseString) {
        this.status = status;
        this.responseString = responseString;
    }
}
