/*
 * Requests /payment-methods/ followed by the profile id and account code, converts the returned
 * array into Payment objects and publishes them on getPaymentsForProfileIdSuccess.
 */
package com.dradavex.networking.payment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Payment;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetPaymentsForProfileId extends BaseGetRequest {
    private final String profileId;
    private final String accountCode;

    public GetPaymentsForProfileId(String profileId, String accountCode) {
        this.profileId = profileId;
        this.accountCode = accountCode;
    }

    @Override
    protected String url() {
        // Example: P1 and A2 give /payment-methods/P1/A2; order matters, profile id before account
        // code.
        return "/payment-methods/"+profileId+"/"+accountCode;
    }

    @Override
    public void success(String responseString) {
        ArrayList<Payment> paymentMethodList = new ArrayList<>();

        JsonElement json = JsonService.parseJson(responseString);
        JsonArray paymentMethodsJsonArray = JsonService.asJsonArray(json);
        // When the reply is not an array the loop is skipped and an empty list is fired, so
        // listeners hear back either way.
        if (paymentMethodsJsonArray != null) {
            for (JsonElement jsonElement : paymentMethodsJsonArray) {
                paymentMethodList.add(new Payment(JsonService.asJsonObject(jsonElement)));
            }
        }

        NetworkEvents.getPaymentsForProfileIdSuccess.fire(paymentMethodList);
    }
}
