/*
 * Posts an IP address to the backend's GDPR region check and turns the reply into an event. The
 * address given to the constructor is sent as the "ip" URL parameter. The body is read as a
 * boolean for isEuIPAddressSuccess, and both failure paths fire isEuIPAddressFailure with null.
 */
package com.dradavex.networking.gdpr;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BasePostRequest;

import java.util.HashMap;

public class IsEuIPAddress extends BasePostRequest
{
    private String ipAddress;

    public IsEuIPAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    @Override
    protected String url() {
        return "/locations/gdpr/is-eu";
    }
    @Override
    protected HashMap<String, Object> urlParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ip", ipAddress);
        return params;
    }

    @Override
    public void success (String response) {
        // Boolean.parseBoolean gives true only for the text "true" in any case, so "TRUE" is true
        // and any other body, null included, is false rather than an error.
        Boolean isEu = Boolean.parseBoolean(response);
        NetworkEvents.isEuIPAddressSuccess.fire(isEu);
    }
    @Override
    public void failure (int errorCode, String responseString) {

        NetworkEvents.isEuIPAddressFailure.fire(null);
    }
    @Override
    public void failureWithApiCode (int apiCode, String message)
    {
        NetworkEvents.isEuIPAddressFailure.fire(null);
    }
}
