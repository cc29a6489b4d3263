/*
 * Requests an event's manifest report with a POST whose URL ends in the event id, e.g. id 42 gives
 * /reports/event-manifest/42. A successful response's whole body is read as bytes and handed to
 * success, which subclasses override; unsuccessful responses go to the parent's onResponse.
 */
package com.dradavex.networking.reports;

import com.dradavex.networking.base.BasePostRequestEvent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BaseEventDetailsReport extends BasePostRequestEvent {
    private int eventId;

    public BaseEventDetailsReport(int eventId) {
        this.eventId = eventId;
    }

    @Override
    protected String url() {
        return "/reports/event-manifest/" + eventId;
    }

    protected abstract String getExportFormat();

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            success(response.body().bytes());
        }
        else {
           super.onResponse(call, response);
        }
    }

    protected void success(byte[] data) { }
}
