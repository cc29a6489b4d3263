/*
 * A Passenger subtype holding the person who makes a booking. It is parsed from JSON and written
 * back into a request map by toMap.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;
import java.util.HashMap;

public class BookingCustomer extends Passenger implements Serializable {
    public Integer customerId;
    public String email;
    public String lastName;
    public String firstName;
    public String phone;

    public BookingCustomer() {}

    public BookingCustomer(JsonObject customer) {
        // customer_id goes through asOptInt rather than a defaulted read, so its value when absent
        // is whatever asOptInt returns.
        this.customerId = JsonService.asOptInt(JsonService.getProperty(customer, "customer_id"));
        this.email = JsonService.asString(JsonService.getProperty(customer, "email"), "");
        this.firstName = JsonService.asString(JsonService.getProperty(customer, "first_name"), "");
        this.lastName = JsonService.asString(JsonService.getProperty(customer, "last_name"), "");
        // The phone number is read from the telephone key, but toMap writes it back under phone.
        this.phone = JsonService.asString(JsonService.getProperty(customer, "telephone"), "");
    }

    /**
     * customerId may go into the map as null; HashMap accepts null values, so the key is still
     * present.
     */
    public static HashMap<String, Object> toMap(BookingCustomer customer) {
        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("last_name", customer.lastName);
        jsonMap.put("email", customer.email);
        jsonMap.put("customer_id", customer.customerId);
        jsonMap.put("first_name", customer.firstName);
        jsonMap.put("phone", customer.phone);
        return jsonMap;
    }
}
