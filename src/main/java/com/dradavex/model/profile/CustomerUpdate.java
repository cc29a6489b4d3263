/*
 * Carries the editable profile fields of a customer, filled either from a JSON object or from a
 * Customer model.
 */
package com.dradavex.model.profile;

import com.google.gson.JsonObject;
import com.dradavex.model.Customer;
import com.dradavex.services.JsonService;

public class CustomerUpdate {
    public String userFirstName;
    public String userLastName;
    public String phoneNumber;

    public String email;

    public boolean pushNotificationEnabled;
    public int customerNo;
    public String prefCarClassTxt;

    /**
     * The JSON form reads only the names, phone, email and push flag; customerNo stays 0 and
     * prefCarClassTxt stays null.
     */
    public CustomerUpdate(JsonObject json) {
        this.userFirstName = JsonService.asString(JsonService.getProperty(json, "user_first_name"), "");
        this.userLastName = JsonService.asString(JsonService.getProperty(json, "user_last_name"), "");
        this.phoneNumber = JsonService.asString(JsonService.getProperty(json, "phone_number"), "");
        this.email = JsonService.asString(JsonService.getProperty(json, "email"), "");
        this.pushNotificationEnabled = JsonService.asBoolean(JsonService.getProperty(json, "push_notification_enabled"), false);
    }

    /**
     * Copies the customer's values as they are, except that a null email becomes ""; the names,
     * phone and preferred car class keep any null they hold.
     */
    public CustomerUpdate(Customer customer) {
        this.userFirstName = customer.firstName;
        this.userLastName = customer.lastName;
        this.phoneNumber = customer.phone;
        this.email = customer.email != null ? customer.email : "";
        this.pushNotificationEnabled = customer.pushNotificationEnabled;
        this.customerNo = customer.id;
        this.prefCarClassTxt = customer.prefCarClassTxt;
    }
}
