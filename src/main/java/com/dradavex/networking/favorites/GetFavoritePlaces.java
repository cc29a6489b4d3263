/*
 * Fetches tagged favorite addresses, filtered by an optional account id and customer number, and
 * fires them as a list of AddressHistory, one per element of the JSON array reply.
 */
package com.dradavex.networking.favorites;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.AddressHistory;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;
import java.util.HashMap;

public class GetFavoritePlaces extends BaseGetRequest {

    public GetFavoritePlaces(String accountId, Integer customerId) {
        this.accountId = accountId;
        this.customerId = customerId;
    }

    @Override
    protected String url() {
        return "/customer/tag-address";
    }

    /**
     * Each filter is added only when non-null; with both null the map is empty.
     */
    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        if (accountId != null) {
            params.put("account", accountId);
        }
        if (customerId != null) {
            params.put("customerNo", customerId);
        }
        return params;
    }

    @Override
    public void success(String response) {
        JsonArray placesJson = JsonService.asJsonArray(JsonService.parseJson(response));
        ArrayList<AddressHistory> tagLocations = new ArrayList<>();
        // A reply that does not read as an array still fires, with an empty list.
        if (placesJson != null) {
            for (JsonElement places : placesJson) {
                tagLocations.add(new AddressHistory(JsonService.asJsonObject(places)));
            }
        }
        NetworkEvents.getFavoritePlacesSuccess.fire(tagLocations);
    }

    private final String accountId;
    private final Integer customerId;
}
