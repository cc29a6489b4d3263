/*
 * Posts with no parameters and reports on closeProfileSuccess or closeProfileFailure.
 */
package com.dradavex.networking.authentication;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BasePostRequest;

/**
 * Closes the signed-in user's profile. The body is empty ("{}").
 */
public class CloseProfile extends BasePostRequest {

    @Override
    protected String url() {
        return "/profile/close";
    }

    @Override
    public void success(String response) {
        NetworkEvents.closeProfileSuccess.fire(null);
    }

    @Override
    public void failure(int statusCode, String message) {
        // This replaces the base failure handling and passes on only the server's message.
        NetworkEvents.closeProfileFailure.fire(message);
    }
}
