/*
 * Asks the server to email a rides report for one job. The recipient addresses travel as one
 * comma-joined URL parameter, and the job id goes in the body as a one-element int array under
 * data. Success fires a payload-free event.
 */
package com.dradavex.networking.reports;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BasePostRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class PostRidesReportSendEmail extends BasePostRequest {
    private final int jobId;
    private final String[] emails;

    public PostRidesReportSendEmail(int jobId, ArrayList<String> emails) {
        this(jobId, emails.toArray(new String[emails.size()]));
    }
    public PostRidesReportSendEmail(int jobId, String[] emails) {
        this.jobId = jobId;
        this.emails = emails;
    }

    @Override
    protected String url() {
        return "/reports/rides-report-send-email";
    }

    @Override
    protected HashMap<String, Object> urlParams() {
        HashMap<String, Object> params = new HashMap<>();
        // The join turns an array such as {" a ", "b"} into "a,b".
        params.put("emails",  flatMapJoin(emails));
        return params;
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("data", new int[] {this.jobId});
        return params;
    }

    /**
     * A null or empty array gives an empty string. A single element is returned as is, without
     * trimming. With more elements, each is trimmed and followed by a comma, and then the final
     * comma is removed.
     */
    private static String flatMapJoin(String[] strs) {
        if (strs == null || strs.length == 0) return "";
        if (strs.length == 1) return strs[0];

        StringBuilder sb = new StringBuilder();
        for (String str : strs) {
            sb.append(str.trim() + ",");
        }

        // At least two items were appended by this point, so the buffer ends in a comma that can
        // be dropped.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    @Override
    public void success(String response) { NetworkEvents.postRidesReportSendEmailSuccess.fire(null); }
}
