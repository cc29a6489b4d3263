/*
 * Requests driving directions between a pickup and a dropoff, optionally through stops, and fires
 * the parsed Directions on getGoogleDirectionsSuccess. params() assembles the query. doExecute
 * passes path and query through GoogleKeys.addAuthorizationToQuery, prefixes the base address and
 * enqueues the call with this object as callback. Subclasses reuse all of this and change only the
 * event fired in success or the traffic model through getTrafficModel.
 */
package com.dradavex.networking.google;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Directions;
import com.dradavex.model.Location;
import com.dradavex.networking.base.BaseRequest;
import com.dradavex.networking.base.GoogleKeys;
import com.dradavex.services.JsonService;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

public class GetGoogleDirections extends BaseRequest {

    public GetGoogleDirections(LatLng pickup, LatLng dropoff, ArrayList<Location> stops, Long departureDateInSeconds) {
        this.pickup = pickup;
        this.dropoff = dropoff;
        this.stops = stops;
        this.departureDateInSeconds = departureDateInSeconds;
    }

    /**
     * Leaves the departure time null, which params() turns into "now".
     */
    public GetGoogleDirections(LatLng pickup, LatLng dropoff, ArrayList<Location> stops) {
        this.pickup = pickup;
        this.dropoff = dropoff;
        this.stops = stops;
        departureDateInSeconds = null;
    }

    private final LatLng pickup;
    private final LatLng dropoff;
    private final ArrayList<Location> stops;
    /**
     * Sent unchanged as departure_time; null makes the request ask for departure "now" instead.
     */
    private final Long departureDateInSeconds;

    protected static final String PESSIMISTIC_TRAFFIC_MODEL = "pessimistic";
    protected static final String BEST_GUESS_TRAFFIC_MODEL = "best_guess";

    @Override
    protected String url() {
        return "/maps/api/directions/json";
    }
    @Override
    protected String baseApiUrl() {
        return "https://maps.googleapis.com";
    }
    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("origin", pickup.latitude+","+pickup.longitude);
        params.put("destination", dropoff.latitude+","+dropoff.longitude);
        if(this.departureDateInSeconds == null){
            params.put("departure_time", "now");
        }else{
            params.put("departure_time", departureDateInSeconds);
        }
        params.put("mode", "driving");
        params.put("traffic_model", getTrafficModel());

        // With null or empty stops no waypoints parameter is sent. The first stop is read from its
        // latitude and longitude fields, and later stops through getCoordinate().
        if (stops != null && stops.size() > 0) {
            // Every stop carries the "via:" prefix. For example, two stops give
            // "via:40.7,-74.0|via:40.8,-73.9".
            StringBuilder stopsString = new StringBuilder("via:");
            stopsString.append(stops.get(0).latitude);
            stopsString.append(',');
            stopsString.append(stops.get(0).longitude);

            for (int i = 1; i < stops.size(); i++) {
                LatLng coordinate = stops.get(i).getCoordinate();
                stopsString.append('|');
                stopsString.append("via:");
                stopsString.append(coordinate.latitude);
                stopsString.append(',');
                stopsString.append(coordinate.longitude);
            }
            params.put("waypoints", stopsString.toString());
        }

        return params;
    }
    /**
     * The default for plain directions and the ETA subclass; GetGoogleDirectionsForRideNow
     * overrides it with best_guess.
     */
    protected String getTrafficModel() { return PESSIMISTIC_TRAFFIC_MODEL; }

    @Override
    public void success (String response) {
        JsonObject obj = JsonService.parseJsonObject(response);
        Directions directions = new Directions(obj);

        NetworkEvents.getGoogleDirectionsSuccess.fire(directions);
    }

    @Override
    protected void doExecute(Request.Builder builder) {
        // The authorization is added to the path and query only, not to the base URL
        Request userRequest = builder.url(baseApiUrl() + GoogleKeys.addAuthorizationToQuery(url() + this.buildUrlParams(this.params()))).build();
        // The call runs asynchronously, and the response comes back to this object's success or
        // failure handlers.
        CLIENT.newCall(userRequest).enqueue(this);
    }
}
