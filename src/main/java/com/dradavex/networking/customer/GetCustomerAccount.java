/*
 * Fetches the accounts linked to one profile id, turns each element of the JSON array reply into
 * an Account and fires the list on getCustomerAccountSuccess. A reply that does not read as an
 * array fires nothing.
 */
package com.dradavex.networking.customer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Account;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetCustomerAccount extends BaseGetRequest {
    public String profileId;

    @Override
    protected String url() {
        return "/profile/accounts/" + profileId;
    }

    /**
     * A null profileId is stored as an empty string, so url() then gives "/profile/accounts/" with
     * an empty last segment instead of the text "null".
     */
    public GetCustomerAccount(String profileId) {
        if(profileId == null) {
            this.profileId = "";
        } else {
            this.profileId = profileId;
        }
    }

    @Override
    public void success(String response) {
        ArrayList<Account> accounts = new ArrayList<>();
        JsonElement object = JsonService.parseJson(response);
        JsonArray arr = JsonService.asJsonArray(object);
        if (arr == null) {
            return;
        }

        for (int i = 0; i < arr.size(); ++i) {
            JsonObject obj = (JsonObject) arr.get(i);
            accounts.add(new Account(obj));
        }

        NetworkEvents.getCustomerAccountSuccess.fire(accounts);
    }
}
