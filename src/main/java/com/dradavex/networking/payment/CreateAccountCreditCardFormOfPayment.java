/*
 * Posts an AccountFop to a path built from a profile id and account code, and publishes the parsed
 * reply as a new AccountFop on createAccountCreditCardFormOfPaymentSuccess. The three-argument
 * constructor sets the profileId and accountCode that url reads.
 */
package com.dradavex.networking.payment;

import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.AccountFop;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

public class CreateAccountCreditCardFormOfPayment extends BasePostRequest {
    private String accountId;
    private AccountFop accountFop;
    private String profileId;
    private String accountCode;

    public CreateAccountCreditCardFormOfPayment(String accountId, AccountFop accountFop) {
        this.accountId = accountId;
        this.accountFop = accountFop;
    }

    public CreateAccountCreditCardFormOfPayment(String profileId, String accountCode, AccountFop accountFop) {
        this.profileId = profileId;
        this.accountCode = accountCode;
        this.accountFop = accountFop;
    }

    @Override
    protected String url() {
        // Example: profileId P7 and accountCode AC2 give /payment-methods/P7/credit-card/AC2.
        return "/payment-methods/"+profileId+"/credit-card/"+accountCode;
    }

    @Override
    protected HashMap<String, Object> params() {
        // The body is the form of payment round-tripped through JSON into a map.
        return JsonService.toMap(JsonService.parseJson(JsonService.toJson(accountFop)));
    }

    @Override
    public void success(String responseString) {
        JsonObject jsonObject = JsonService.parseJsonObject(responseString);
        // Listeners get the server's version, not the submitted object.
        AccountFop accountFop = new AccountFop(jsonObject);

        NetworkEvents.createAccountCreditCardFormOfPaymentSuccess.fire(accountFop);
    }
}
