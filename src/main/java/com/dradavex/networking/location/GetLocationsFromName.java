/*
 * Searches locations by a free-text query and fires the list built from the "locations" array of
 * the reply; on failure it fires the query string instead, so listeners can tell which search
 * failed.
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

public class GetLocationsFromName extends BaseGetRequest{
	private final String query;

	public GetLocationsFromName(String query) {
		this.query = query;
	}
	
	@Override
	protected String url() {
		return "/locations";
	}

	@Override
	protected HashMap<String, Object> params() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The query is sent as given, with no trimming or empty check.
		params.put("query", query);
		return params;
	}

	/**
	 * failure() also reads the query through this method, so the failure event carries exactly the
	 * text that was sent.
	 */
	public String getAddressQuery() {
		return this.query;
	}

	@Override
	public void success(String responseText) {
		JsonObject jsonObject = JsonService.parseJsonObject(responseText);
		JsonArray locationsJson = JsonService.asJsonArray(JsonService.getProperty(jsonObject, "locations"));
		ArrayList<Location> locations = new ArrayList<Location>();
		// A missing "locations" array gives an empty list rather than null, so listeners always
		// receive a list.
		if (locationsJson != null)
			for (JsonElement locationJsonElement : locationsJson) {
				// Each element becomes one Location in array order; nothing is filtered or
				// deduplicated.
				JsonObject locationJson = JsonService.asJsonObject(locationJsonElement);
				Location location = new Location(locationJson);
				locations.add(location);
			}
		NetworkEvents.getLocationsFromNameSuccess.fire(locations);
	}

	@Override
	public void failure(int statusCode, String responseText) {
		NetworkEvents.getLocationsFromNameFailure.fire(getAddressQuery());
	}
}
