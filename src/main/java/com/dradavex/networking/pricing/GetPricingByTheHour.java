/*
 * Requests hourly pricing for a trip. The trip is posted to the by-the-hour pricing endpoint, and
 * the JSON array reply becomes a list of Price objects. That list is fired together with the
 * caller's request id, so a listener can match the answer to the request it started. A 400 reply
 * goes to a dedicated failure event, and any other error goes to the base class handling.
 */
package com.dradavex.networking.pricing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Price;
import com.dradavex.model.Trip;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;
import com.dradavex.util.ResponseWithId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GetPricingByTheHour extends BasePostRequest {

    /**
     * Echoed back inside the ResponseWithId of the success event; it is not sent to the server.
     */
    private int requestId;
    private Trip trip;

    public GetPricingByTheHour(int requestId, Trip trip) {
        this.requestId = requestId;
        this.trip = trip;
    }

    @Override
    protected String url() {
        return "/pricing/bth";
    }

    @Override
    protected HashMap<String, Object> params() {
        // The whole trip, serialized and turned back into a key/value map, forms the request body,
        // and no other parameters are added.
        return JsonService.toMap(JsonService.parseJson(JsonService.toJson(trip)));
    }

    @Override
    public void success(String responseBody) {

        ArrayList<Price> prices = new ArrayList<>();
        JsonArray jsonArray = JsonService.asJsonArray(JsonService.parseJson(responseBody));

        // A body that isn't a JSON array ends the method here, so no success event fires for that
        // response.
        if (jsonArray == null) return;

        for (int i = 0; i < jsonArray.size(); i++) {
            // Each element must be a JSON object, because any other element type makes this cast
            // throw.
            Price price = new Price((JsonObject) jsonArray.get(i));
            prices.add(price);
        }

        // Always 1, so the server's order is kept
        Collections.sort(prices, new Comparator<Price>() {
            @Override
            public int compare(Price lhs, Price rhs) {
                return 1;
            }
        });

        NetworkEvents.getPricingByTheHourSuccess.fire(new ResponseWithId<>(requestId, prices));

    }

    @Override
    public void failure(int statusCode, String error) {
        // Only status 400 reaches the pricing failure event with the server's error text; every
        // other status skips that event.
        if (statusCode == 400) {
            NetworkEvents.getPricingByTheHourFailure.fire(error);
        } else {
            super.failure(statusCode, error);
        }
    }
}
