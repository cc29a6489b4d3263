/*
 * Holds one airport as given in flight-status JSON: name, IATA and ICAO codes, city, country and
 * state. The JSON constructor reads each key with "" as default. The empty constructor leaves
 * every field null, which BookingFlight relies on when it sets only name and iataCode.
 */
package com.dradavex.model.flight;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class FlightCheckAirport {
	
	public String name;
	public String iataCode;
	public String icaoCode;
	public String city;
	public String country;
	public String state;
	
	public FlightCheckAirport(JsonObject object) {
		this.name = JsonService.asString(JsonService.getProperty(object, "name"), "");
		this.iataCode = JsonService.asString(JsonService.getProperty(object, "iata_code"), "");
		this.icaoCode = JsonService.asString(JsonService.getProperty(object, "icao_code"), "");
		this.city = JsonService.asString(JsonService.getProperty(object, "city"), "");
		this.country = JsonService.asString(JsonService.getProperty(object, "country"), "");
		this.state = JsonService.asString(JsonService.getProperty(object, "state"), "");
	
	}
	
	public FlightCheckAirport() {
		
	}

}
