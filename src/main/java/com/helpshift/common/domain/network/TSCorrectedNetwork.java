/*
 * Sits in front of another Network and keeps the clock correction in the KVStore, so the
 * correction survives restarts on the same database file. The request is resent at most once, so a
 * second 422 goes back to the caller.
 */
package com.helpshift.common.domain.network;

import com.helpshift.common.platform.KVStore;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.network.Response;
import org.json.JSONObject;

import java.util.Map;

/**
 * Adds the timestamp, corrected by the server-time delta. A 422 answer carries the server's clock:
 * the new delta is stored and the request sent once more.
 */
public class TSCorrectedNetwork implements Network {
    private static final String SERVER_TIME_DELTA = "serverTimeDelta";

    private final Network network;
    private final KVStore kvStore;

    public TSCorrectedNetwork(Network network, Platform platform) {
        this.network = network;
        this.kvStore = platform.getKVStore();
    }

    @Override
    public Response makeRequest(Map<String, String> data) {
        Response response = makeTimestampedRequest(data);
        if(response.status == 422) {
            // The 422 body must be JSON with a numeric timestamp, or org.json throws. A server
            // clock one hour ahead gives a delta of about 3600000 ms.
            long serverTime = new JSONObject(response.responseString).getLong("timestamp");
            kvStore.setSerializable(SERVER_TIME_DELTA, serverTime - System.currentTimeMillis());
            response = makeTimestampedRequest(data);
        }
        return response;
    }

    private Response makeTimestampedRequest(Map<String, String> data) {
        // A missing value, or one that is not a Long, counts as a zero delta.
        Object delta = kvStore.getSerializable(SERVER_TIME_DELTA);
        long timestamp = System.currentTimeMillis() + (delta instanceof Long ? (Long) delta : 0);
        // Writes into the caller's map, so data must be mutable. The resend overwrites the earlier
        // timestamp.
        data.put("timestamp", String.valueOf(timestamp));
        return network.makeRequest(data);
    }
}
