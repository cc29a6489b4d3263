/*
 * Reads a car class, its label and two restriction flags from JSON; PassengerInfo builds one for
 * each element of its car_class_restriction_policies array. A missing flag is read with false as
 * the fallback, so an absent key counts as not restricted.
 */
package com.dradavex.model.profile;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class CarRestrictionPolicy implements Serializable {
    public String carClass;
    public String label;
    public boolean restrictedForPassenger;
    public boolean restrictedOnAccount;

    public CarRestrictionPolicy(JsonObject json) {
        this.carClass = JsonService.asString(JsonService.getProperty(json, "car_class"), "");
        this.label = JsonService.asString(JsonService.getProperty(json, "label"), "");
        this.restrictedForPassenger = JsonService.asBoolean(JsonService.getProperty(json, "restricted_for_passenger"), false);
        this.restrictedOnAccount = JsonService.asBoolean(JsonService.getProperty(json, "restricted_on_account"), false);
    }
}
