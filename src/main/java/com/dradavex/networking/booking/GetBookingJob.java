/*
 * Fetches one job by its numeric id in the path and fires getBookingJobSuccess with the answer
 * parsed as a BookingResponse. This class adds no query parameters.
 */
package com.dradavex.networking.booking;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.BookingResponse;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

public class GetBookingJob extends BaseGetRequest {

    private final int jobId;

    public GetBookingJob(int jobId) {
        this.jobId = jobId;
    }

    @Override
    protected String url() {
        return "/booking/job/" + jobId;
    }

    @Override
    public void success(String response) {
        NetworkEvents.getBookingJobSuccess.fire(new BookingResponse(JsonService.parseJsonObject(response)));
    }
}
