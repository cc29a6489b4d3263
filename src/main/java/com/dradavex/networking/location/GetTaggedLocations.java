/*
 * Fetches the tagged locations of a profile from a top-level JSON array and fires only those with
 * a non-empty city and state, keeping array order; failure() has an empty body, so no event is
 * fired for a failed request.
 */
package com.dradavex.networking.location;

import com.google.gson.JsonArray;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetTaggedLocations extends BaseGetRequest {

    private String profileId;

    public GetTaggedLocations(String profileId) {
        this.profileId = profileId;
    }

    @Override
    protected String url() {
        // Profile "p1" gives "/locations/tags/p1".
        return "/locations/tags/" + this.profileId;
    }

    @Override
    public void success(String responseText) {
        JsonArray responseJson = JsonService.asJsonArray(JsonService.parseJson(responseText));
        ArrayList<Location> locations = new ArrayList<Location>();
        // A missing or non-array body leaves the list empty, so listeners always get a list.
        if (responseJson != null && responseJson.size() > 0) {
            for (int i = 0; i < responseJson.size(); i++) {
            	Location location = new Location(JsonService.asJsonObject(responseJson.get(i)));

                // Only keep locations that have both a city and a state
                if (location.city != null && !location.city.equalsIgnoreCase("") &&
                	location.state != null && !location.state.equalsIgnoreCase("")) {

                    // equalsIgnoreCase("") matches only the empty string, so a whitespace-only
                    // city or state still passes and the location is added.
                    locations.add(location);

                }
            }
        }

        NetworkEvents.getTaggedLocationsSuccess.fire(locations);
    }

    @Override
    public void failure(int statusCode, String responseText) {

    }

}
