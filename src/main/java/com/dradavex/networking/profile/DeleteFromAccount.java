/*
 * Sends a DELETE for one customer under an account, with both ids in the path. On success it fires
 * the account id so listeners know which account changed, and the reply body is ignored.
 */
package com.dradavex.networking.profile;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseDeleteRequest;

public class DeleteFromAccount extends BaseDeleteRequest {

    private final String accountId;
    private final int customerId;

    public DeleteFromAccount(String accountId, int customerId) {
        this.accountId = accountId;
        this.customerId = customerId;
    }

    @Override
    protected String url() {
        // For account "A1" and customer 42 the path is "/passengers/A1/42".
        return "/passengers/" + accountId + "/" + customerId;
    }

    @Override
    public void success(String responseBody) {
        NetworkEvents.deleteFromAccountSuccess.fire(accountId);
    }
}
