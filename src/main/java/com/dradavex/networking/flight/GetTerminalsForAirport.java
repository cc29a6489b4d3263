/*
 * Asks for every terminal of one airport with a GET request and fires
 * getTerminalsForAirportSuccess with a list of Terminal objects. The airport code is sent as the
 * "iata" parameter rather than as part of the path. The response is expected to be a top-level
 * JSON array, and errors go to the base class because there is no failure override.
 */
package com.dradavex.networking.flight;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Terminal;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;
import java.util.HashMap;

public class GetTerminalsForAirport extends BaseGetRequest {

    private final String iata;

    public GetTerminalsForAirport(final String iata) {
        this.iata = iata;
    }

    @Override
    protected String url() {
        // The path is fixed; the airport is chosen only through the parameter added in params().
        return "/terminal/find_all";
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("iata", this.iata);
        return params;
    }

    @Override
    public void success(String response) {
        ArrayList<Terminal> terminals = new ArrayList<>();
        // The reply is parsed as a bare element, not as an object, because the array is the top
        // level here.
        JsonElement element = JsonService.parseJson(response);
        JsonArray jsonArray = JsonService.asJsonArray(element);
        // A null array means an empty list, yet the success event still fires.
        if( jsonArray != null ) {
            for (JsonElement item : jsonArray) {
                Terminal terminal = new Terminal(JsonService.asJsonObject(item));
                terminals.add(terminal);
            }
        }

        NetworkEvents.getTerminalsForAirportSuccess.fire(terminals);
    }

}
