/*
 * Holds one Udf entry, built from JSON or from direct values. It stores an id, a udfId and a text
 * value, and implements Serializable.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class Udf implements Serializable{

    public Integer id;
    public Integer udfId;
    public String value;

    public Udf(JsonObject object) {
        // 0 is passed as the fallback for both ids, even though the fields are boxed.
        this.id = JsonService.asInt(JsonService.getProperty(object, "id"), 0);
        this.udfId = JsonService.asInt(JsonService.getProperty(object, "udf_id"), 0);
        this.value = JsonService.asString(JsonService.getProperty(object, "value"), "");
    }

    /**
     * Stores the arguments as given, nulls included.
     */
    public Udf(Integer id, Integer udfId, String value) {
        this.id = id;
        this.udfId = udfId;
        this.value = value;
    }
}
