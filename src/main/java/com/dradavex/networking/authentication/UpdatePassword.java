package com.dradavex.networking.authentication;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BasePostRequest;

import java.util.HashMap;

/**
 * "Forgot password": asks the server to mail a reset link to the given user (the e-mail as typed).
 */
public class UpdatePassword extends BasePostRequest {

    private final String username;

    public UpdatePassword(String username) {
        this.username = username;
    }

    @Override
    protected String url() {
        return "/profile/forgot-password";
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", username);
        return params;
    }

    @Override
    public void success(String response) {
        NetworkEvents.updatePasswordSuccess.fire(null);
    }

    @Override
    public void failure(int statusCode, String message) {
        // The server's message is shown as is.
        NetworkEvents.updatePasswordFailure.fire(message);
    }
}
