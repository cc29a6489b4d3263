/*
 * Fetches the car classes by GET, builds a CarClassRestriction from each object in the JSON array
 * reply, and fires the list.
 */
package com.dradavex.networking.profile;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.profile.CarClassRestriction;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetAllCarClasses extends BaseGetRequest {

    @Override
    protected String url() {
        return "/car-class-restriction/list-merchandise-car-classes";
    }

    @Override
    public void success(String responseBody) {
        JsonArray jsonArray = JsonService.asJsonArray(JsonService.parseJson(responseBody));
        ArrayList<CarClassRestriction> carClasses = new ArrayList<>();

        // A reply that isn't an array returns before firing, so listeners hear nothing, while an
        // empty array fires an empty list.
        if (jsonArray == null) return;

        for (int i = 0; i < jsonArray.size(); i++) {
            carClasses.add(new CarClassRestriction((JsonObject) jsonArray.get(i)));
        }

        NetworkEvents.getAllCarClassesSuccess.fire(carClasses);
    }
}
