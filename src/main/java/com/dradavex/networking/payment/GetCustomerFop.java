/*
 * Fetches the customer's forms of payment from /customer/fop/get and publishes them as CustomerFop
 * objects on getCustomerFopSuccess.
 */
package com.dradavex.networking.payment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.CustomerFop;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetCustomerFop extends BaseGetRequest {
    @Override
    protected String url() {
        return "/customer/fop/get";
    }

    @Override
    public void success(String responseString) {
        ArrayList<CustomerFop> customerFopList = new ArrayList<>();

        JsonElement json = JsonService.parseJson(responseString);
        JsonArray customerFopJsonArray = JsonService.asJsonArray(json);
        // A reply that does not yield an array leaves the list empty, and that empty list is still
        // published, so listeners still get an event.
        if (customerFopJsonArray != null) {
            for (JsonElement jsonElement : customerFopJsonArray) {
                customerFopList.add(new CustomerFop(JsonService.asJsonObject(jsonElement)));
            }
        }

        NetworkEvents.getCustomerFopSuccess.fire(customerFopList);
    }
}
