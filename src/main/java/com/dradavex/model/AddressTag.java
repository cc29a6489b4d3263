/*
 * Holds a tagged address with its Location and free-text details. It is built from a Location
 * alone, or from JSON where every text field, tag included, falls back to an empty string.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class AddressTag {
    public Location location;
    public String crossing;
    public String instructions;
    public String remarks;
    public String tag;

    public AddressTag(Location l) {
        this.location = l;
    }

    public AddressTag(JsonObject j) {
        // Uses get directly, so the location key is looked up without going through getProperty.
        location = new Location(JsonService.asJsonObject(j.get("location")));
        crossing = JsonService.asString(JsonService.getProperty(j, "crossing"), "");
        instructions = JsonService.asString(JsonService.getProperty(j, "instructions"), "");
        remarks = JsonService.asString(JsonService.getProperty(j, "remarks"), "");
        tag = JsonService.asString(JsonService.getProperty(j, "tag"), "");
    }
}
