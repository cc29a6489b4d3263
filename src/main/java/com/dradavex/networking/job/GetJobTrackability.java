/*
 * Asks whether a job can be tracked and fires true unless the body is exactly the JSON string
 * "NON_TRACKABLE".
 */
package com.dradavex.networking.job;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseGetRequest;

public class GetJobTrackability extends BaseGetRequest {

    private int jobId;

    public GetJobTrackability(int jobId) {
        this.jobId = jobId;
    }

    @Override
    protected String url() {
        return "/job/trackability?jobId=" + this.jobId;
    }

    @Override
    public void success(String responseText) {
    	// The raw text is compared with the quotes included, so "\"NON_TRACKABLE\"" gives false,
    	// while any other text, even the same value with surrounding whitespace, gives true.
    	boolean nonTrackable = responseText.equals("\"NON_TRACKABLE\"");
        NetworkEvents.getJobTrackabilitySuccess.fire(!nonTrackable);
    }
}
