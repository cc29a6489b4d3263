/*
 * Requests suggested locations around a coordinate, optionally for one customer, and fires the
 * parsed SuggestedLocationsResponse. GetSuggestedLocationsWithQuery extends it, adding a query to
 * these params and firing its own event.
 */
package com.dradavex.networking.location;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.SuggestedLocationsResponse;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

public class GetSuggestedLocations extends BaseGetRequest {

    private final double latitude;
    private final double longitude;
    /**
     * Boxed so that null can mean no customer, in which case the key stays out of params.
     */
    private final Integer customerId;

    public GetSuggestedLocations(double latitude, double longitude, Integer customerId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.customerId = customerId;
    }

    @Override
    protected String url() {
        return "/locations/suggest";
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Coordinates go in under lat and lng, the keys the query subclass inherits through
        // super.params().
        params.put("lat", this.latitude);
        params.put("lng", this.longitude);
        if (this.customerId != null) {
            params.put("customerId", this.customerId);
        }
        return params;
    }

    @Override
    public void success(String responseText) {

        SuggestedLocationsResponse response = new SuggestedLocationsResponse(JsonService.parseJsonObject(responseText));

        NetworkEvents.getSuggestedLocationsSuccess.fire(response);
    }

}
