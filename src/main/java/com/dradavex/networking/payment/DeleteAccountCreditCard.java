/*
 * Sends a DELETE for one account credit card, identified by the id at the end of the path, and
 * publishes deleteAccountCreditCardSuccess with a null payload on success.
 */
package com.dradavex.networking.payment;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseDeleteRequest;

public class DeleteAccountCreditCard extends BaseDeleteRequest {
    private String creditCardId;

    public DeleteAccountCreditCard(String creditCardId) {
        this.creditCardId = creditCardId;
    }

    @Override
    protected String url() {
        return "/account/fop/delete/cc/" + creditCardId;
    }

    @Override
    public void success(String responseString) {
        NetworkEvents.deleteAccountCreditCardSuccess.fire(null);
    }
}
