/*
 * Builds a passenger's account profile from one JSON object: the account id, payment cards added
 * and removed, allowed car classes and restriction policies, customer details, saved payments,
 * preferred car class, role, and the travel arrangers linked to the account and to the passenger.
 * Each nested array is turned into a list of model objects by looping over its elements. Every
 * list field starts out empty at declaration, so a missing array leaves an empty list rather than
 * null.
 */
package com.dradavex.model.profile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dradavex.model.AccountFop;
import com.dradavex.model.Payment;
import com.dradavex.services.JsonService;

import java.io.Serializable;
import java.util.ArrayList;

public class PassengerInfo implements Serializable {
    public String accountId;
    public ArrayList<AccountFop> addedCccs = new ArrayList<>();
    public ArrayList<CarClass> allowedCarClasses = new ArrayList<>();
    public boolean canUseAcctAsFop;
    public ArrayList<CarRestrictionPolicy> carClassRestrictionPolicies = new ArrayList<>();
    public CustomerInfo customerInfo;
    public ArrayList<Payment> payments = new ArrayList<>();
    public String preffCarClass;
    public ArrayList<String> removedCccs = new ArrayList<>();
    public String role;
    public boolean sendActivationEmail;
    public ArrayList<TravelArranger> travelArrangersForAccount = new ArrayList<>();
    public ArrayList<TravelArranger> travelArrangersForPassenger = new ArrayList<>();

    /**
     * Each array is read with asJsonArray and skipped when that returns null, so only arrays that
     * are present add elements, and elements keep their JSON order.
     */
    public PassengerInfo(JsonObject json) {
        this.accountId = JsonService.asString(JsonService.getProperty(json, "account_id"), "");

        JsonArray addedCccsArr = JsonService.asJsonArray(JsonService.getProperty(json, "added_cccs"));
        if (addedCccsArr != null) {
            for (JsonElement obj : addedCccsArr) {
                // Each element goes through asJsonObject before construction, so the model
                // constructors receive whatever that returns for an element that is not an object.
                this.addedCccs.add(new AccountFop(JsonService.asJsonObject(obj)));
            }
        }

        JsonArray allowedCarClassesArr = JsonService.asJsonArray(JsonService.getProperty(json, "allowed_car_classes"));
        if (allowedCarClassesArr != null) {
            for (JsonElement obj : allowedCarClassesArr) {
                this.allowedCarClasses.add(new CarClass(JsonService.asJsonObject(obj)));
            }
        }

        this.canUseAcctAsFop = JsonService.asBoolean(JsonService.getProperty(json, "can_use_acct_as_fop"), false);

        JsonArray carClassRestrictionPoliciesArr = JsonService.asJsonArray(JsonService.getProperty(json, "car_class_restriction_policies"));
        if (carClassRestrictionPoliciesArr != null) {
            for (JsonElement obj : carClassRestrictionPoliciesArr) {
                this.carClassRestrictionPolicies.add(new CarRestrictionPolicy(JsonService.asJsonObject(obj)));
            }
        }

        JsonElement customerInfoElement = JsonService.getProperty(json, "customer_info");
        // customerInfo is set only when the key is present; otherwise it stays null, so callers
        // must check it before use.
        if (customerInfoElement != null) {
            this.customerInfo = new CustomerInfo(JsonService.asJsonObject(customerInfoElement));
        }

        JsonArray payments = JsonService.asJsonArray(JsonService.getProperty(json, "payments"));

        if (payments != null) {
            for (JsonElement obj : payments) {
                this.payments.add(new Payment(JsonService.asJsonObject(obj)));
            }
        }

        // The preferred car class is kept as plain text, separate from the allowedCarClasses list.
        this.preffCarClass = JsonService.asString(JsonService.getProperty(json, "preff_car_class"), "");
        JsonArray removedCccs = JsonService.asJsonArray(JsonService.getProperty(json, "removed_cccs"));
        if (removedCccs != null) {
            for (JsonElement str : removedCccs) {
                // removed_cccs holds plain values rather than objects, so each one is read as a
                // string with "" as the fallback.
                this.removedCccs.add(JsonService.asString(str, ""));
            }
        }
        // role is kept as raw text here; Role.fromString is what would map it to the enum.
        this.role = JsonService.asString(JsonService.getProperty(json, "role"), "");
        this.sendActivationEmail = JsonService.asBoolean(JsonService.getProperty(json, "send_activation_email"), false);

        // Arrangers for the account and arrangers for the passenger come from separate keys and go
        // into separate lists, so the same person can appear in both.
        JsonArray travelArrangersForAccount = JsonService.asJsonArray(JsonService.getProperty(json, "travel_arrangers_for_account"));
        if (travelArrangersForAccount != null) {
            for (JsonElement obj : travelArrangersForAccount) {
                this.travelArrangersForAccount.add(new TravelArranger(JsonService.asJsonObject(obj)));
            }
        }

        JsonArray travelArrangersForPassenger = JsonService.asJsonArray(JsonService.getProperty(json, "travel_arrangers_for_passenger"));
        if (travelArrangersForPassenger != null) {
            for (JsonElement obj : travelArrangersForPassenger) {
                this.travelArrangersForPassenger.add(new TravelArranger(JsonService.asJsonObject(obj)));
            }
        }
    }

    // No payment is marked as default yet, so this always returns null.
    public Payment getDefaultPayment() {
        for (Payment payment : payments) {
        }
        return null;
    }
}
