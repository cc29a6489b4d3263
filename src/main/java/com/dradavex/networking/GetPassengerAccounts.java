/*
 * Loads the accounts tied to one customer id and announces them as PassengerAccount objects
 * through getPassengerAccountsSuccess.
 */
package com.dradavex.networking;

import com.google.gson.JsonArray;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.PassengerAccount;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetPassengerAccounts extends BaseGetRequest {
    private final int customerId;

    public GetPassengerAccounts(int thisCustomerId) {
        this.customerId = thisCustomerId;
    }

    @Override
    protected String url() {
        // Customer id 42 gives "/account/basic/42".
        return "/account/basic/" + this.customerId;
    }

    @Override
    public void success(String responseString) {
        ArrayList<PassengerAccount> passengerAccounts = new ArrayList<>();

        JsonArray jsonResponse = JsonService.asJsonArray(JsonService.parseJson(responseString));

        // A reply that is not an array returns without firing any event.
        if (jsonResponse == null) {
            return;
        }

        for (int i = 0; i < jsonResponse.size(); i++) {
            // Each element goes through asJsonObject rather than a direct cast before
            // PassengerAccount parses it.
            passengerAccounts.add(new PassengerAccount(JsonService.asJsonObject(jsonResponse.get(i))));
        }

        NetworkEvents.getPassengerAccountsSuccess.fire(passengerAccounts);
    }
}
