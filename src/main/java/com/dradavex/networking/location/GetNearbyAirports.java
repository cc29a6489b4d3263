/*
 * Sends a point as latitude and longitude query parameters to /airport/nearby. It fires
 * getNearbyAirportsSuccess with one Airport per element of the JSON array answer.
 */
package com.dradavex.networking.location;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.flight.Airport;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches the airports around a point.
 */
public class GetNearbyAirports extends BaseGetRequest {

    private final double latitude;
    private final double longitude;

    public GetNearbyAirports(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected String url() {
        return "/airport/nearby";
    }

    @Override
    protected HashMap<String, Object> params() {
        // buildUrlParams writes each double with String.valueOf, e.g. 51.47 and -0.4543 give
        // ?latitude=51.47&longitude=-0.4543. The pair's order follows the HashMap and may differ
        // from the order of the puts.
        HashMap<String, Object> params = new HashMap<>();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        return params;
    }

    @Override
    public void success(String response) {
        ArrayList<Airport> airports = new ArrayList<>();
        JsonArray json = JsonService.asJsonArray(JsonService.parseJson(response));
        // A null from asJsonArray still fires the event, with an empty list.
        if (json != null) {
            for (int i = 0; i < json.size(); i++) {
                airports.add(new Airport((JsonObject) json.get(i)));
            }
        }
        NetworkEvents.getNearbyAirportsSuccess.fire(airports);
    }
}
