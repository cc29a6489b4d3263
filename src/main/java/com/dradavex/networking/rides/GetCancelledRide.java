/*
 * Fetches cancelled rides with a GET, turns each element of the returned JSON array into a
 * BookingResponse, and fires the list on the cancelled-rides success event.
 */
package com.dradavex.networking.rides;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.BookingResponse;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetCancelledRide extends BaseGetRequest {

    @Override
    protected String url() {
        return "/rides/cancelled";
    }

    public GetCancelledRide() {
    }

    @Override
    public void success(String response) {
        // The parent's success handling runs before any parsing here.
        super.success(response);

        ArrayList<BookingResponse> cancelledRides = new ArrayList<>();

        JsonElement parsedElement = JsonService.parseJson(response);
        JsonArray json = JsonService.asJsonArray(parsedElement);
        // A body that fails to parse, or is not a JSON array, returns here without firing, so
        // listeners get no event rather than an empty list.
        if (json == null) return;

        for (int i = 0; i < json.size(); i++) {
            // Each element is cast directly to JsonObject, so a non-object element throws a
            // ClassCastException.
            cancelledRides.add(new BookingResponse((JsonObject) json.get(i)));
        }

        NetworkEvents.getCancelledRideSuccess.fire(cancelledRides);
    }

    /**
     * Empty override: errors fire no event.
     */
    @Override
    public void failure(int code, String error) {
    }
}
