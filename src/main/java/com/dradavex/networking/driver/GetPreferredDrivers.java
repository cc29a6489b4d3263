/*
 * Fetches the preferred drivers as a JSON array and fires them as a list of strings, one per
 * element, in the reply's order. If the reply does not read as an array, nothing is fired.
 */
package com.dradavex.networking.driver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetPreferredDrivers extends BaseGetRequest {

    @Override
    protected String url() {
        return "/driver/preferred";
    }

    @Override
    public void success(String response) {
        ArrayList<String> drivers = new ArrayList<>();
        JsonElement object = JsonService.parseJson(response);
        JsonArray arr = JsonService.asJsonArray(object);
        if (arr == null) {
            return;
        }

        for (int i = 0; i < arr.size(); ++i) {
            // Each element adds exactly one entry, using the fallback passed to asString where
            // needed, so the list size always equals the array size.
            drivers.add(JsonService.asString(arr.get(i), ""));
        }

        NetworkEvents.getPreferredDriversSuccess.fire(drivers);
    }
}
