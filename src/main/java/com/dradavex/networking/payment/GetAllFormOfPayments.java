/*
 * Fetches /payment/all, turns the JSON array reply into Payment objects and publishes the list on
 * getAllFormOfPaymentsSuccess.
 */
package com.dradavex.networking.payment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Payment;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetAllFormOfPayments extends BaseGetRequest {
    @Override
    protected String url() {
        return "/payment/all";
    }

    @Override
    public void success(String responseString) {
        ArrayList<Payment> paymentMethodList = new ArrayList<>();

        JsonElement json = JsonService.parseJson(responseString);
        JsonArray paymentMethodsJsonArray = JsonService.asJsonArray(json);
        // When the reply is not read as an array the method returns before firing, so listeners
        // get no event, not an empty list.
        if (paymentMethodsJsonArray == null) {
            return;
        }

        for (int i = 0; i < paymentMethodsJsonArray.size(); i++) {
            // Each element is cast to JsonObject, so an element of another JSON type throws
            // ClassCastException and nothing is published.
            paymentMethodList.add(new Payment((JsonObject) paymentMethodsJsonArray.get(i)));
        }

        NetworkEvents.getAllFormOfPaymentsSuccess.fire(paymentMethodList);
    }
}
