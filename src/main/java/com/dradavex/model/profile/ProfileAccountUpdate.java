/*
 * Reads an account role, customer id, entity id and job title from JSON, passing "" or 0 as the
 * fallback; the role stays as text and is not mapped to Role.
 */
package com.dradavex.model.profile;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class ProfileAccountUpdate {
    public String accountRole;
    public int customerId;
    public String entityId;
    public String jobTitle;

    public ProfileAccountUpdate(JsonObject json) {
        this.accountRole = JsonService.asString(JsonService.getProperty(json, "account_role"), "");
        this.customerId = JsonService.asInt(JsonService.getProperty(json, "customer_id"), 0);
        this.entityId = JsonService.asString(JsonService.getProperty(json, "entity_id"), "");
        this.jobTitle = JsonService.asString(JsonService.getProperty(json, "job_title"), "");
    }
}
