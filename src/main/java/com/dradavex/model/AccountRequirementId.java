/*
 * Pairs an entity id with a requirement number, both read from JSON with "" and 0 as fallbacks, so
 * a missing req_no reads as 0.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class AccountRequirementId implements Serializable {
    public String entityId;
    public int reqNo;

    public AccountRequirementId(JsonObject accountRequirementId) {
        this.entityId = JsonService.asString(JsonService.getProperty(accountRequirementId, "entity_id"), "");
        this.reqNo = JsonService.asInt(JsonService.getProperty(accountRequirementId, "req_no"), 0);
    }
}
