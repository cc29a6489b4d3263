package com.dradavex.model;

import java.util.HashMap;

/**
 * Body of the push register and unregister requests: the device's push token, and device type 1
 * (Android), as in the sign-in request.
 */
public class DeviceRegisterCommand {
    public String deviceToken;

    public HashMap<String, Object> toMap() {
        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("device_token", deviceToken);
        jsonMap.put("device_type", 1);
        return jsonMap;
    }
}
