/*
 * Lists the payment kinds with their wire strings. The SerializedName annotations let Gson map the
 * same strings, and from converts a raw string back to a constant.
 */
package com.dradavex.model;

import com.google.gson.annotations.SerializedName;

public enum PaymentType {
    @SerializedName("CASH")
    Cash("CASH"),
    @SerializedName("CREDIT_CARD")
    CreditCard("CREDIT_CARD"),
    @SerializedName("ACCOUNT")
    Account("ACCOUNT"),
    @SerializedName("CHARGE_ACCOUNT")
    ChargeAccount("CHARGE_ACCOUNT"),
    @SerializedName("BUSINESS_CREDIT_CARD")
    BusinessCreditCard("BUSINESS_CREDIT_CARD"),
    @SerializedName("GLOBAL_CREDIT_CARD")
    GlobalCreditCard("GLOBAL_CREDIT_CARD"),
    @SerializedName("QUOTE")
    Quote("QUOTE"),
    @SerializedName("EVENT")
    Event("EVENT");

    private String val;

    private PaymentType(String val) {
        this.val = val;
    }

    public String asString() {
        return val;
    }

    /**
     * Linear search over the constants. An unknown or null string returns null, so callers must
     * handle null.
     */
    public static PaymentType from(String s) {
        for (PaymentType value : values()) {
            if (value.val.equals(s)) {
                return value;
            }
        }

        return null;
    }
}
