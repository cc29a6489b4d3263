/*
 * Kinds of link between jobs, each storing the text of its Gson serialized name, though no
 * accessor returns that text.
 */
package com.dradavex.model.booking;

import com.google.gson.annotations.SerializedName;

public enum JobLinkType {
    @SerializedName("COPY") Copy("COPY"),
    @SerializedName("RETURN_TRIP") ReturnTrip("RETURN_TRIP"),
    @SerializedName("MULTILEG") MultiLeg("MULTILEG");

    private String val;

    JobLinkType(String value) {
        val = value;
    }

    /**
     * Returns the constant whose text equals value exactly, or null. For example,
     * from("RETURN_TRIP") gives ReturnTrip.
     */
    public static JobLinkType from(String value) {
        for (JobLinkType status : JobLinkType.values()) {
            if (status.val.equals(value))
                return status;
        }
        return null;
    }
}
