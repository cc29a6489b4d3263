/*
 * Reads extra details for an address from a JSON object: apartment, cross streets, instructions
 * and remarks, each kept as a string.
 */
package com.dradavex.model.booking;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class AdditionalAddressInfo implements Serializable {

    public String apartment;
    public String crossStreets;
    public String instructions;
    public String remarks;

    public AdditionalAddressInfo(JsonObject object) {
        // Each read passes an empty string as the fallback, and nothing is trimmed or checked.
        this.apartment = JsonService.asString(JsonService.getProperty(object, "apartment"), "");
        this.crossStreets = JsonService.asString(JsonService.getProperty(object, "cross_streets"), "");
        this.instructions = JsonService.asString(JsonService.getProperty(object, "instructions"), "");
        this.remarks = JsonService.asString(JsonService.getProperty(object, "remarks"), "");
    }
}
