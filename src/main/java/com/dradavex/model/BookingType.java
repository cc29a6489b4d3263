/*
 * Lists the three booking kinds, each with the wire string Gson and from use.
 */
package com.dradavex.model;

import com.google.gson.annotations.SerializedName;

public enum  BookingType {

    @SerializedName("POINT_TO_POINT") PointToPoint("POINT_TO_POINT"),
    @SerializedName("BY_THE_HOUR") ByTheHour("BY_THE_HOUR"),
    @SerializedName("AS_DIRECTED") AsDirected("AS_DIRECTED"),;

    private String val;
    BookingType(String val) {
        this.val = val;
    }

    public String asString() {
        return val;
    }

    /**
     * Exact, case-sensitive match; null, "" or any other string yields null.
     */
    public static BookingType from(String type) {
        for (BookingType t : BookingType.values()) {
            if (t.val.equals(type))
                return t;
        }
        return null;
    }
}
