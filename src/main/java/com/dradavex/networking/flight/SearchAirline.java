/*
 * Runs a free-text airline search with a GET request and turns the reply into Airline objects.
 * success() expects a top-level JSON array and fires searchAirlineSuccess with a Response that
 * pairs the list with the query that produced it. A 404 is turned into the same success event with
 * an empty list, while any other failure status goes to the base class handling. The query is
 * fixed at construction and sent as the "query" parameter.
 */
package com.dradavex.networking.flight;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.flight.Airline;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAirline extends BaseGetRequest {

    /**
     * Carries the search text back with its results, so a listener can tell which query a list of
     * airlines answers.
     */
    public static class Response {
        public String query;
        public ArrayList<Airline> airlines;

        public Response(String query, ArrayList<Airline> airlines) {
            this.query = query;
            this.airlines = airlines;
        }
    }

    private final String query;

    public SearchAirline(final String query) {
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
        return "/airlines/search";
    }

    @Override
    public void success(String response) {
        JsonElement element = JsonService.parseJson(response);
        JsonArray array = JsonService.asJsonArray(element);
        ArrayList<Airline> airlines = new ArrayList<>();
        if( array != null ) {

            for (JsonElement item : array) {
                Airline airline = new Airline(JsonService.asJsonObject(item));
                airlines.add(airline);
            }
        }

        // The echoed query is this request's own field, not anything read from the response.
        NetworkEvents.searchAirlineSuccess.fire(new Response(this.query, airlines));
    }

    @Override
    public void failure(int statusCode, String response) {
        // A 404 is reported as a successful search with no airlines, so listeners see "no match"
        // exactly as they would for an empty array.
        if (statusCode == 404) {
            NetworkEvents.searchAirlineSuccess.fire(new Response(this.query, new ArrayList<Airline>()));
            return;
        }
        // All other statuses, for example 500, fall through to the base class failure handling.
        super.failure(statusCode, response);
    }

}
