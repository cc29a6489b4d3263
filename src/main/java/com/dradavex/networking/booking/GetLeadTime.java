/*
 * Posts the pickup, profile id and account code to /booking/lead-time and fires getLeadTimeSuccess
 * with the answer parsed as a LeadTime. The three values are taken at construction and read only
 * when the body is built.
 */
package com.dradavex.networking.booking;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.model.booking.LeadTime;
import com.dradavex.model.booking.LeadTimeRequest;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

/**
 * Asks how many minutes ahead a ride from the pickup must be booked. No vehicle type is sent.
 */
public class GetLeadTime extends BasePostRequest {

    private final String profileId;
    private final Location pickup;
    private final String accountCode;

    public GetLeadTime(String profileId, Location pickup, String accountCode) {
        this.profileId = profileId;
        this.pickup = pickup;
        this.accountCode = accountCode;
    }

    @Override
    protected String url() {
        return "/booking/lead-time";
    }

    @Override
    protected HashMap<String, Object> params() {
        // The values are filled into a LeadTimeRequest and converted by JsonService.asMap, so the
        // body takes that model's shape rather than keys written in this class.
        LeadTimeRequest request = new LeadTimeRequest();
        request.profile_id = profileId;
        request.pickup = pickup;
        request.account_code = accountCode;
        return JsonService.asMap(request);
    }

    @Override
    public void success(String response) {
        NetworkEvents.getLeadTimeSuccess.fire(new LeadTime(JsonService.parseJsonObject(response)));
    }
}
