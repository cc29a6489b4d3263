/*
 * Fetches /payment/personal, optionally scoped to one customer through a customer_id parameter,
 * and publishes the returned Payment objects on getPaymentsPersonalSuccess.
 */
package com.dradavex.networking.payment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Payment;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;
import java.util.HashMap;

public class GetPaymentsPersonal extends BaseGetRequest {
    private final String customerId;

    public GetPaymentsPersonal(String customerId) {
        this.customerId = customerId;
    }

    @Override
    protected String url() {
        return "/payment/personal";
    }

    @Override
    protected HashMap<String, Object> params() {
        // With a customer id the parameters hold only customer_id, for example C5 gives
        // {customer_id=C5}; with null it falls back to whatever the base request supplies.
        if (customerId != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("customer_id", customerId);
            return params;
        }

        return super.params();
    }

    @Override
    public void success(String responseString) {
        ArrayList<Payment> paymentMethodList = new ArrayList<>();

        JsonElement json = JsonService.parseJson(responseString);
        JsonArray paymentMethodsJsonArray = JsonService.asJsonArray(json);
        // A reply that is not an array leaves the list empty, and the empty list is still fired.
        if (paymentMethodsJsonArray != null) {
            for (JsonElement jsonElement : paymentMethodsJsonArray) {
                paymentMethodList.add(new Payment(JsonService.asJsonObject(jsonElement)));
            }
        }

        NetworkEvents.getPaymentsPersonalSuccess.fire(paymentMethodList);
    }
}
