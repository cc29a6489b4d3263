/*
 * Makes the same directions request as GetGoogleDirections, with the pessimistic traffic model and
 * optional stops and departure time. The parsed Directions go on getGoogleDirectionsForETASuccess,
 * so ETA listeners are kept apart from the general directions event.
 */
package com.dradavex.networking.google;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Directions;
import com.dradavex.model.Location;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetGoogleDirectionsForETA extends GetGoogleDirections {
    public GetGoogleDirectionsForETA(LatLng pickup, LatLng dropoff, ArrayList<Location> stops, Long departureDateInSeconds){
        super(pickup, dropoff, stops, departureDateInSeconds);
    }

    @Override
    public void success (String response) {
        JsonObject obj = JsonService.parseJsonObject(response);
        Directions directions = new Directions(obj);

        NetworkEvents.getGoogleDirectionsForETASuccess.fire(directions);
    }
}
