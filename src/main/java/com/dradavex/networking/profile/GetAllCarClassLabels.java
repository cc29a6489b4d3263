/*
 * Fetches all car class labels by GET and fires them as a list of strings, one entry for each
 * element of the JSON array reply.
 */
package com.dradavex.networking.profile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetAllCarClassLabels extends BaseGetRequest {
    @Override
    protected String url() {
        return "/car-class-restriction/list-all-car-class-labels/web";
    }

    @Override
    public void success(String responseBody) {
        ArrayList<String> carClassLabels = new ArrayList<>();
        JsonArray jsonArray = JsonService.asJsonArray(JsonService.parseJson(responseBody));

        // Unlike the other list requests here, a reply that isn't an array still fires, carrying
        // an empty list.
        if (jsonArray != null) {
            for (JsonElement each : jsonArray) {
                // Each element is read through JsonService.asString with a default, so an element
                // of any type still adds one entry.
                carClassLabels.add(JsonService.asString(each, ""));
            }
        }

        NetworkEvents.getAllCarClassLabelsSuccess.fire(carClassLabels);
    }
}
