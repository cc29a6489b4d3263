/*
 * Looks up one ride by its reservation number and fires the parsed booking on success, or the
 * reservation number itself on failure, so listeners can tell which lookup failed.
 */
package com.dradavex.networking.job;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.BookingResponse;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

public class GetJobById extends BaseGetRequest {
	private final String resNo;

	public GetJobById(String resNo) {
		this.resNo = resNo;
	}

	@Override
	protected String url() {
		// The reservation number is appended to the path as given, e.g. "AB12" gives
		// "/rides/AB12".
		return "/rides/" + resNo;
	}

	@Override
	public void success(String responseText) {
		BookingResponse response = new BookingResponse(JsonService.parseJsonObject(responseText));
		NetworkEvents.getJobByIdSuccess.fire(response);
	}

	@Override
	public void failure(int statusCode, String responseText) {
		// The status code and response body are dropped; only resNo reaches listeners.
		NetworkEvents.getJobByIdFailure.fire(this.resNo);
	}
}
