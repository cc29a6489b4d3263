/*
 * Reads one travel arranger from JSON: the customer id, first and last name, group and membership
 * ids, and a status text. PassengerInfo builds one for each element of its two arranger arrays;
 * numeric keys fall back to 0 and text keys to "" when missing.
 */
package com.dradavex.model.profile;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class TravelArranger implements Serializable {
    public int customerId;
    public String firstName;
    public String lastName;
    public int groupId;
    public int membershipId;
    public String status;

    public TravelArranger(JsonObject json) {
        this.customerId = JsonService.asInt(JsonService.getProperty(json, "customer_id"), 0);
        this.firstName = JsonService.asString(JsonService.getProperty(json, "first_name"), "");
        this.lastName = JsonService.asString(JsonService.getProperty(json, "last_name"), "");
        this.groupId = JsonService.asInt(JsonService.getProperty(json, "group_id"), 0);
        this.membershipId = JsonService.asInt(JsonService.getProperty(json, "membership_id"), 0);
        this.status = JsonService.asString(JsonService.getProperty(json, "status"), "");
    }
}
