/*
 * Fetches the recent locations of a profile from a top-level JSON array and fires them as a list
 * in array order; failure() has an empty body, so no event is fired for a failed request.
 */
package com.dradavex.networking.location;

import com.google.gson.JsonArray;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetRecentLocations extends BaseGetRequest {

    private String profileId;
    private final double latitude;
    private final double longitude;

    public GetRecentLocations(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The coordinates are final, so this constructor must still assign them and uses 0.
     */
    public GetRecentLocations(String profileId) {
        this.profileId = profileId;
        this.latitude = 0d;
        this.longitude = 0d;
    }

    @Override
    protected String url() {
        // Profile "p1" gives "/locations/p1".
        return "/locations/" + this.profileId;
    }

    @Override
    public void success(String responseText) {
        // The body is read as a top-level array; when asJsonArray gives null, the list stays empty
        // and is still fired.
        JsonArray responseJson = JsonService.asJsonArray(JsonService.parseJson(responseText));
        ArrayList<Location> locations = new ArrayList<Location>();
        if (responseJson != null && responseJson.size() > 0) {
            for (int i = 0; i < responseJson.size(); i++) {
                // Every element becomes a Location, with no filtering, unlike the tagged locations
                // request.
                Location location =
                		new Location(JsonService.asJsonObject(responseJson.get(i)));
                locations.add(location);
            }
        }
        NetworkEvents.getRecentLocationsSuccess.fire(locations);
    }

    @Override
    public void failure(int statusCode, String responseText) {

    }

}
