/*
 * Posts a customer rewards profile built from a customer number, an external id, a first and last
 * name and a provider id, sent as snake_case body fields. Success fires a payload-free event; an
 * HTTP failure fires addCustomerRewardFailure with the server message in place of the base class
 * handling.
 */
package com.dradavex.networking.earnings;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BasePostRequest;

import java.util.HashMap;

public class AddCustomerReward extends BasePostRequest {

    public AddCustomerReward(int customerNo, String externalId, String firstName, String lastName,
                             int providerId) {
        this.customerNo = customerNo;
        this.externalId = externalId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.providerId = providerId;
    }

    @Override
    protected String url() {
        return "/customer-rewards/add-profile";
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("customer_no", customerNo);
        params.put("external_id", externalId);
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("provider_id", providerId);
        return params;
    }

    @Override
    public void success(String response) {
        // The response body is not used.
        NetworkEvents.addCustomerRewardSuccess.fire(null);
    }

    /**
     * failureWithApiCode is not overridden here, so API-coded errors still follow whatever the
     * base class does.
     */
    @Override
    public void failure(int code, String message) {
        NetworkEvents.addCustomerRewardFailure.fire(message);
    }

    /**
     * Fixed at construction; params() reads them afresh each time it is called.
     */
    private final int customerNo;
    private final String externalId;
    private final String firstName;
    private final String lastName;
    private final int providerId;
}
