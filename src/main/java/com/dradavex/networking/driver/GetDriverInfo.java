/*
 * Fetches driver details for a job id and fires a DriverInfo built from the JSON object reply.
 * Both failure hooks are overridden with empty bodies, so an HTTP or API error ends the request
 * with no event and without the base class handling.
 */
package com.dradavex.networking.driver;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.DriverInfo;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

public class GetDriverInfo extends BaseGetRequest {

    private int jobId;

    public GetDriverInfo(int jobId) {
        this.jobId = jobId;
    }

    @Override
    protected String url() {
        return "/driver/info/" + jobId;
    }

    @Override
    public void success(String response) {
        DriverInfo assembledDriverInfo = new DriverInfo(JsonService.parseJsonObject(response));
        NetworkEvents.getDriverInfoSuccess.fire(assembledDriverInfo);
    }

    @Override
    public void failure(int httpCode, String message) {
        // Failures are ignored.
    }

    @Override
    public void failureWithApiCode(int code, String message) {
        // API failures are ignored as well.
    }
}
