/*
 * POSTs a reservation number and an email id to the ride receipt endpoint. Success fires a
 * payload-free event, and failures produce no event at all.
 */
package com.dradavex.networking.reports;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BasePostRequest;

import java.util.HashMap;

public class RideDetailsExcelReport extends BasePostRequest {

    /**
     * Set by the constructor and sent unchanged as body parameters under the same key names.
     */
    String email_id, reservation_number;

    public RideDetailsExcelReport(String email_id, String reservation_number) {
        this.email_id = email_id;
        this.reservation_number = reservation_number;
    }

    @Override
    protected String url() {
        return "/rides/receipt";
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("reservation_number", reservation_number);
        params.put("email_id", email_id);
        return params;
    }

    @Override
    public void success(String response) {
        NetworkEvents.rideDetailsExcelReportSuccess.fire(null);
    }

    /**
     * Empty override, so an error code or message reaches no listener.
     */
    @Override
    public void failure(int code, String error) {
    }

}
