package com.dradavex.networking.booking;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.BookingLinked;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

/**
 * Fetches the ids of the jobs linked with one job (e.g. a return ride), as {"data": [ids]}.
 */
public class GetBookingJobLinked extends BaseGetRequest {

    private final int jobId;

    public GetBookingJobLinked(int jobId) {
        this.jobId = jobId;
    }

    @Override
    protected String url() {
        return "/booking/job/" + jobId + "/linked";
    }

    @Override
    public void success(String response) {
        NetworkEvents.getBookingJobLinkedSuccess.fire(new BookingLinked(jobId, JsonService.parseJsonObject(response)));
    }
}
