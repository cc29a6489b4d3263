/*
 * Carries one form-of-payment record for an account. It is either built empty for the caller to
 * fill, or parsed from a JSON object with one snake_case key per field. Parsing passes empty
 * string, false or 0 as each field's fallback. Boxed Boolean and Integer types let an instance
 * from the no-argument constructor tell "not set" (null) apart from false or 0.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;
import java.util.Date;

public class AccountFop implements Serializable {

    public String memberName;
    public String entityId;
    public String number;
    public String type;
    public String expiryDate;
    public String validThru;
    public String holderName;
    public String expiry;
    public String securityCode;
    public String billingZipCode;
    public Boolean displayCvvAndZip;
    public String creditCardType;
    public Boolean isGlobal;
    public Boolean ccc;
    public String comments;
    public String cvv2;
    public String fop;
    public String fopExp;
    public String street;
    public String zipcode;
    public String fopNumber;
    public Integer fopId;

    public Integer numOfValidationAttempts;
    public Boolean validCc;
    /**
     * Neither constructor assigns this field, so it stays null until set directly.
     */
    public Date timeOfLastValidationCheck;

    /**
     * Leaves every field null so callers can fill only what a request needs.
     */
    public AccountFop() {}

    public AccountFop(JsonObject accountFop) {
        this.number = JsonService.asString(JsonService.getProperty(accountFop, "number"), "");
        this.type = JsonService.asString(JsonService.getProperty(accountFop, "type"), "");
        this.expiryDate = JsonService.asString(JsonService.getProperty(accountFop, "expiry_date"), "");
        this.validThru = JsonService.asString(JsonService.getProperty(accountFop, "valid_thru"), "");
        this.holderName = JsonService.asString(JsonService.getProperty(accountFop, "holder_name"), "");
        this.expiry = JsonService.asString(JsonService.getProperty(accountFop, "expiry"), "");
        this.securityCode = JsonService.asString(JsonService.getProperty(accountFop, "security_code"), "");
        this.billingZipCode = JsonService.asString(JsonService.getProperty(accountFop, "billing_zip_code"), "");
        this.displayCvvAndZip = JsonService.asBoolean(JsonService.getProperty(accountFop, "display_cvv_and_zip"), false);
        this.creditCardType = JsonService.asString(JsonService.getProperty(accountFop, "credit_card_type"), "");
        this.isGlobal = JsonService.asBoolean(JsonService.getProperty(accountFop, "is_global"), false);
        // The ccc flag is read from the cc_id key as a boolean, so its value depends on how
        // JsonService.asBoolean treats whatever that key holds.
        this.ccc = JsonService.asBoolean(JsonService.getProperty(accountFop, "cc_id"), false);
        this.comments = JsonService.asString(JsonService.getProperty(accountFop, "comments"), "");
        this.cvv2 = JsonService.asString(JsonService.getProperty(accountFop, "cvv2"), "");
        this.entityId = JsonService.asString(JsonService.getProperty(accountFop, "entity_id"), "");
        this.fop = JsonService.asString(JsonService.getProperty(accountFop, "fop"), "");
        this.fopExp = JsonService.asString(JsonService.getProperty(accountFop, "fop_exp"), "");
        // fopId and, below, numOfValidationAttempts fall back to 0, so after parsing a real 0
        // cannot be told apart from a missing key.
        this.fopId = JsonService.asInt(JsonService.getProperty(accountFop, "fop_id"), 0);
        this.fopNumber = JsonService.asString(JsonService.getProperty(accountFop, "fop_number"), "");
        this.memberName = JsonService.asString(JsonService.getProperty(accountFop, "member_name"), "");
        this.numOfValidationAttempts = JsonService.asInt(JsonService.getProperty(accountFop, "num_of_validation_attempts"), 0);
        this.street = JsonService.asString(JsonService.getProperty(accountFop, "street"), "");
        this.validCc = JsonService.asBoolean(JsonService.getProperty(accountFop, "valid_cc"), false);
        this.zipcode = JsonService.asString(JsonService.getProperty(accountFop, "zipcode"), "");
    }
}
