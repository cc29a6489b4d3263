/*
 * Runs an airport search against the locations endpoint and fires searchAirportHomeSuccess with a
 * plain list of Airport objects built from a top-level JSON array. Unlike SearchAirport, the event
 * carries only the list, not the query, so listeners cannot tell which search it answers. There is
 * no failure override, so a 404 is handled by the base class like any other error.
 */
package com.dradavex.networking.flight;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.flight.Airport;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAirportHome extends BaseGetRequest {

    /**
     * The event in success() fires the bare list, so this class is never built within the shown
     * code.
     */
    public static class Response {
        public String query;
        public ArrayList<Airport> airports;

        public Response(String query, ArrayList<Airport> airports) {
            this.query = query;
            this.airports = airports;
        }
    }

    private final String query;

    public SearchAirportHome(final String query) {
        this.query = query;
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("query", this.query);
        return params;
    }

    @Override
    protected String url() {
        // Same query parameter as SearchAirport, sent to a different endpoint.
        return "/locations/airports";
    }

    @Override
    public void success(String response) {
        JsonElement element = JsonService.parseJson(response);
        JsonArray array = JsonService.asJsonArray(element);
        ArrayList<Airport> airports = new ArrayList<>();
        // A null array leaves the list empty, and the success event fires with zero airports.
        if( array != null ) {
            for (JsonElement item : array) {
                Airport airport = new Airport(JsonService.asJsonObject(item));
                airports.add(airport);
            }
        }


        NetworkEvents.searchAirportHomeSuccess.fire(airports);
    }

}
