/*
 * Sort direction for job searches; Gson reads and writes the upper-case string, and fromString
 * returns the matching constant or null when none matches.
 */
package com.dradavex.model.jobsearch;

import com.google.gson.annotations.SerializedName;

public enum SortOrder {
	@SerializedName("ASCENDING")
	Ascending("ASCENDING"),
	@SerializedName("DESCENDING")
	Descending("DESCENDING");
	
	private final String val;
	
	SortOrder(String value) {
		this.val = value;
	}
	
	public String asString() {
		return this.val;
	}
	
	public static SortOrder fromString(String value) {
		for (SortOrder s : SortOrder.values()) {
			if (s.asString().equals(value)) {
				return s;
			}
		}
		return null;
	}
}
