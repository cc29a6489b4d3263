/*
 * Searches locations by a name combined with the address of a reference location, using the same
 * endpoint and parsing as the plain name search. Results are fired paired with that reference
 * location so listeners can match them to it; failures fire the reference location alone.
 */
package com.dradavex.networking.location;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;
import java.util.HashMap;

public class GetLocationsFromNearbyName extends BaseGetRequest {
	private final String name;
	private final Location location;

	public GetLocationsFromNearbyName(String name, Location location) {
		this.name = name;
		this.location = location;
	}
	
	@Override
	protected String url() {
		return "/locations";
	}

	@Override
	protected HashMap<String, Object> params() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("query", getAddressQuery());
		return params;
	}

	/**
	 * Joins name and address with a comma and space, e.g. "Gate 4" and "North Terminal" give "Gate
	 * 4, North Terminal"; location must be non-null, and a null name becomes the text "null".
	 */
	public String getAddressQuery() {
		return this.name + ", " + this.location.address;
	}

	@Override
	public void success(String responseText) {
		JsonObject jsonObject = JsonService.parseJsonObject(responseText);
		JsonArray locationsJson = JsonService.asJsonArray(JsonService.getProperty(jsonObject, "locations"));
		ArrayList<Location> locations = new ArrayList<Location>();
		// A missing "locations" array leaves the list empty rather than null.
		if (locationsJson != null)
			for (JsonElement locationJsonElement : locationsJson) {
				JsonObject locationJson = JsonService.asJsonObject(locationJsonElement);
				Location loc = new Location(locationJson);
				locations.add(loc);
			}
		NetworkEvents.getLocationsFromNearbyNameSuccess.fire(new Response(this.location, locations));
	}

	@Override
	public void failure(int statusCode, String responseText) {
		NetworkEvents.getLocationsFromNearbyNameFailure.fire(new Failure(this.location));
		
	}

	/**
	 * Success payload: the reference location given to the constructor and the locations found,
	 * which may be empty.
	 */
	public static class Response {
		public Location location;
		public ArrayList<Location> locations;
		public Response(Location location, ArrayList<Location> locations) {
			this.location = location;
			this.locations = locations;
		}

	}
	
	/**
	 * Failure payload holding only the reference location; the status code and body are dropped.
	 */
	public static class Failure {
		public Location location;
		public Failure(Location location) {
			this.location = location;
		}

	}

}
