/*
 * Wraps another Network and lets only 2xx responses through. Any other status, such as 302 or 500,
 * becomes an UNHANDLED_STATUS_CODE RootAPIException that carries the status. Exceptions from the
 * wrapped network pass through untouched.
 */
package com.helpshift.common.domain.network;

import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.network.Response;

import java.util.Map;

public class GuardOKNetwork implements Network {
    private final Network network;

    public GuardOKNetwork(Network network) {
        this.network = network;
    }

    @Override
    public Response makeRequest(Map<String, String> data) {
        Response response = network.makeRequest(data);
        if(response.status < 200 || response.status >= 300) {
            throw new RootAPIException(NetworkException.UNHANDLED_STATUS_CODE, response.status);
        }
        return response;
    }
}
