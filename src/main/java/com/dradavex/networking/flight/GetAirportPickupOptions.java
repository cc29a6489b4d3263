/*
 * Fetches the pickup options for one airport code with a GET request and fires
 * getAirportPickupOptionsSuccess with a TerminalPickupPrice built from the whole response object.
 * There is no failure override, so errors are handled by the base class.
 */
package com.dradavex.networking.flight;

import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.TerminalPickupPrice;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;
import com.dradavex.util.StringUtils;

public class GetAirportPickupOptions extends BaseGetRequest {

    private final String iata;

    public GetAirportPickupOptions(String iata) {
        this.iata = iata;
    }

    @Override
    protected String url() {
        // Unlike the other requests here that put a code in the path, this one URL-encodes it
        // first.
        return "/airport/" + StringUtils.urlEncode(iata) + "/pickup_options";
    }

    @Override
    public void success(String response) {
        JsonObject object = JsonService.parseJsonObject(response);
        TerminalPickupPrice result = new TerminalPickupPrice(object);
        NetworkEvents.getAirportPickupOptionsSuccess.fire(result);
    }
}
