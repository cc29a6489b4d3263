/*
 * Reads the status of a job, turns the "status" string of the JSON body into a RideNowJobStatus
 * and fires it paired with the job id; failures fire the raw response body instead.
 */
package com.dradavex.networking.job;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.RideNowJobStatus;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

public class GetJobStatus extends BaseGetRequest {

    private final int jobId;

    public GetJobStatus(int jobId) {
        this.jobId = jobId;
    }

    @Override
    protected String url() {
        return "/job/status/" + this.jobId;
    }

    @Override
    public void success(String responseText) {
    	// asString is given "" as its fallback value, so fromString receives a string rather than
    	// the raw JSON element.
    	String status = JsonService.asString(JsonService.getProperty(JsonService.parseJsonObject(responseText), "status"), "");
    	
        GetJobStatusResponse response = new GetJobStatusResponse(this.jobId, RideNowJobStatus.fromString(status));

        NetworkEvents.getJobStatusSuccess.fire(response);
    }

    /**
     * Carries the job id next to the status so listeners can match it to the request; being a
     * non-static inner class, each instance also holds a reference to the GetJobStatus that
     * created it.
     */
    public class GetJobStatusResponse {
    	public int jobId;
    	public RideNowJobStatus status;

		public GetJobStatusResponse(int jobId, RideNowJobStatus fromString) {
			this.jobId = jobId;
			this.status = fromString;
		}
    }

    @Override
    public void failure(int statusCode, String responseText) {
        NetworkEvents.getJobStatusFailure.fire(responseText);
    }
}
