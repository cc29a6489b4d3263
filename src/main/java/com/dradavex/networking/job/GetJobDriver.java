/*
 * Fetches the driver assigned to a job and fires the parsed DriverDetails; on failure it fires the
 * raw response body rather than the job id, so listeners get the server's text.
 */
package com.dradavex.networking.job;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.DriverDetails;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

public class GetJobDriver extends BaseGetRequest {

    private int jobId;

    public GetJobDriver(int jobId) {
        this.jobId = jobId;
    }

    @Override
    protected String url() {
        // Job id 7 gives "/job/driver/7".
        return "/job/driver/" + this.jobId;
    }

    @Override
    public void success(String responseText) {
        DriverDetails driver = new DriverDetails(JsonService.parseJsonObject(responseText));
        NetworkEvents.getJobDriverSuccess.fire(driver);
    }

    @Override
    public void failure(int statusCode, String responseText) {
        NetworkEvents.getJobDriverFailure.fire(responseText);
    }
}
