/*
 * Loads the profile info, which needs no id in its path, builds a Customer from the JSON object
 * reply and stores it in the shared DataService data before firing getCustomerProfileSuccess, so
 * listeners can already read it there.
 */
package com.dradavex.networking.customer;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Customer;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.DataService;
import com.dradavex.services.JsonService;

public class GetCustomerProfile extends BaseGetRequest {
    @Override
    protected String url() {
        return "/profile/info";
    }

    @Override
    public void success(String response) {
        Customer customer = new Customer(JsonService.parseJsonObject(response));
        DataService.data().setCustomer(customer);
        NetworkEvents.getCustomerProfileSuccess.fire(customer);
    }
}
