/*
 * Posts a device registration command to /push/register and, on success, publishes
 * pushRegisterSuccess with a null payload.
 */
package com.dradavex.networking.notifications;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.DeviceRegisterCommand;
import com.dradavex.networking.base.BasePostRequest;

import java.util.HashMap;

public class PushRegister extends BasePostRequest {
    private final DeviceRegisterCommand registerCommand;

    public PushRegister(DeviceRegisterCommand deviceRegisterCommand) {
        this.registerCommand = deviceRegisterCommand;
    }

    @Override
    protected String url() {
        return "/push/register";
    }

    @Override
    protected HashMap<String, Object> params() {
        // The body is the command's toMap result, read each time params is called.
        return registerCommand.toMap();
    }

    @Override
    public void success(String responseString) {
        NetworkEvents.pushRegisterSuccess.fire(null);
    }

    @Override
    public void failure(int statusCode, String responseString) {
    }
}
