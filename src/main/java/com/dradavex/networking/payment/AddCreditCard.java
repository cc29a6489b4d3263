/*
 * Posts a customer form of payment to /customer/fop/add; on success the response is parsed into a
 * fresh CustomerFop and published on addCreditCardSuccess.
 */
package com.dradavex.networking.payment;

import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.CustomerFop;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

public class AddCreditCard extends BasePostRequest {
    private CustomerFop customerFop;

    public AddCreditCard(CustomerFop customerFop) {
        this.customerFop = customerFop;
    }

    @Override
    protected String url() {
        return "/customer/fop/add";
    }

    @Override
    protected HashMap<String, Object> params() {
        // Serializes the object to JSON, parses it back and turns the tree into the body map, so
        // keys follow its JSON field names.
        return JsonService.toMap(JsonService.parseJson(JsonService.toJson(customerFop)));
    }

    @Override
    public void success(String responseString) {
        JsonObject jsonObject = JsonService.parseJsonObject(responseString);
        CustomerFop customerFop = new CustomerFop(jsonObject);

        NetworkEvents.addCreditCardSuccess.fire(customerFop);
    }
}
