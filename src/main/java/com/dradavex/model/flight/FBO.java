/*
 * Holds a record read from JSON: id, name, location, coordinates and airport IATA code, all
 * private. Only id and name have getters and setters, so the other four values are reachable only
 * inside the class.
 */
package com.dradavex.model.flight;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class FBO {
	
	
	/**
	 * Leaves every field null or 0 for callers to fill through the setters.
	 */
	public FBO() {
		
	}
	
	public FBO(JsonObject object) {
		this.id = JsonService.asString(JsonService.getProperty(object, "id"), "");
		this.name = JsonService.asString(JsonService.getProperty(object, "name"), "");
		this.location = JsonService.asString(JsonService.getProperty(object, "location"), "");
		this.lat = JsonService.asDouble(JsonService.getProperty(object, "lat"), 0.0);
		this.lon = JsonService.asDouble(JsonService.getProperty(object, "lon"), 0.0);
		this.airportIata = JsonService.asString(JsonService.getProperty(object, "airport_iata"), "");
	}
	
	private String id;
	private String name;
	private String location;
	private double lat;
	private double lon;
	private String airportIata;
	
	public String getName() { return this.name; }
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * String.valueOf turns a null id into the text "null", so this never returns null.
	 */
	public String getId() { return String.valueOf(this.id); }
	
}
