/*
 * Wraps another Network and turns any status from 400 to 499 into a NON_RETRIABLE RootAPIException
 * that carries the status. Every other response, 3xx and 5xx included, comes back unchanged: 404
 * throws with status 404, while 503 is returned.
 */
package com.helpshift.common.domain.network;

import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.network.Response;

import java.util.Map;

/**
 * A 4xx answer would be refused again, so it is not retriable.
 */
public class FailedAPICallNetworkDecorator implements Network {
    private final Network network;

    public FailedAPICallNetworkDecorator(Network network) {
        this.network = network;
    }

    @Override
    public Response makeRequest(Map<String, String> data) {
        Response response = network.makeRequest(data);
        if(response.status >= 400 && response.status < 500) {
            throw new RootAPIException(NetworkException.NON_RETRIABLE, response.status);
        }
        return response;
    }
}
