/*
 * Fetches a customer's invite codes by numeric id, wraps the JSON object reply in an
 * EarningsResponse and fires it on getInviteCodesSuccess.
 */
package com.dradavex.networking.earnings;

import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.earnings.EarningsResponse;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

public class GetInviteCodes extends BaseGetRequest {

    public GetInviteCodes(int customerId) {
        this.customerId = customerId;
    }

    @Override
    protected String url() {
        return "/customercredit/invite/" + customerId;
    }

    @Override
    public void success(String response) {
        // The whole reply is read as one JSON object, not as an array like the rewards list
        // fetched by GetCustomerRewards.
        JsonObject inviteCodesJson = JsonService.parseJsonObject(response);
        EarningsResponse earningsResponse = new EarningsResponse(inviteCodesJson);

        NetworkEvents.getInviteCodesSuccess.fire(earningsResponse);
    }

    private final int customerId;
}
