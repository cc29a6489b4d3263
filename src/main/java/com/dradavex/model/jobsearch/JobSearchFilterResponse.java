/*
 * Turns one paged search result JSON object into a list of JobSearchResponse items plus paging
 * counters.
 */
package com.dradavex.model.jobsearch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class JobSearchFilterResponse {
	public ArrayList<JobSearchResponse> data;
    public int pageNumber;
    public int pageSize;
    public int recordsOnPage;
    public int totalPages;
    public int totalRecords;

	public JobSearchFilterResponse(JsonObject json) {
		// The list is created before the lookup so it stays empty, never null, when the "data"
		// array lookup gives null.
		data = new ArrayList<JobSearchResponse>();
		JsonArray j = JsonService.asJsonArray(JsonService.getProperty(json, "data"));
		if (j != null) {
			for (JsonElement e : j) {
				data.add(new JobSearchResponse(JsonService.asJsonObject(e)));
			}
		}
		// Each counter is read from its snake_case key with 0 passed as the default.
		pageNumber = JsonService.asInt(JsonService.getProperty(json, "page_number"), 0);
		pageSize = JsonService.asInt(JsonService.getProperty(json,"page_size"), 0);
        recordsOnPage = JsonService.asInt(JsonService.getProperty(json, "records_on_page"), 0);
        totalPages = JsonService.asInt(JsonService.getProperty(json, "total_pages"), 0);
        totalRecords = JsonService.asInt(JsonService.getProperty(json, "total_records"), 0);
	}
}
