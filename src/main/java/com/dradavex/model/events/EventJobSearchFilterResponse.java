/*
 * Parses one page of event job search results: each element of the data array becomes an
 * EventJobSearchResponse, and the paging counters are read as ints defaulting to 0.
 */
package com.dradavex.model.events;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class EventJobSearchFilterResponse {

    public ArrayList<EventJobSearchResponse> data;
    public int pageNumber, pageSize, recordsOnPage, totalPages, totalRecords, allRecordsCount;

    public EventJobSearchFilterResponse(JsonObject response) {
        data = new ArrayList<>();
        JsonArray array = JsonService.asJsonArray(JsonService.getProperty(response, "data"));
        // When the array comes back null, data stays an empty list, never null.
        if (array != null) {
            for (JsonElement item : array) {
                data.add(new EventJobSearchResponse(JsonService.asJsonObject(item)));
            }
        }
        // A counter missing from the response reads as 0, so a totalPages of 0 cannot be told
        // apart from an absent field.
        pageNumber = JsonService.asInt(JsonService.getProperty(response, "page_number"), 0);
        pageSize = JsonService.asInt(JsonService.getProperty(response, "page_size"), 0);
        recordsOnPage = JsonService.asInt(JsonService.getProperty(response, "records_on_page"), 0);
        totalPages = JsonService.asInt(JsonService.getProperty(response, "total_pages"), 0);
        totalRecords = JsonService.asInt(JsonService.getProperty(response, "total_records"), 0);
        allRecordsCount = JsonService.asInt(JsonService.getProperty(response, "all_records_count"), 0);
    }
}
