/*
 * Maps the two availability strings to constants, for Gson through SerializedName and for manual
 * lookup through from.
 */
package com.dradavex.model;

import com.google.gson.annotations.SerializedName;

public enum AvailabilityStatus {
    @SerializedName("AVAILABLE")
    Available("AVAILABLE"),
    @SerializedName("NOT_AVAILABLE")
    NotAvailable("NOT_AVAILABLE");

    private String val;

    private AvailabilityStatus(String v) {
        this.val = v;
    }

    /**
     * Scans the constants for an exact, case-sensitive match on the stored text. Any other input,
     * null included, returns null.
     */
    public static AvailabilityStatus from(String v) {
        for (AvailabilityStatus s : AvailabilityStatus.values()) {
            if (s.val.equals(v)) {
                return s;
            }
        }
        return null;
    }

}
