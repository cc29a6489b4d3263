/*
 * Creates a tagged address with a POST to the profile's tags collection, sending the tag with the
 * location's fields under snake_case keys, and fires tagAddressSuccess with no payload.
 */
package com.dradavex.networking.favorites;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.networking.base.BasePostRequest;

import java.util.HashMap;

public class TagAddress extends BasePostRequest {

    public TagAddress(Location location, String tag, String profileId) {
        this.location = location;
        this.tag = tag;
        this.profileId = profileId;
    }

    @Override
    protected String url() {
        // The tag goes only in the body here; PutTagAddress, which targets one existing tag, adds
        // the encoded tag as a further path segment.
        return "/locations/" + profileId + "/tags";
    }

    @Override
    protected HashMap<String, Object> params() {
        // Values are put exactly as read from Location with no null filtering, so absent fields
        // become null entries rather than being left out.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", location.locationType);
        params.put("tag", tag);
        params.put("street_name", location.streetName);
        params.put("street_no", location.streetNo);
        params.put("city", location.city);
        params.put("state", location.state);
        params.put("country", location.country);
        params.put("zip", location.zip);
        params.put("iata", location.iata);
        params.put("latitude", location.latitude);
        params.put("longitude", location.longitude);
        params.put("instructions", location.instructions);
        return params;
    }

    @Override
    public void success(String response) {
        NetworkEvents.tagAddressSuccess.fire(null);
    }

    private final Location location;
    private final String tag;
    private final String profileId;
}
