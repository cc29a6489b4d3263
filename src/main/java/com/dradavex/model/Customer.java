/*
 * Holds a customer profile read from one JSON object: the constructor copies each snake_case key
 * into a camelCase public field, with "" as fallback for text, 0 for the id and false for every
 * flag. Nothing else in the class reads or changes the fields. Unlike CreditCard it does not
 * implement Serializable, so it cannot go through Java serialization.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class Customer {
    public int id;
    public String firstName;
    public String lastName;
    public String sortName;
    public String customerId;
    public String userId;
    public String type;
    public String profileId;
    public String businessAccountCode;
    public String personalAccountCode;
    public String email;
    public String phone;
    public boolean authorizedWaitApplicable;
    public String securityQuestion;
    public String securityAnswer;
    public String status;
    public boolean pushNotificationEnabled;
    public boolean active;
    public String prefCarClassTxt;
    public String mobileNumber;
    public boolean displayLoyaltyRewards;
    public boolean isGlUser;

    /**
     * Each statement reads one key on its own, so the order of keys in the JSON does not matter
     * and keys not named here are ignored.
     */
    public Customer(JsonObject value) {

        // The id is the only numeric field, and 0 is its fallback, so a sent 0 and the fallback
        // give the same value.
        id = JsonService.asInt(JsonService.getProperty(value, "id"), 0 );
        firstName = JsonService.asString(JsonService.getProperty(value, "first_name"), "");
        lastName = JsonService.asString(JsonService.getProperty(value, "last_name"), "");
        sortName = JsonService.asString(JsonService.getProperty(value, "sort_name"), "");
        customerId = JsonService.asString(JsonService.getProperty(value, "customer_id"), "");
        userId = JsonService.asString(JsonService.getProperty(value, "user_id"), "");
        type = JsonService.asString(JsonService.getProperty(value, "type"), "");
        profileId = JsonService.asString(JsonService.getProperty(value, "profile_id"), "");
        businessAccountCode = JsonService.asString(JsonService.getProperty(value, "business_account_code"), "");
        personalAccountCode = JsonService.asString(JsonService.getProperty(value, "personal_account_code"), "");
        email = JsonService.asString(JsonService.getProperty(value, "email"), "");
        phone = JsonService.asString(JsonService.getProperty(value, "phone"), "");
        // Each boolean is read with false as its fallback, so false is the value kept whenever the
        // fallback applies.
        authorizedWaitApplicable = JsonService.asBoolean(JsonService.getProperty(value, "authorized_wait_applicable"),false);
        securityQuestion = JsonService.asString(JsonService.getProperty(value, "security_question"), "");
        securityAnswer = JsonService.asString(JsonService.getProperty(value, "security_answer"), "");
        status = JsonService.asString(JsonService.getProperty(value, "status"), "");
        pushNotificationEnabled = JsonService.asBoolean(JsonService.getProperty(value, "push_notification_enabled"), false);
        active = JsonService.asBoolean(JsonService.getProperty(value, "active"), false);
        // pref_car_class_txt stays as text; no mapping to any car class is done in this class.
        prefCarClassTxt = JsonService.asString(JsonService.getProperty(value, "pref_car_class_txt"), "");
        mobileNumber = JsonService.asString(JsonService.getProperty(value, "mobile_number"), "");
        displayLoyaltyRewards = JsonService.asBoolean(JsonService.getProperty(value, "display_loyalty_rewards"), false);
        isGlUser = JsonService.asBoolean(JsonService.getProperty(value, "is_gl_user"), false);
    }

}
