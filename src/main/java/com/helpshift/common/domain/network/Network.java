/*
 * One request: form fields in, HTTP status and body out. Implementations wrap one another.
 */
package com.helpshift.common.domain.network;

import com.helpshift.common.platform.network.Response;

import java.util.Map;

public interface Network {
    Response makeRequest(Map<String, String> data);
}
