/*
 * POSTs a ride to /saved-rides: the id, the ride as a pre-serialized string, and an optional
 * customer id. Success fires a payload-free event.
 */
package com.dradavex.networking.savedrides;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BasePostRequest;

import java.util.HashMap;

public class SaveRide extends BasePostRequest {
    private final int id;
    private final String rideData;
    private final Integer customerId;

    public SaveRide(int id, String rideData, Integer customerId) {
        this.id = id;
        this.rideData = rideData;
        this.customerId = customerId;
    }

    @Override protected String url() {
        return "/saved-rides";
    }

    @Override protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", this.id);
        params.put("ride", this.rideData);
        // Sent only for a non-null customer id. The body key here is cust_id, while GetSavedRides
        // filters with custId.
        if (this.customerId != null)
            params.put("cust_id", this.customerId);
        return params;
    }

    @Override public void success(String response) {
        NetworkEvents.saveRideSuccess.fire(null);
    }
}
