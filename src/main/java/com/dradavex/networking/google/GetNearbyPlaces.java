/*
 * Searches the places nearby-search web service for establishments within RADIUS metres of a
 * coordinate. doExecute builds the request from url() alone and enqueues it with this object as
 * callback, so success receives the raw JSON body. Each element of "results" becomes one Nearby,
 * kept in reply order with no filtering, and the list is fired on getNearbyPlacesSuccess.
 */
package com.dradavex.networking.google;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Nearby;
import com.dradavex.networking.base.BaseRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

import okhttp3.Request;

public class GetNearbyPlaces extends BaseRequest {

    // #### Constants
    // #######################################
    private static final String TYPES = "establishment";
    /**
     * Search radius in metres, so 5000 covers about five kilometres around the coordinate.
     */
    private static final int RADIUS = 5000;


    // #### Instance Variables
    // #######################################
    private double latitude;
    private double longitude;


    // #### Constructors
    // #######################################
    public GetNearbyPlaces(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }


    // #### Overrides
    // #######################################
    @Override
    protected void doExecute(Request.Builder builder) {
        Request userRequest = builder.url(url()).build();
        CLIENT.newCall(userRequest).enqueue(this);
    }
    @Override
    protected String url() {
        // The key is read from a string resource and sent in the query, which is why
        // includeAuthHeaders returns false.
        return "https://maps.googleapis.com/maps/api/place/nearbysearch/json?key=" + App.getContext().getString(R.string.google_maps_places_key) + "&location="+latitude+","+longitude+"&radius="+ RADIUS + "&types=" + TYPES;
    }
    @Override
    public void success (String response) {
        JsonObject obj = JsonService.parseJsonObject(response);
        JsonArray predictions = JsonService.asJsonArray(obj.get("results"));
        ArrayList<Nearby> results = new ArrayList<>();

        for(int i = 0; i < predictions.size(); i++) {
            // Each element is cast to JsonObject, so a non-object entry in "results" would throw
            // ClassCastException before any event fires.
            JsonObject predictionObj = (JsonObject)predictions.get(i);
            Nearby nearby = new Nearby(predictionObj);
            results.add(nearby);
        }

        NetworkEvents.getNearbyPlacesSuccess.fire(results);
    }

    @Override
    protected boolean includeAuthHeaders() {
        return false;
    }
}
