/*
 * Describes one account-defined field a booking must supply. It is parsed from JSON with its
 * length limits, format, required flag, display order, allowed choices and current value.
 * allowed_values is expanded into a list of strings, one per array element. toMap turns an
 * instance back into a small map that keeps only the id and the value.
 */
package com.dradavex.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AccountRequirement implements Serializable {
    public Integer id;
    public String name;

    public ArrayList<String> allowedValues;
    public String defaultValue;
    public Integer minLen;
    public Integer maxLen;
    public String format;
    public Boolean required;
    public Integer displayOrder;
    public String value;

    public AccountRequirement(JsonObject accountRequirement) {
        this.id = JsonService.asInt(JsonService.getProperty(accountRequirement, "id"), 0);
        this.name = JsonService.asString(JsonService.getProperty(accountRequirement, "name"), "");
        this.value = JsonService.asString(JsonService.getProperty(accountRequirement, "value"), "");
        this.defaultValue = JsonService.asString(JsonService.getProperty(accountRequirement, "default_value"), "");
        this.minLen = JsonService.asInt(JsonService.getProperty(accountRequirement, "min_len"), 0);
        this.maxLen = JsonService.asInt(JsonService.getProperty(accountRequirement, "max_len"), 0);
        this.format = JsonService.asString(JsonService.getProperty(accountRequirement, "format"), "");
        this.required = JsonService.asBoolean(JsonService.getProperty(accountRequirement, "required"), false);
        this.displayOrder = JsonService.asInt(JsonService.getProperty(accountRequirement, "display_order"), 0);

        // The list is created before the array is read, so it is empty rather than null when
        // allowed_values is missing or not an array.
        this.allowedValues = new ArrayList<>();
        JsonArray allowedValues = JsonService.asJsonArray(JsonService.getProperty(accountRequirement, "allowed_values"));
        if (allowedValues != null) {
            for (JsonElement value : allowedValues) {
                // An element that asString cannot read falls back to an empty string and still
                // takes a slot, keeping positions aligned with the JSON array.
                this.allowedValues.add(JsonService.asString(value, ""));
            }
        }
    }

    /**
     * Writes id under both id and udf_id, so either key reads the same number. A null argument
     * throws NullPointerException on the first field access.
     */
    public static HashMap<String, Object> toMap(AccountRequirement accountRequirement) {
        HashMap<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("id", accountRequirement.id);
        jsonMap.put("udf_id", accountRequirement.id);
        jsonMap.put("value", accountRequirement.value);

        return jsonMap;
    }
}
