/*
 * Requests suggested locations for the website: a coordinate, an optional profile and a query,
 * with the reply parsed into a SuggestedLocationsWebsiteResponse and fired on its own event. It
 * builds its params itself rather than extending GetSuggestedLocations.
 */
package com.dradavex.networking.location;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.SuggestedLocationsWebsiteResponse;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

public class GetSuggestedLocationsWebsite extends BaseGetRequest {

    private final double lat;
    private final double lng;
    /**
     * Boxed so that null can mean no profile.
     */
    private final Integer profileId;
    private final String query;

    public GetSuggestedLocationsWebsite(double lat, double lng, Integer profileId, String query) {
        this.lat = lat;
        this.lng = lng;
        this.profileId = profileId;
        this.query = query;
    }

    @Override
    protected String url() {
        return "/website/locations/suggest";
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("lat", this.lat);
        params.put("lng", this.lng);
        // A null profileId leaves the key out, while query below is put even when null, so the map
        // can hold a null value under query.
        if (this.profileId != null) {
            params.put("profileId", this.profileId);
        }
        params.put("query", query);
        return params;
    }

    @Override
    public void success(String responseText) {

        SuggestedLocationsWebsiteResponse response = new SuggestedLocationsWebsiteResponse(JsonService.parseJsonObject(responseText));

        NetworkEvents.getSuggestedLocationsWebsiteSuccess.fire(response);
    }

}
