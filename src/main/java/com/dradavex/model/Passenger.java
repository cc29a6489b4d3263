/*
 * Models a passenger profile, built either from a server JSON profile or from a few known values,
 * and turns it back into booking and request shapes. The JSON constructor reads every string with
 * an empty-string fallback and every permission flag with a false fallback, while the other
 * constructors leave unset fields null. A guest is marked only by its type holding the app's guest
 * string resource: createGuestPassenger sets it and isGuest checks it. toBookingPassenger,
 * toBookingPassengerBooker and toMap each carry over just first name, last name, email and phone.
 */
package com.dradavex.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dradavex.R;
import com.dradavex.services.JsonService;

import java.io.Serializable;
import java.util.HashMap;

public class Passenger implements Serializable {
    public String profileId;
    public String firstName;
    public String lastName;
    public String businessAccountCode;
    public String personalAccountCode;
    public String email;
    public String phone;
    public String type;
    public Boolean bookerCanViewBillingInformation;
    public Boolean bookerCanEditBillingInformation;
    public Boolean bookerCanViewLocationInformation;
    public Boolean bookerCanEditLocationInformation;
    public Boolean authorizedWaitApplicable;
    /**
     * Set only by the (firstName, lastName, id) constructor; the JSON constructor leaves it null.
     */
    public Integer id;

    public Passenger(JsonObject profile) {
        profileId = JsonService.asString(JsonService.getProperty(profile, "profile_id"), "");
        firstName = JsonService.asString(JsonService.getProperty(profile, "first_name"), "");
        lastName = JsonService.asString(JsonService.getProperty(profile, "last_name"), "");
        businessAccountCode = JsonService.asString(JsonService.getProperty(profile, "business_account_code"), "");
        personalAccountCode = JsonService.asString(JsonService.getProperty(profile, "personal_account_code"), "");
        email = JsonService.asString(JsonService.getProperty(profile, "email"), "");
        phone = JsonService.asString(JsonService.getProperty(profile, "phone"), "");
        type = JsonService.asString(JsonService.getProperty(profile, "type"), "");
        bookerCanViewBillingInformation = JsonService.asBoolean(JsonService.getProperty(profile, "booker_can_view_billing_information"), false);
        bookerCanEditBillingInformation = JsonService.asBoolean(JsonService.getProperty(profile, "booker_can_edit_billing_information"), false);
        bookerCanViewLocationInformation = JsonService.asBoolean(JsonService.getProperty(profile, "booker_can_view_location_information"), false);
        bookerCanEditLocationInformation = JsonService.asBoolean(JsonService.getProperty(profile, "booker_can_edit_location_information"), false);
        authorizedWaitApplicable = JsonService.asBoolean(JsonService.getProperty(profile, "authorized_wait_applicable"), false);
    }

    public Passenger(String type) {
        this.type = type;
    }

    public Passenger(String firstName, String lastName, Integer id) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.id = id;
    }

    /**
     * Copies only the four contact fields. Profile id, type, account codes and permission flags
     * stay null, so a copy of a guest is not recognized by isGuest.
     */
    public Passenger(Passenger other) {
        this.firstName = other.firstName;
        this.lastName = other.lastName;
        this.email = other.email;
        this.phone = other.phone;
    }

    public Passenger() {
    }

    public Passenger(String firstName, String lastName, String profileId) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.profileId = profileId;
    }

    /**
     * Null names become empty strings. A passenger with firstName "Ann" and no last name sorts as
     * "Ann " with a trailing space, and one with neither name gives a single space.
     */
    public String getSortName() {
        return (firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "");
    }

    public static Passenger createGuestPassenger(Context context) {
        return new Passenger(context.getString(R.string.guest));
    }

    public static boolean isGuest(Context context, Passenger passenger) {
        // Compares against the resource text read at call time. A null passenger or a null type
        // gives false.
        return passenger != null && context.getString(R.string.guest).equals(passenger.type);
    }

    public BookingCustomer toBookingPassenger() {
        BookingCustomer result = new BookingCustomer();
        result.firstName = this.firstName;
        result.lastName = this.lastName;
        result.email = this.email;
        result.phone = this.phone;
        return result;
    }

    public BookingCustomer toBookingPassengerBooker() {
        BookingCustomer result = new BookingCustomer();
        result.firstName = this.firstName;
        result.lastName = this.lastName;
        result.email = this.email;
        result.phone = this.phone;
        return result;
    }

    /**
     * Keys use the server's snake_case names. Null fields are stored as null values rather than
     * left out of the map.
     */
    public static HashMap<String, Object> toMap(Passenger from) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("last_name", from.lastName);
        data.put("email", from.email);
        data.put("first_name", from.firstName);
        data.put("phone", from.phone);
        return data;
    }
}
