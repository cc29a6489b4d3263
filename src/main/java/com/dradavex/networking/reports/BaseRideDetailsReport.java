package com.dradavex.networking.reports;

import android.os.Handler;
import android.os.Looper;

import com.dradavex.networking.base.BasePostRequestEvent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Posts for one ride's details report and passes the raw response bytes to success. Subclasses
 * choose the export format and what to fire.
 */
public abstract class BaseRideDetailsReport extends BasePostRequestEvent {
    private String jobId;

    public BaseRideDetailsReport(String jobId) {
        this.jobId = jobId;
    }

    @Override
    protected String url() {
        return "/reports/ride-details/" + getJobId();
    }

    protected String getJobId() {
        return jobId;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Only a successful response is read as bytes, and handed to success on the main thread,
        // where listeners show the print dialog. Any other status goes to the base handler
        // unchanged.
        if (response.isSuccessful()) {
            final byte[] data = response.body().bytes();
            new Handler(Looper.getMainLooper()).post(() -> success(data));
        }
        else {
            super.onResponse(call, response);
        }
    }

    protected void success(byte[] data) { }
}
