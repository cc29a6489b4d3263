/*
 * Fetches the cancellation fee for a job and fires it as a Receipt built from the JSON object
 * body; this class declares no failure override.
 */
package com.dradavex.networking.job;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Receipt;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

public class GetJobCancellationFee extends BaseGetRequest {

    private final int jobId;

    public GetJobCancellationFee(int jobId) {
        this.jobId = jobId;
    }

    @Override
    protected String url() {
        // Job id 42 gives the path "/job/42/cancellation_fee".
        return "/job/" + this.jobId + "/cancellation_fee";
    }

    @Override
    public void success(String responseText) {
        Receipt response = new Receipt(JsonService.parseJsonObject(responseText));
        NetworkEvents.getJobCancellationFeeSuccess.fire(response);
    }
}
