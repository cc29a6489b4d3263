/*
 * Turns a registration result JSON object into typed fields in one constructor call. Each
 * snake_case key, such as customer_id or email_conf, is read into the matching camelCase field
 * through JsonService. Each read passes a fallback: false for flags, 0 for customerId and an empty
 * string for text. The object keeps no reference to the JsonObject after construction.
 */
package com.dradavex.model.registration;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class RegistrationResponse {

    public Boolean active;
    public Integer customerId;
    public String email;
    public Boolean emailConf;
    public String firstName;
    public String invitationCode;
    public Boolean isLogin;
    public Boolean isUnsubscribe;
    public String lastName;
    public String password;
    public Boolean smsConf;
    public String status;
    public String telephone;

    /**
     * The reads are independent of each other, so keys can be added or reordered without changing
     * the others. Each key is passed to its converter together with its fallback, not skipped when
     * absent.
     */
    public RegistrationResponse(JsonObject json) {
        this.active = JsonService.asBoolean(JsonService.getProperty(json, "active"), false);
        this.customerId = JsonService.asInt(JsonService.getProperty(json, "customer_id"), 0);
        this.email = JsonService.asString(JsonService.getProperty(json, "email"), "");
        this.emailConf = JsonService.asBoolean(JsonService.getProperty(json, "email_conf"), false);
        this.firstName = JsonService.asString(JsonService.getProperty(json, "first_name"), "");
        this.invitationCode = JsonService.asString(JsonService.getProperty(json, "invitation_code"), "");
        this.isLogin = JsonService.asBoolean(JsonService.getProperty(json, "is_login"), false);
        this.isUnsubscribe = JsonService.asBoolean(JsonService.getProperty(json, "is_unsubscribe"), false);
        this.lastName = JsonService.asString(JsonService.getProperty(json, "last_name"), "");
        this.password = JsonService.asString(JsonService.getProperty(json, "password"), "");
        this.smsConf = JsonService.asBoolean(JsonService.getProperty(json, "sms_conf"), false);
        this.status = JsonService.asString(JsonService.getProperty(json, "status"), "");
        this.telephone = JsonService.asString(JsonService.getProperty(json, "telephone"), "");
    }
}
