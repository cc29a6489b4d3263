/*
 * Describes one account requirement read from JSON: whether it is required or looked up, its
 * label, its list of allowed values, its identifier, a current value and length limits. The boxed
 * fields stay null when their key is absent, which keeps "not sent" apart from false or 0. The
 * class is Serializable, so the value and id types it holds must also be serializable for Java
 * serialization of it to succeed.
 */
package com.dradavex.model.profile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dradavex.model.AccountRequirementId;
import com.dradavex.model.AccountRequirementValue;
import com.dradavex.services.JsonService;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountRequirementProfile implements Serializable {

    public Boolean required;
    public Boolean lookup;
    public String label;
    public ArrayList<AccountRequirementValue> accountRequirementValues;
    public AccountRequirementId accountRequirementId;
    public String value;
    public Integer minLength;
    public Integer maxLength;

    public AccountRequirementProfile(JsonObject json) {
        // Checking exists first is what lets required stay null instead of becoming false; lookup
        // and value follow the same pattern.
        if (JsonService.exists(JsonService.getProperty(json, "required"))) {
            this.required = JsonService.asBoolean(JsonService.getProperty(json, "required"), false);
        }
        if (JsonService.exists(JsonService.getProperty(json, "lookup"))) {
            this.lookup = JsonService.asBoolean(JsonService.getProperty(json, "lookup"), false);
        }
        this.label = JsonService.asString(JsonService.getProperty(json, "label"), "");

        // The list is created before the array is read, so it is empty rather than null when the
        // array is missing.
        this.accountRequirementValues = new ArrayList<>();
        JsonArray arr = JsonService.asJsonArray(JsonService.getProperty(json, "account_requirement_values"));
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                // Each element is cast straight to JsonObject, so the array must hold only
                // objects; any other element throws ClassCastException.
                JsonObject obj = (JsonObject) arr.get(i);
                this.accountRequirementValues.add(new AccountRequirementValue(obj));
            }
        }

        JsonElement accountRequirementId = JsonService.getProperty(json, "id");
        // Unlike the optional fields, the id is always wrapped in an AccountRequirementId, built
        // from whatever asJsonObject returns when the key is missing.
        this        .accountRequirementId = new AccountRequirementId(JsonService.asJsonObject(accountRequirementId));
        if (JsonService.exists(JsonService.getProperty(json, "value"))) {
            this.value = JsonService.asString(JsonService.getProperty(json, "value"), "");
        }
        // min_length and max_length are set only when present and otherwise stay null, so callers
        // must null-check them before unboxing.
        if (JsonService.exists(JsonService.getProperty(json, "min_length"))) {
            this.minLength = JsonService.asInt(JsonService.getProperty(json, "min_length"), 0);
        }
        if (JsonService.exists(JsonService.getProperty(json, "max_length"))) {
            this.maxLength = JsonService.asInt(JsonService.getProperty(json, "max_length"), 0);
        }
    }
}
