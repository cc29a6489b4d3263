/*
 * Asks a public IP lookup service, without the app's auth headers, for the device's public
 * address. It reads the "ip" field of the JSON reply, falls back to an empty string, and fires
 * getIPAddressSuccess with the result.
 */
package com.dradavex.networking.gdpr;

import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

public class GetIPAddress extends BaseGetRequest
{
    @Override
    protected String baseApiUrl() {
        return "https://api.ipify.org?format=json";
    }
    @Override
    protected String url() { return ""; }
    @Override
    public void success (String response) {
        JsonObject obj = JsonService.parseJsonObject(response);
        String ipAddress = JsonService.asString(JsonService.getProperty(obj, "ip"), "");

        NetworkEvents.getIPAddressSuccess.fire(ipAddress);
    }

    @Override
    protected boolean includeAuthHeaders() {
        return false;
    }
}
