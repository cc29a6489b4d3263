/*
 * Fetches rides for a day count sent as a path segment, e.g. "7" gives /rides/days/7. It fires the
 * rides as a list of BookingResponse objects.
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

public class GetRides extends BaseGetRequest {
    private final String number_of_days;

    public GetRides(String number_of_days) {
        this.number_of_days = number_of_days;
    }

    @Override
    protected String url() {
        return "/rides/days/" + number_of_days;
    }

    @Override
    public void success(String response) {
        ArrayList<BookingResponse> rides = new ArrayList<>();

        JsonElement parsedJson = JsonService.parseJson(response);
        JsonArray json = JsonService.asJsonArray(parsedJson);

        for (int i = 0; i < json.size(); i++) {
            // asJsonObject returns null for a non-object element, and that null is passed on to
            // the BookingResponse constructor.
            JsonObject rideJson = JsonService.asJsonObject(json.get(i));
            rides.add(new BookingResponse(rideJson));
        }

        // An empty array fires an empty list.
        NetworkEvents.getRidesSuccess.fire(rides);
    }
}
