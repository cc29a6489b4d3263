/*
 * Sends a DELETE for a credit card under an account and publishes
 * deleteAccountGlobalCreditCardSuccess with a null payload on success.
 */
package com.dradavex.networking.payment;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseDeleteRequest;

public class DeleteAccountGlobalCreditCard extends BaseDeleteRequest {
    private String accountId;
    private String creditCardId;

    public DeleteAccountGlobalCreditCard(String accountId, String creditCardId) {
        this.accountId = accountId;
        this.creditCardId = creditCardId;
    }

    @Override
    protected String url() {
        // Example: account A1 and card C9 give /account/fop/delete/gcc/A1/C9; the account id must
        // come first.
        return "/account/fop/delete/gcc/" + accountId + "/" + creditCardId;
    }

    @Override
    public void success(String responseString) {
        NetworkEvents.deleteAccountGlobalCreditCardSuccess.fire(null);
    }
}
