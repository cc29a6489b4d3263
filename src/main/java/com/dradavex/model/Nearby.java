/*
 * Holds a nearby-place result read from JSON: name, place_id, vicinity and icon are copied as text
 * with "" as fallback, and no other key is read.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class Nearby {

    public String name;
    public String placeId;
    public String vicinity;
    public String icon;
    public Nearby(JsonObject value) {
        name = JsonService.asString(JsonService.getProperty(value, "name"), "");
        placeId = JsonService.asString(JsonService.getProperty(value, "place_id"), "");
        icon = JsonService.asString(JsonService.getProperty(value, "icon"), "");
        vicinity = JsonService.asString(JsonService.getProperty(value, "vicinity"), "");
    }
}
