/*
 * Fetches the vehicle types with a GET that sends no parameters, builds one VehicleType from each
 * element of the JSON array reply, and fires the resulting list.
 */
package com.dradavex.networking.pricing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.price.VehicleType;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetVehicleTypePointToPoint extends BaseGetRequest {

    @Override
    protected String url() {
        return "/booking/vehicle-types";
    }

    @Override
    public void success(String responseBody) {
        ArrayList<VehicleType> vehicleTypes = new ArrayList<>();
        JsonArray jsonArray = JsonService.asJsonArray(JsonService.parseJson(responseBody));

        // A reply that isn't an array returns before firing, so listeners hear nothing, while an
        // empty array fires an empty list.
        if (jsonArray == null) return;

        for (int i = 0; i < jsonArray.size(); i++) {
            // A non-object element makes this cast throw.
            VehicleType vehicleType = new VehicleType((JsonObject) jsonArray.get(i));
            vehicleTypes.add(vehicleType);
        }

        NetworkEvents.getVehicleTypePointToPointSuccess.fire(vehicleTypes);
    }
}
