/*
 * Maps a card payment-method JSON object onto public fields, passing "" as the fallback for each
 * text field and false for the display flag. It then derives a short expiry label from valid_thru
 * when that is present. It implements Serializable, so every field is a plain String except one
 * boolean.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class CreditCard implements Serializable {
    public String paymentMethodId;
    public String number;
    public String type;
    public String expiryDate;
    public String validThru;
    public String holderName;
    public String expiry;
    public String securityCode;
    public String billingZip;
    public String creditCardType;
    public boolean displayCvvAndZip;

    public CreditCard(JsonObject value) {
        paymentMethodId = JsonService.asString(JsonService.getProperty(value, "payment_method_id"),"");
        number = JsonService.asString(JsonService.getProperty(value, "number"),"");
        type = JsonService.asString(JsonService.getProperty(value, "type"),"");
        expiryDate = JsonService.asString(JsonService.getProperty(value, "expiry_date"),"");
        validThru = JsonService.asString(JsonService.getProperty(value, "valid_thru"),"");
        holderName = JsonService.asString(JsonService.getProperty(value, "holder_name"),"");
        expiry = JsonService.asString(JsonService.getProperty(value, "expiry"),"");
        securityCode = JsonService.asString(JsonService.getProperty(value, "security_code"),"");
        billingZip = JsonService.asString(JsonService.getProperty(value, "billing_zip"),"");
        creditCardType = JsonService.asString(JsonService.getProperty(value, "credit_card_type"),"");
        displayCvvAndZip = JsonService.asBoolean(JsonService.getProperty(value, "display_cvv_and_zip"), false);

        // When valid_thru is non-empty it overrides expiry_date. For a "yyyy-MM-dd" value,
        // characters 5–6 give the month and characters 2–3 the two-digit year, joined as "MM/yy".
        // A value shorter than seven characters throws StringIndexOutOfBoundsException here.
        if (!validThru.equalsIgnoreCase("")) {
            // valid_thru is "yyyy-MM-dd"; build "MM/yy"
            expiryDate = validThru.substring(5,7) + "/" + validThru.substring(2,4);
        }

    }
}
