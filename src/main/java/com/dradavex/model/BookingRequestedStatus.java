/*
 * Two requested booking states; each constant holds the same text Gson uses through
 * SerializedName, and asString returns that text.
 */
package com.dradavex.model;

import com.google.gson.annotations.SerializedName;

public enum BookingRequestedStatus {
    @SerializedName("PENDING")
    PENDING("PENDING"),
    @SerializedName("OPEN")
    OPEN("OPEN");

    private final String val;

    BookingRequestedStatus(String v) {
        val = v;
    }

    public String asString() {
        return val;
    }
}
