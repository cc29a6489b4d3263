/*
 * Reads two reward amounts through asOptInt, which, unlike the asInt calls elsewhere, takes no
 * fallback argument; both fields are boxed Integers.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class InvitationRewardValue {
    public Integer firstRideValue;
    public Integer registrationValue;

    public InvitationRewardValue(JsonObject value) {
        firstRideValue = JsonService.asOptInt(JsonService.getProperty(value, "first_ride_value"));
        registrationValue = JsonService.asOptInt(JsonService.getProperty(value, "registration_value"));

    }
}
