/*
 * Fetches the reward entries for one customer id and fires them as a list of CustomerReward, one
 * per element of the JSON array reply.
 */
package com.dradavex.networking.earnings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.earnings.CustomerReward;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetCustomerRewards extends BaseGetRequest {

    public GetCustomerRewards(int customerId) {
        this.customerId = customerId;
    }

    @Override
    protected String url() {
        return "/customer-rewards/" + customerId;
    }

    @Override
    public void success(String response) {
        ArrayList<CustomerReward> customerRewards = new ArrayList<>();
        JsonArray arr = JsonService.asJsonArray(JsonService.parseJson(response));
        // Unlike the account and preferred-driver lists, a reply that does not read as an array
        // still fires, with an empty list, so listeners get an event on every success.
        if (arr != null) {
            for (JsonElement techlandReward : arr) {
                customerRewards.add(new CustomerReward(JsonService.asJsonObject(techlandReward)));
            }
        }
        NetworkEvents.getCustomerRewardsSuccess.fire(customerRewards);
    }

    private final int customerId;
}
