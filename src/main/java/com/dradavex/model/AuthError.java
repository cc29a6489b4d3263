/*
 * Holds an authentication failure's code, message and optional count of remaining attempts, read
 * from JSON.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class AuthError {
    public int code;
    public String message;
    public Integer remainingAttempts;

    public AuthError(JsonObject authData) {
        this.code = JsonService.asInt(JsonService.getProperty(authData, "code"), 0);
        this.message = JsonService.asString(JsonService.getProperty(authData, "message"), "");
        // remainingAttempts is set only when the key exists, so null marks a response without that
        // key instead of being read as 0.
        if (JsonService.exists(JsonService.getProperty(authData, "remaining_attempts"))) {
            this.remainingAttempts = JsonService.asInt(JsonService.getProperty(authData, "remaining_attempts"), 0);
        }

    }
}
