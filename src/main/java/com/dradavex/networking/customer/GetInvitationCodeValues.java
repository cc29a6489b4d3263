/*
 * Fetches the invitation code values, which take no parameters, parses the JSON object reply into
 * an InvitationRewardValue and fires it on getInvitationCodeValuesSuccess.
 */
package com.dradavex.networking.customer;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.InvitationRewardValue;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

public class GetInvitationCodeValues extends BaseGetRequest {
    @Override
    protected String url() {
        return "/customercredit/invitation/codevalues";
    }

    @Override
    public void success(String response) {
        InvitationRewardValue accountCredit = new InvitationRewardValue(JsonService.parseJsonObject(response));
        NetworkEvents.getInvitationCodeValuesSuccess.fire(accountCredit);
    }
}
