/*
 * Fetches the rides in progress from /rides/tracking and fires getTrackingRideSuccess with one
 * BookingResponse per element of the answer's JSON array, in the server's order.
 */
package com.dradavex.networking.booking;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.BookingResponse;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

/**
 * Fetches the rides in progress; an empty list when there are none.
 */
public class GetTrackingRide extends BaseGetRequest {

    @Override
    protected String url() {
        return "/rides/tracking";
    }

    @Override
    public void success(String response) {
        ArrayList<BookingResponse> rides = new ArrayList<>();
        JsonArray json = JsonService.asJsonArray(JsonService.parseJson(response));
        // When asJsonArray gives null, the empty list is still fired, so listeners always get a
        // list, never null.
        if (json != null) {
            for (int i = 0; i < json.size(); i++) {
                rides.add(new BookingResponse((JsonObject) json.get(i)));
            }
        }
        NetworkEvents.getTrackingRideSuccess.fire(rides);
    }
}
