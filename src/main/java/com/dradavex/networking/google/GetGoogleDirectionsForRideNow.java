/*
 * Asks for directions from pickup to dropoff with no stops and departure "now", since both are
 * passed as null. It uses the best_guess traffic model in place of the inherited pessimistic one
 * and fires getGoogleDirectionsForRideNowSuccess.
 */
package com.dradavex.networking.google;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Directions;
import com.dradavex.services.JsonService;

public class GetGoogleDirectionsForRideNow extends GetGoogleDirections {
    public GetGoogleDirectionsForRideNow(LatLng pickup, LatLng dropoff){
        super(pickup, dropoff, null, null);
    }

    @Override
    public void success (String response) {
        JsonObject obj = JsonService.parseJsonObject(response);
        Directions directions = new Directions(obj);

        NetworkEvents.getGoogleDirectionsForRideNowSuccess.fire(directions);
    }

    @Override
    public String getTrafficModel() { return BEST_GUESS_TRAFFIC_MODEL; }
}
