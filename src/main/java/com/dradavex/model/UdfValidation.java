/*
 * Reads one Udf validation result from JSON: an id, an error type, a message and a valid flag.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class UdfValidation {

    public Integer id;
    public String errorType;
    public String message;
    public boolean valid;

    public UdfValidation(JsonObject object) {
        this.id = JsonService.asInt(JsonService.getProperty(object, "id"), 0);
        this.errorType = JsonService.asString(JsonService.getProperty(object, "error_type"), "");
        this.message = JsonService.asString(JsonService.getProperty(object, "message"), "");
        // false is passed as the fallback, so an entry without a valid field counts as invalid.
        this.valid = JsonService.asBoolean(JsonService.getProperty(object, "valid"), false);
    }

    /**
     * Leaves every field at its Java default: id, errorType and message null, valid false.
     */
    public UdfValidation() {

    }
}
