/*
 * Comment categories, each storing the text that equals its Gson serialized name, so Gson mapping
 * and from() agree.
 */
package com.dradavex.model.booking;

import com.google.gson.annotations.SerializedName;

public enum CommentType {
    @SerializedName("COMMENT") Comment("COMMENT"),
    @SerializedName("DISPATCH_COMMENT") DispatchComment("DISPATCH_COMMENT"),
    @SerializedName("DIRECTIONS_COMMENT") DirectionsComment("DIRECTIONS_COMMENT"),
    @SerializedName("OUT_OF_RIDE_POLICY_REASON") OutOfRidePolicyReason("OUT_OF_RIDE_POLICY_REASON");

    private String val;

    CommentType(String value) {
        val = value;
    }

    public String asString() {
        return val;
    }

    /**
     * Exact, case-sensitive match over the four constants. from("DISPATCH_COMMENT") gives
     * DispatchComment, while "" or null gives null.
     */
    public static CommentType from(String value) {
        for (CommentType status : CommentType.values()) {
            if (status.val.equals(value))
                return status;
        }
        return null;
    }
}
