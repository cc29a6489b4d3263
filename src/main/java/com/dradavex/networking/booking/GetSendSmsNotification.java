package com.dradavex.networking.booking;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;
import com.dradavex.util.RideFetcher;

/**
 * Asks whether a job sends SMS notifications. The answer is paired with the job id, in RideFetcher's
 * own holder, so the fetcher can match it to its job.
 */
public class GetSendSmsNotification extends BaseGetRequest {

    private final int jobId;

    public GetSendSmsNotification(int jobId) {
        this.jobId = jobId;
    }

    @Override
    protected String url() {
        return "/job/" + jobId + "/send_sms_notification";
    }

    @Override
    public void success(String response) {
        RideFetcher.MiscFetchedData data = new RideFetcher.MiscFetchedData();
        data.jobId = jobId;
        data.sendSmsNotification = JsonService.asBoolean(JsonService.getProperty(JsonService.parseJsonObject(response), "send_sms_notification"), false);
        NetworkEvents.getSendSmsNotificationSuccess.fire(data);
    }
}
