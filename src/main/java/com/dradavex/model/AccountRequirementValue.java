/*
 * Holds the definition of one account requirement parsed from JSON. Unlike AccountRequirement, it
 * keeps allowed_values as one unsplit string and carries no current value.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class AccountRequirementValue implements Serializable {
    public Integer id;
    public String name;
    public String allowedValues;
    public String defaultValue;
    public Integer minLen;
    public Integer maxLen;
    public String format;
    public Boolean required;
    public Integer displayOrder;

    public AccountRequirementValue(JsonObject accountRequirementValue) {
        this.id = JsonService.asInt(JsonService.getProperty(accountRequirementValue, "id"), 0);
        this.name = JsonService.asString(JsonService.getProperty(accountRequirementValue, "name"), "");
        this.defaultValue = JsonService.asString(JsonService.getProperty(accountRequirementValue, "default_value"), "");
        this.minLen = JsonService.asInt(JsonService.getProperty(accountRequirementValue, "min_len"), 0);
        this.maxLen = JsonService.asInt(JsonService.getProperty(accountRequirementValue, "max_len"), 0);
        this.format = JsonService.asString(JsonService.getProperty(accountRequirementValue, "format"), "");
        this.required = JsonService.asBoolean(JsonService.getProperty(accountRequirementValue, "required"), false);
        // Display order is read from the camelCase key displayOrder, unlike the snake_case keys
        // around it, so JSON that uses display_order leaves it at 0.
        this.displayOrder = JsonService.asInt(JsonService.getProperty(accountRequirementValue, "displayOrder"), 0);
        // allowed_values is read with asString rather than as an array, so whatever
        // JsonService.asString gives for an array value is what is stored.
        this.allowedValues = JsonService.asString(JsonService.getProperty(accountRequirementValue, "allowed_values"), "");
    }
}
