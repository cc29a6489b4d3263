/*
 * Reads a customer's number, contact details, job title, notes, role and status from JSON;
 * PassengerInfo builds one from its customer_info object.
 */
package com.dradavex.model.profile;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class CustomerInfo implements Serializable {
    public int customerNo;
    public String email;
    public String firstName;
    public String lastName;
    public String jobTitle;
    public String mobileNumber;
    public String mobilePrefix;
    public String notes;
    public Role role;
    public String status;

    public CustomerInfo(JsonObject json) {
        // customerNo gets 0 as the fallback when the key is missing.
        this.customerNo = JsonService.asInt(JsonService.getProperty(json, "customer_no"), 0);
        this.email = JsonService.asString(JsonService.getProperty(json, "email"), "");
        this.firstName = JsonService.asString(JsonService.getProperty(json, "first_name"), "");
        this.lastName = JsonService.asString(JsonService.getProperty(json, "last_name"), "");
        this.jobTitle = JsonService.asString(JsonService.getProperty(json, "job_title"), "");
        this.mobileNumber = JsonService.asString(JsonService.getProperty(json, "mobile_number"), "");
        this.mobilePrefix = JsonService.asString(JsonService.getProperty(json, "mobile_prefix"), "");
        this.notes = JsonService.asString(JsonService.getProperty(json, "notes"), "");
        // Role.fromString returns null for any text other than ACCOUNT_ADMIN, LIMITED_ADMIN or
        // EMPLOYEE, including the "" fallback, so role may be null while status below stays raw
        // text.
        this.role = Role.fromString(JsonService.asString(JsonService.getProperty(json, "role"), ""));
        this.status = JsonService.asString(JsonService.getProperty(json, "status"), "");
    }
}
