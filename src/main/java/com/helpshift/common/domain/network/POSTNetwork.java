/*
 * Sends one form-encoded POST and returns its status and body without judging the status. 4xx and
 * 5xx answers therefore come back as ordinary Responses for the wrapping networks to handle; only
 * I/O failures become exceptions.
 */
package com.helpshift.common.domain.network;

import com.helpshift.common.domain.Domain;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.network.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POSTs the data, form-encoded, to the API server's base URL plus the route.
 */
public class POSTNetwork implements Network {
    private final String route;
    private final Platform platform;

    public POSTNetwork(String route, Domain domain, Platform platform) {
        this.route = route;
        this.platform = platform;
    }

    @Override
    public Response makeRequest(Map<String, String> data) {
        StringBuilder body = new StringBuilder();
        // Entries with a null value are left out. Keys and values are URL-encoded as UTF-8 and
        // joined with & in the map's iteration order, so {name="Ann Lee", email=null} gives
        // name=Ann+Lee.
        for(Map.Entry<String, String> entry : data.entrySet()) {
            if(entry.getValue() != null) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
            }
        }
        try {
            // The route is appended to the base URL as it is; no separator is added.
            HttpURLConnection connection = (HttpURLConnection) new URL(platform.getApiBaseUrl() + route).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // For status 400 and above the body is in the error stream, which can be null; an
            // empty string is used then.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String responseString = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Response(status, responseString);
        } catch (IOException e) {
            throw new RootAPIException(NetworkException.NO_CONNECTION, 0);
        }
    }
}
