/*
 * Asks whether the driver of a job can be rated, sending the job id as a query parameter, and
 * fires the parsed boolean.
 */
package com.dradavex.networking.driver;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseGetRequest;

public class CanRateDriver extends BaseGetRequest {

    private int jobId;

    public CanRateDriver(int jobId) {
        this.jobId = jobId;
    }

    @Override
    protected String url() {
        return "/driver/ratings/can_rate?jobId=" + jobId;
    }

    @Override
    public void success(String response) {
        // parseBoolean ignores letter case but not spaces, so " true" gives false.
        boolean canRate = Boolean.parseBoolean(response);
        NetworkEvents.canRateDriverSuccess.fire(canRate);
    }
}
