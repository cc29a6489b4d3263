/*
 * Fetches the pricing of a job and fires it as a Receipt, the same model the cancellation fee
 * request fires; no failure override is declared here.
 */
package com.dradavex.networking.job;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Receipt;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

public class GetJobPricing extends BaseGetRequest {

    private final int jobId;

    public GetJobPricing(int jobId) {
        this.jobId = jobId;
    }

    @Override
    protected String url() {
        // The id comes after a "/pricing/job/" prefix, e.g. job 42 gives "/pricing/job/42".
        return "/pricing/job/" + this.jobId;
    }

    @Override
    public void success(String responseText) {
        Receipt response = new Receipt(JsonService.parseJsonObject(responseText));
        NetworkEvents.getJobPricingSuccess.fire(response);
    }
}
