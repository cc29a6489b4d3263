package com.dradavex.networking.booking;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseGetRequest;

import java.util.HashMap;

/**
 * Asks whether a ride can be had right now at the given point. The answer is a bare true/false.
 */
public class GetAsapAvailability extends BaseGetRequest {

    private final LatLng position;

    public GetAsapAvailability(LatLng position) {
        this.position = position;
    }

    @Override
    protected String url() {
        return "/booking/asap-availability";
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("latitude", position.latitude);
        params.put("longitude", position.longitude);
        return params;
    }

    @Override
    public void success(String response) {
        // Anything but "true" (any letter case) counts as not available.
        NetworkEvents.getAsapAvailabilitySuccess.fire(Boolean.parseBoolean(response));
    }
}
