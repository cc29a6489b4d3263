/*
 * Asks the server to email the confirmation of a job to a given address, and on success fires its
 * event with null, because nothing from the reply is used.
 */
package com.dradavex.networking.job;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BasePostRequest;

import java.util.HashMap;

public class SendJobConfirmationEmail extends BasePostRequest {

    private int jobId;
    private String email;

    public SendJobConfirmationEmail(int jobId, String email) {
        this.jobId = jobId;
        this.email = email;
    }

    @Override
    protected String url() {
        return "/job/send-email/" + this.jobId;
    }
    
    @Override
    protected HashMap<String, Object> urlParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The address is supplied only through urlParams; params() is not overridden in this
        // class.
        params.put("email", this.email);
        return params;
    }

    @Override
    public void success(String responseText) {
        NetworkEvents.sendJobConfirmationEmailSuccess.fire(null);
    }
}
