/*
 * Holds an account name and entity id read from a JSON object, each with an empty-string fallback.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class PassengerAccount {
    public String accountName;
    public String entityId;

    public PassengerAccount(JsonObject data) {
        accountName = JsonService.asString(JsonService.getProperty(data, "account_name"), "");
        entityId = JsonService.asString(JsonService.getProperty(data, "entity_id"), "");
    }
}
