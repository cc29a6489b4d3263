/*
 * Posts a trip to the point-to-point pricing endpoint and turns the JSON array reply into a list
 * of Price objects, keeping only entries whose status is S. Subclasses reuse this body, parsing
 * and filtering, and change only the endpoint. Failures pass through the base handling first and
 * then fire the point-to-point failure event.
 */
package com.dradavex.networking.pricing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Price;
import com.dradavex.model.Trip;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;
import java.util.HashMap;

public class GetPricingPointToPoint extends BasePostRequest {

    private Trip trip;
    private String account_code;
    private int requestId;

    public GetPricingPointToPoint(int requestId, Trip trip, String account_code) {
        this.trip = trip;
        this.account_code = account_code;
        this.requestId = requestId;
    }

    public GetPricingPointToPoint(Trip trip, String account_code) {
        this.trip = trip;
        this.account_code = account_code;
        // A request built without an id uses 0.
        this.requestId = 0;
    }

    @Override
    protected String url() {
        return "/pricing";
    }

    @Override
    protected HashMap<String, Object> params() {
        return JsonService.toMap(JsonService.parseJson(JsonService.toJson(trip)));
    }

    @Override
    public void success(String responseBody) {
        ArrayList<Price> prices = new ArrayList<>();
        JsonArray jsonArray = JsonService.asJsonArray(JsonService.parseJson(responseBody));

        // A reply that isn't an array returns here, so no success event fires.
        if (jsonArray == null) return;

        for (int i = 0; i < jsonArray.size(); i++) {
            Price price = new Price((JsonObject) jsonArray.get(i));

            // The match ignores case, so "s" and "S" both keep the price and any other status
            // drops it. If every entry is dropped, an empty list still fires.
            if (price.responseStatus.equalsIgnoreCase("S")) {
                prices.add(price);
            }
        }

        NetworkEvents.getPricingPointToPointSuccess.fire(prices);
    }

    @Override
    public void failure(int statusCode, String error) {
        // Base handling runs first, then the failure event fires for every status code, unlike the
        // by-the-hour request, which fires its event only on 400.
        super.failure(statusCode, error);
        NetworkEvents.getPricingPointToPointFailure.fire(error);
    }
}
