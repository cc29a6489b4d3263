/*
 * Sends a job search whose page and size go through urlParams, while the filter fields are copied
 * into params under snake_case keys. Optional fields are skipped when null, but the two dates are
 * always sent. Success fires the parsed JobSearchFilterResponse; failure fires null on the failure
 * event, with no status or body. HasInProgressRides subclasses it with its own filter and
 * handlers.
 */
package com.dradavex.networking.job;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.jobsearch.JobSearchFilterRequest;
import com.dradavex.model.jobsearch.JobSearchFilterResponse;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class JobSearch extends BasePostRequest {

	/**
	 * Held by reference and read only when params() runs, so changes made to it after construction
	 * and before that call end up in the request.
	 */
	private final JobSearchFilterRequest jobSearchFilterRequest;
	private final int page;
	private final int pageSize;
	
	public JobSearch(JobSearchFilterRequest jobSearchFilterRequest, int page, int pageSize) {
		this.jobSearchFilterRequest = jobSearchFilterRequest;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
    protected HashMap<String, Object> urlParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // For page 0 and pageSize 20 the map holds page=0 and size=20, as HasInProgressRides uses.
        params.put("page", this.page);
        params.put("size", this.pageSize);
        return params;
    }

	@Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Each optional field is put only when non-null, so the map never holds null under these
        // keys.
        if (jobSearchFilterRequest.accountId != null)
            params.put("account_id", jobSearchFilterRequest.accountId);
        if (jobSearchFilterRequest.criteria != null)
            params.put("criteria", jobSearchFilterRequest.criteria.asString());
        if (jobSearchFilterRequest.customerId != null)
            params.put("customer_id", jobSearchFilterRequest.customerId);
        if (jobSearchFilterRequest.excludeCompletedRides != null)
            params.put("exclude_completed_rides", jobSearchFilterRequest.excludeCompletedRides);
        if (jobSearchFilterRequest.excludeCanceledRides != null)
            params.put("exclude_canceled_rides", jobSearchFilterRequest.excludeCanceledRides);
        if (jobSearchFilterRequest.excludeInProgressRides != null)
            params.put("exclude_in_progress_rides", jobSearchFilterRequest.excludeInProgressRides);
        if (jobSearchFilterRequest.newCodeVersion != null)
            params.put("new_code_version", jobSearchFilterRequest.newCodeVersion);
        
        // fromDate and toDate must be non-null: formatDate hands them straight to
        // SimpleDateFormat.format, which throws on null.
        params.put("from_date", formatDate(jobSearchFilterRequest.fromDate));
        params.put("to_date", formatDate(jobSearchFilterRequest.toDate));

        // An empty keyword is treated like a missing one and left out.
        if (jobSearchFilterRequest.keyword != null && !jobSearchFilterRequest.keyword.isEmpty())
            params.put("keyword", jobSearchFilterRequest.keyword);
        if (jobSearchFilterRequest.order != null)
            params.put("order", jobSearchFilterRequest.order.asString());
        
        return params;
    }

    /**
     * Gives GMT time with milliseconds and a literal Z, e.g. 09:30:15.250 GMT becomes
     * "…T09:30:15.250Z"; a new formatter per call avoids sharing a SimpleDateFormat, which is not
     * thread-safe.
     */
    private static String formatDate(Date date) {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    	// Without this the default zone would be used, and the literal Z would then label local
    	// time as GMT.
    	dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
    	return dateFormatGmt.format(date);
    }

    @Override
    protected String url() {
        return "/job/search";
    }

    @Override
    public void success(String responseText) {
        JobSearchFilterResponse response = new JobSearchFilterResponse(JsonService.parseJsonObject(responseText));
        NetworkEvents.jobSearchSuccess.fire(response);
    }

    @Override
    public void failure(int statusCode, String responseText) {
        NetworkEvents.jobSearchFailure.fire(null);
    }
}
