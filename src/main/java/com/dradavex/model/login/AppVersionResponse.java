/*
 * Holds the result of an app version check read from a JSON object: the recommended and required
 * version strings, two update flags, a device type and a store link.
 */
package com.dradavex.model.login;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class AppVersionResponse {
    public String recommendedVersion;
    public String requiredVersion;
    public boolean isAppUpdateRequired;
    public boolean isAppUpdateRecommended;
    public String deviceType;
    public String storeUrl;

    /**
     * Each key is read on its own through JsonService, with "" passed as the fallback for text and
     * false for the two flags, so an object without some keys still builds an instance.
     */
    public AppVersionResponse(JsonObject json) {
        recommendedVersion = JsonService.asString(JsonService.getProperty(json, "recommended_version"), "");
        requiredVersion = JsonService.asString(JsonService.getProperty(json, "required_version"), "");
        isAppUpdateRequired = JsonService.asBoolean(JsonService.getProperty(json, "is_app_update_required"), false);
        isAppUpdateRecommended = JsonService.asBoolean(JsonService.getProperty(json, "is_app_update_recommended"), false);
        deviceType = JsonService.asString(JsonService.getProperty(json, "device_type"), "");
        storeUrl = JsonService.asString(JsonService.getProperty(json, "store_url"), "");
    }
}
