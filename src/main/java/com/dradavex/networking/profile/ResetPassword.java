/*
 * Asks the server to reset the password for an email address, which is sent by POST under the key
 * "email_id". On success the reset event fires with null, and the reply body is never read.
 */
package com.dradavex.networking.profile;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BasePostRequest;

import java.util.HashMap;

public class ResetPassword extends BasePostRequest {

    private final String email;

    public ResetPassword(String email) {
        this.email = email;
    }

    @Override
    protected String url() {
        return "/profile/resetpassword";
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email_id", email);

        return params;
    }

    @Override
    public void success(String responseBody) {
        NetworkEvents.resetPasswordSuccess.fire(null);
    }

}
