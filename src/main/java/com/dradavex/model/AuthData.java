/*
 * Wraps the access token returned by an authentication response.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class AuthData {
    public String accessToken;
    public String tokenType;
    public int expiresIn;
    public String scope;
    public String refreshToken;

    /**
     * Reads only the token key into accessToken; tokenType, scope and refreshToken stay null and
     * expiresIn stays 0.
     */
    public AuthData(JsonObject authResponseData) {
        accessToken = JsonService.asString(JsonService.getProperty(authResponseData, "token"), "");
    }
}
