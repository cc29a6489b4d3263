/*
 * Asks for the airport near a coordinate pair and fires it as an Airport; failures fire the raw
 * response body.
 */
package com.dradavex.networking.location;

import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.flight.Airport;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

public class CheckIfPlaceIsAirport extends BaseGetRequest {

    private final double latitude;
    private final double longitude;

    public CheckIfPlaceIsAirport(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected String url() {
            return "/locations/airports/nearby";
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Coordinates go in as boxed Double values under the keys latitude and longitude, unlike
        // the lat and lng keys of the suggestion requests.
        params.put("latitude", this.latitude);
        params.put("longitude", this.longitude);
        return params;
    }

    @Override
    public void success(String responseText) {
        // The cast requires the parsed body to be a JSON object; any other element type, such as
        // an array, throws ClassCastException here before anything is fired.
        JsonObject responseJson = (JsonObject)JsonService.parseJson(responseText);
        Airport response = new Airport(JsonService.asJsonObject(responseJson));
        NetworkEvents.checkIfPlaceIsAirportSuccess.fire(response);
    }

    @Override
    public void failure(int statusCode, String responseText) {
        NetworkEvents.checkIfPlaceIsAirportFailure.fire(responseText);
    }

}
