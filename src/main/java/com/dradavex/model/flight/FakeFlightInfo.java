/*
 * Builds a FlightInfo by passing a null JsonObject to the JSON constructor.
 */
package com.dradavex.model.flight;

public class FakeFlightInfo extends FlightInfo {

	public FakeFlightInfo() {
		super(null);
	}

}
