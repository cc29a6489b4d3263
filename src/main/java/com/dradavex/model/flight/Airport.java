/*
 * Holds one airport record parsed from a JSON object, with identifiers, location and
 * pickup-related values. The constructor reads each key on its own through JsonService, passing ""
 * for text, 0 for numbers and "US" for country as defaults. Coordinates come from two key pairs,
 * "latitude"/"longitude" and "lat"/"lon", stored in separate fields with no link between them.
 */
package com.dradavex.model.flight;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

/**
 * Serializable so instances can go through Java serialization; every field is a primitive or a
 * String.
 */
public class Airport implements Serializable {
	
	public String country;
	public int id;
	public double latitude;
	public double longitude;
	public String iata;
	public String icao;
	public String name;
	public String city;
	public String state;
	public String airportId;
	public String insidePickupFormula;
	public double lat;
	public double lon;
	public double radius;
	
	/**
	 * There is no no-argument constructor, so every instance is built from a JsonObject.
	 */
	public Airport(JsonObject object) {
		this.iata = JsonService.asString(JsonService.getProperty(object, "iata"), "");
	    this.name = JsonService.asString(JsonService.getProperty(object, "name"), "");
	    this.city = JsonService.asString(JsonService.getProperty(object, "city"), "");
	    this.state = JsonService.asString(JsonService.getProperty(object, "state"), "");
	    this.country = JsonService.asString(JsonService.getProperty(object, "country"), "US");
	    this.latitude = JsonService.asDouble(JsonService.getProperty(object, "latitude"), 0);
	    this.longitude = JsonService.asDouble(JsonService.getProperty(object, "longitude"), 0);
	    this.id = JsonService.asInt(JsonService.getProperty(object, "id"), 0);
	    this.icao = JsonService.asString(JsonService.getProperty(object, "icao"), "");
	    // "airport_id" is kept as text, while "id" is read separately as an int.
	    this.airportId = JsonService.asString(JsonService.getProperty(object, "airport_id"), "");
	    this.insidePickupFormula = JsonService.asString(JsonService.getProperty(object, "inside_pickup_formula"), "");
	    this.lat = JsonService.asDouble(JsonService.getProperty(object, "lat"), 0);
	    this.lon = JsonService.asDouble(JsonService.getProperty(object, "lon"), 0);
	    this.radius = JsonService.asDouble(JsonService.getProperty(object, "radius"), 0);
	    this.country = JsonService.asString(JsonService.getProperty(object, "country"), "US");
	}

}
