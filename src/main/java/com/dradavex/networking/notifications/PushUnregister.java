/*
 * Posts a device command to /push/unregister to drop its push registration, and on success
 * publishes pushUnregisterSuccess with a null payload.
 */
package com.dradavex.networking.notifications;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.DeviceRegisterCommand;
import com.dradavex.networking.base.BasePostRequest;

import java.util.HashMap;

public class PushUnregister extends BasePostRequest {
    private final DeviceRegisterCommand unregisterCommand;

    public PushUnregister(DeviceRegisterCommand deviceUnregisterCommand) {
        this.unregisterCommand = deviceUnregisterCommand;
    }

    @Override
    protected String url() {
        return "/push/unregister";
    }

    @Override
    protected HashMap<String, Object> params() {
        // The same command type as registration serves here; its toMap result becomes the request
        // body.
        return unregisterCommand.toMap();
    }

    @Override
    public void success(String responseString) {
        NetworkEvents.pushUnregisterSuccess.fire(null);
    }

    @Override
    public void failure(int statusCode, String responseString) {
    }
}
