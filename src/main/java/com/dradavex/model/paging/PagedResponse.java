/*
 * Wraps one page of results of type T together with its paging numbers, which are either passed in
 * directly or read from a JSON object that may use either of two key spellings.
 */
package com.dradavex.model.paging;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class PagedResponse<T> {
    public T data;
    public int pageNumber;
    public int totalPages;
    public boolean last;
    public int pageSize;

    /**
     * pageSize stays 0 here, because no size is passed to this constructor.
     */
    public PagedResponse(T data, int pageNumber, int totalPages, boolean last) {
        this.data = data;
        this.pageNumber = pageNumber;
        this.totalPages = totalPages;
        this.last = last;
    }

    /**
     * Prefers page_number and page_size and falls back to number and size when those are absent;
     * for {"number": 2, "size": 20, "total_pages": 5} this gives pageNumber 2, pageSize 20 and
     * totalPages 5.
     */
    public PagedResponse(T data, JsonObject json) {
        this.data = data;
        if (JsonService.exists(JsonService.getProperty(json, "page_number"))) {
            this.pageNumber = JsonService.asInt(JsonService.getProperty(json, "page_number"), 0);
        } else {
            this.pageNumber = JsonService.asInt(JsonService.getProperty(json, "number"), 0);
        }
        if (JsonService.exists(JsonService.getProperty(json, "page_size"))) {
            this.pageSize = JsonService.asInt(JsonService.getProperty(json, "page_size"), 0);
        } else {
            this.pageSize = JsonService.asInt(JsonService.getProperty(json, "size"), 0);
        }
        this.totalPages = JsonService.asInt(JsonService.getProperty(json, "total_pages"), 0);
        this.last = JsonService.asBoolean(JsonService.getProperty(json, "last"), false);
    }
}
