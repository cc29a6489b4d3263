/*
 * Fetches the passengers of one account with a GET whose path ends in the account code, turns each
 * object of the JSON array reply into a Passenger, and sends the list to listeners through
 * getPassengersSuccess.
 */
package com.dradavex.networking;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Passenger;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

/**
 * Fetches the passengers the user may book for under one account.
 */
public class GetPassengers extends BaseGetRequest {

    private final String accountCode;

    public GetPassengers(String accountCode) {
        this.accountCode = accountCode;
    }

    @Override
    protected String url() {
        // For example, account code ACME gives the path /passengers/ACME.
        return "/passengers/" + accountCode;
    }

    @Override
    public void success(String response) {
        ArrayList<Passenger> passengers = new ArrayList<>();
        JsonArray json = JsonService.asJsonArray(JsonService.parseJson(response));
        // With no array (null), the list stays empty and listeners still get the event.
        if (json != null) {
            for (int i = 0; i < json.size(); i++) {
                // Each element must be a JSON object, or the cast throws.
                passengers.add(new Passenger((JsonObject) json.get(i)));
            }
        }
        NetworkEvents.getPassengersSuccess.fire(passengers);
    }
}
