/*
 * Posts a driver rating built from a RateDriverRequest and fires rateDriverSuccess with no
 * payload. An API error code chooses between rateDriverFailure and the general apiFailure event,
 * and a later HTTP failure on the same instance is then not passed to the base class.
 */
package com.dradavex.networking.driver;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.RateDriverRequest;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

public class RateDriver extends BasePostRequest {

    /**
     * Set by failureWithApiCode and read by failure; once true it stays true for the rest of this
     * instance's life.
     */
    private boolean failureHandledWithApiCode;

    private RateDriverRequest rateDriverRequest;

    public RateDriver(RateDriverRequest rateDriverRequest) {
        this.rateDriverRequest = rateDriverRequest;
    }

    @Override
    protected String url() {
        return "/driver/ratings";
    }

    @Override
    protected HashMap<String, Object> params() {
        // Round-trips the request object through JSON, so the map keys are its serialized field
        // names rather than hand-written ones.
        return JsonService.toMap(JsonService.parseJson(JsonService.toJson(rateDriverRequest)));
    }

    @Override
    public void success(String response) {
        NetworkEvents.rateDriverSuccess.fire(null);
    }

    @Override
    public void failureWithApiCode(int code, String message) {
        failureHandledWithApiCode = true;
        if (code == JOB_ALREADY_RATED) {
            NetworkEvents.rateDriverFailure.fire(null);
        } else {
            NetworkEvents.apiFailure.fire(message);
        }
    }

    @Override
    public void failure(int code, String message) {
        if (!failureHandledWithApiCode) {
            super.failure(code, message);
        }
    }

    //----------------------------------------------------------------------------------------------
    //   P R I V A T E
    //----------------------------------------------------------------------------------------------

    private static final int JOB_ALREADY_RATED = 22001;
}
