/*
 * Holds a terminal's name and whether pickup inside and outside it is allowed, read from JSON.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class Terminal {
    public String name;
    public boolean insidePickupAllowed;
    public boolean outsidePickupAllowed;

    //set terminal details
    public Terminal(JsonObject object) {
        // Each read passes a fallback to JsonService: an empty string for the name and false for
        // both flags.
        name = JsonService.asString(JsonService.getProperty(object, "name"), "");
        insidePickupAllowed = JsonService.asBoolean(JsonService.getProperty(object, "inside_pickup_allowed"), false);
        outsidePickupAllowed = JsonService.asBoolean(JsonService.getProperty(object, "outside_pickup_allowed"), false);
    }


}
