/*
 * Describes a child seat as a count and a type, built either empty or from a JSON object.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class ChildSeat implements Serializable {
    public int quantity;
    public String type;

    /**
     * The empty constructor leaves type null, while the JSON constructor passes "" as the type
     * fallback.
     */
    public ChildSeat() {}

    public ChildSeat(JsonObject object){

        this.quantity = JsonService.asInt(JsonService.getProperty(object, "quantity"), 0);
        this.type = JsonService.asString(JsonService.getProperty(object, "type"), "");

    }
}
