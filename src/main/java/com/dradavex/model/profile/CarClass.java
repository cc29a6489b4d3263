/*
 * Holds a car class identifier and its description, read from the "id" and "description" keys with
 * "" as the fallback.
 */
package com.dradavex.model.profile;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class CarClass implements Serializable {
    public String id;
    public String description;

    public CarClass(JsonObject json) {
        this.id = JsonService.asString(JsonService.getProperty(json, "id"), "");
        this.description = JsonService.asString(JsonService.getProperty(json, "description"), "");
    }
}
