/*
 * Holds one customer's reward-program entry read from a JSON object: the constructor reads each
 * snake_case key through JsonService helpers, falling back to 0, 0.0, false or empty text when a
 * key gives no usable value.
 */
package com.dradavex.model.earnings;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.dradavex.services.JsonService;

public class CustomerReward {

    public String externalId;
    public double awardedPoints;
    @SerializedName("default")
    public boolean isDefault;
    public int profileId;
    public String providerCurrency;
    public int providerId;
    public String providerName;

    public CustomerReward(JsonObject json) {
        this.awardedPoints = JsonService.asDouble(JsonService.getProperty(json, "awarded_points"), 0.0d);
        this.isDefault = JsonService.asBoolean(JsonService.getProperty(json, "default"), false);
        // Unlike the other text fields, externalId falls back to null, so callers must check it
        // for null.
        this.externalId = JsonService.asString(JsonService.getProperty(json, "external_id"), null);
        this.profileId = JsonService.asInt(JsonService.getProperty(json, "profile_id"), 0);
        this.providerCurrency = JsonService.asString(JsonService.getProperty(json, "provider_currency"), "");
        this.providerId = JsonService.asInt(JsonService.getProperty(json, "provider_id"), 0);
        this.providerName = JsonService.asString(JsonService.getProperty(json, "provider_name"), "");
    }
}
