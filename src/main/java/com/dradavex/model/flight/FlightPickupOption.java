/*
 * Lists the pickup options IN and OUT. SerializedName makes Gson use the same text. fromString
 * maps text back case-sensitively and returns null when nothing matches, e.g. "in".
 */
package com.dradavex.model.flight;

import com.google.gson.annotations.SerializedName;

public enum FlightPickupOption {
	@SerializedName("IN")
	IN("IN"),
	@SerializedName("OUT")
	OUT("OUT");

	private final String val;

	private FlightPickupOption(String val) {
		this.val = val;
	}
	
	public static FlightPickupOption fromString(String sval) {
		for (FlightPickupOption val : FlightPickupOption.values()) {
			if (val.val.equals(sval)) {
				return val;
			}
		}
		
		return null;
	}
	
	public String asString() {
		return val;
	}
}
