/*
 * Fetches the edit time frame of a job and fires it together with this request's job id in a
 * JobIdEditTimePair; no failure override is declared here.
 */
package com.dradavex.networking.job;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.EditTimeFrameResponse;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

public class GetJobEditTime extends BaseGetRequest {

    public final int jobId;

    public GetJobEditTime(int jobId) {
        this.jobId = jobId;
    }

    @Override
    protected String url() {
        return "/job/" + this.jobId + "/edit_time";
    }

    @Override
    public void success(String responseText) {
        // Pairing the parsed frame with jobId lets a listener that handles several jobs match each
        // frame to its job.
        JobIdEditTimePair jobIdEditTime = new JobIdEditTimePair();
        jobIdEditTime.jobId = this.jobId;
        jobIdEditTime.editTimeFrame = new EditTimeFrameResponse(JsonService.parseJsonObject(responseText));
        NetworkEvents.getJobEditTimeSuccess.fire(jobIdEditTime);
    }

    /**
     * Mutable holder whose two fields are both set in success before it is fired.
     */
    public static class JobIdEditTimePair {
         public int jobId;
         public EditTimeFrameResponse editTimeFrame;
    }
}
