/*
 * Adds an optional query to the suggested-locations request and reports the parsed reply on a
 * separate event, so its listeners are kept apart from those of the plain suggestion request.
 */
package com.dradavex.networking.location;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.SuggestedLocationsResponse;
import com.dradavex.services.JsonService;

import java.util.HashMap;

public class GetSuggestedLocationsWithQuery extends GetSuggestedLocations {

    private final String query;

    public GetSuggestedLocationsWithQuery(double latitude, double longitude, Integer customerId, String query) {
        super(latitude, longitude, customerId);
        this.query = query;
    }

    @Override
    protected HashMap<String, Object> params() {
        // Starts from the parent's map, which already holds lat, lng and any customerId, then adds
        // query only when non-null; with a null query the params equal the parent's.
        HashMap<String, Object> params = super.params();
        if (query != null) {
            params.put("query", query);
        }
        return params;
    }

    @Override
    public void success(String responseText) {

        SuggestedLocationsResponse response = new SuggestedLocationsResponse(JsonService.parseJsonObject(responseText));

        NetworkEvents.getSuggestedLocationsWithQuerySuccess.fire(response);
    }
}
