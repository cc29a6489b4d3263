/*
 * Posts an AccountFop to the gcc create path for one account, with the form of payment as the body
 * and month and year as separate URL parameters. On success the reply is parsed into a new
 * AccountFop and published on createAccountGlobalCreditCardFormOfPaymentSuccess.
 */
package com.dradavex.networking.payment;

import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.AccountFop;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

public class CreateAccountGlobalCreditCardFormOfPayment extends BasePostRequest {
    private String month;
    private String year;
    private String accountId;
    private AccountFop accountFop;

    public CreateAccountGlobalCreditCardFormOfPayment(String month, String year, String accountId, AccountFop fop) {
        this.month = month;
        this.year = year;
        this.accountId = accountId;
        this.accountFop = fop;
    }

    @Override
    protected String url() {
        // Example: accountId 42 gives /account/fop/create/gcc/42.
        return "/account/fop/create/gcc/" + accountId;
    }

    @Override
    protected HashMap<String, Object> params() {
        // The body is the form of payment serialized to JSON, parsed back and converted to a map.
        return JsonService.toMap(JsonService.parseJson(JsonService.toJson(accountFop)));
    }

    @Override
    protected HashMap<String, Object> urlParams() {
        // Month and year travel apart from the body, in the map urlParams returns; both keys are
        // put even when a value is null, since HashMap accepts null values.
        HashMap<String, Object> map = new HashMap<>();
        map.put("month", month);
        map.put("year", year);
        return map;
    }

    @Override
    public void success(String responseString) {
        JsonObject jsonObject = JsonService.parseJsonObject(responseString);
        // Built from the response, so listeners see what the server stored.
        AccountFop accountFop = new AccountFop(jsonObject);

        NetworkEvents.createAccountGlobalCreditCardFormOfPaymentSuccess.fire(accountFop);
    }
}
