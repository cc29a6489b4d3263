/*
 * Sends a DELETE that removes one driver, named by a string id in the path, from the preferred
 * list; success ignores the body and fires deletePreferredDriverSuccess with no payload.
 */
package com.dradavex.networking.driver;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseDeleteRequest;

public class DeletePreferredDriver extends BaseDeleteRequest {

    private String driverId;

    public DeletePreferredDriver(String driverId) {
        this.driverId = driverId;
    }

    @Override
    protected String url() {
        return "/driver/preferred/" + driverId;
    }

    @Override
    public void success(String response) {
        NetworkEvents.deletePreferredDriverSuccess.fire(null);
    }
}
