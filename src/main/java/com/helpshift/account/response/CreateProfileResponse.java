/*
 * Holds the server's id for a new profile, read from the JSON id field.
 */
package com.helpshift.account.response;

public class CreateProfileResponse {
    public final String id;

    public CreateProfileResponse(String id) {
        this.id = id;
    }
}
