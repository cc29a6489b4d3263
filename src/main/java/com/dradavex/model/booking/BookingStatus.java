/*
 * Booking states, each storing the same upper-case text that Gson uses through @SerializedName, so
 * Gson mapping and from() agree.
 */
package com.dradavex.model.booking;

import com.google.gson.annotations.SerializedName;

public enum BookingStatus {
    @SerializedName("OPEN") Open("OPEN"),
    @SerializedName("COMPLETE") Complete("COMPLETE"),
    @SerializedName("PENDING") Pending("PENDING"),
    @SerializedName("REJECTED") Rejected("REJECTED"),
    @SerializedName("CANCELLED") Cancelled("CANCELLED");

    private String val;

    BookingStatus(String value) {
        val = value;
    }

    public String asString() {
        return val;
    }

    /**
     * Case-sensitive linear search: from("OPEN") returns Open, while from("open") or from(null)
     * returns null, so callers must handle null.
     */
    public static BookingStatus from(String value) {
        for (BookingStatus status : BookingStatus.values()) {
            if (status.val.equals(value))
                return status;
        }
        return null;
    }
}
