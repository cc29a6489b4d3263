/*
 * Enumerates the job search categories, each carrying the exact upper-case string that Gson reads
 * and writes through its @SerializedName annotation, and lets callers map that string back to a
 * constant.
 */
package com.dradavex.model.jobsearch;

import com.google.gson.annotations.SerializedName;

public enum JobSearchCriteria {
	@SerializedName("ALL")
	All("ALL"),
	@SerializedName("UPCOMING")
	Upcoming("UPCOMING"),
	@SerializedName("IN_PROGRESS")
	InProgress("IN_PROGRESS"),
	@SerializedName("COMPLETED")
	Completed("COMPLETED"),
	@SerializedName("CANCELED")
	Canceled("CANCELED"),
	@SerializedName("CANCELED_NO_CHARGE")
	CanceledNoCharge("CANCELED_NO_CHARGE"),
	@SerializedName("BOOKED_BY_ME")
	BookedByMe("BOOKED_BY_ME"),
	@SerializedName("TRAVEL_ARRANGER")
	TravelArranger("TRAVEL_ARRANGER");

    private final String val;

    JobSearchCriteria(String value) {
        val = value;
    }

    /**
     * Scans values() in declaration order and returns the constant whose string matches exactly
     * and case-sensitively; unknown text or null yields null.
     */
    public static JobSearchCriteria fromString(String value) {
        for (JobSearchCriteria sc : JobSearchCriteria.values()) {
            if (sc.asString().equals(value)) {
                return sc;
            }
        }
        return null;
    }

    public String asString() {
        return this.val;
    }
}
