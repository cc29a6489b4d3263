/*
 * Updates a tagged address with a PUT whose path carries the profile id and the tag, the tag
 * Base64-encoded so any text fits in one path segment. The body sends the location fields under
 * snake_case keys alongside the plain tag. Success fires putTagAddressSuccess with no payload.
 */
package com.dradavex.networking.favorites;

import android.net.Uri;
import android.util.Base64;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.networking.base.BasePutRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class PutTagAddress extends BasePutRequest {

    public PutTagAddress(Location location, String tag, String profileId) {
        this.location = location;
        this.tag = tag;
        this.profileId = profileId;
    }

    @Override
    protected String url() {
        // The empty array is what gets encoded if getBytes throws, giving an empty tag segment
        // instead of aborting url().
        byte[] data = new byte[0];
        try {
            data = tag.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP output has no newline but may hold '+', '/' or '='. These are percent-escaped
        // for the path: "Home" becomes "SG9tZQ%3D%3D".
        String encTag = Base64.encodeToString(data, Base64.NO_WRAP);
        return "/locations/" + profileId + "/tags/" + Uri.encode(encTag);
    }

    @Override
    protected HashMap<String, Object> params() {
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
        NetworkEvents.putTagAddressSuccess.fire(null);
    }

    private final Location location;
    private final String tag;
    private final String profileId;
}
