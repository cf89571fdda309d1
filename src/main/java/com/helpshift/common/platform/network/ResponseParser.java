/*
 * Reads the id field of a JSON object, so {"id": "abc"} gives id abc. A missing id makes org.json
 * throw.
 */
package com.helpshift.common.platform.network;

import com.helpshift.account.response.CreateProfileResponse;
import org.json.JSONObject;

public class ResponseParser {
    public CreateProfileResponse parseCreateProfileResponse(String responseString) {
        return new CreateProfileResponse(new JSONObject(responseString).getString("id"));
    }
}
