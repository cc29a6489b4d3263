package com.dradavex.networking.driver;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BasePostRequest;

public class SetPreferredDriver extends BasePostRequest {

    private String driverId;

    public SetPreferredDriver(String driverId) {
        this.driverId = driverId;
    }

    @Override
    protected String url() {
        return "/driver/preferred/" + driverId;
    }

    @Override
    public void success(String response) {
        // The event has no payload. The request body comes from the base class, because params()
        // is not overridden.
        NetworkEvents.setPreferredDriverSuccess.fire(null);
    }
}
