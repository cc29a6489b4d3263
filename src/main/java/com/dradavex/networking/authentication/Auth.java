package com.dradavex.networking.authentication;

import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.AuthData;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

/**
 * Signs in and stores the access and refresh tokens. A refused login comes back as a 401, which
 * the base turns into authFailure with the AuthError of the body (remaining_attempts included).
 */
public class Auth extends BasePostRequest {

    private final String username;
    private final String password;

    public Auth(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    protected String url() {
        return "/auth/login";
    }

    @Override
    protected HashMap<String, Object> params() {
        // The keys of model/login/LogInRequest; device type 1 is this app.
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", username);
        params.put("user_password", password);
        params.put("device_type", 1);
        return params;
    }

    @Override
    protected boolean includeAuthHeaders() {
        return false;
    }

    @Override
    public void success(String response) {
        JsonObject json = JsonService.parseJsonObject(response);
        saveTokens(json);
        NetworkEvents.authSuccess.fire(new AuthData(json));
    }
}
