package com.dradavex.networking.base;

import com.dradavex.services.JsonService;

import java.util.HashMap;

import okhttp3.Request;

/**
 * A PUT with the same layout as a POST: params() are the JSON body, urlParams() the query string.
 */
public abstract class BasePutRequest extends BaseRequest {

    protected HashMap<String, Object> urlParams() {
        return new HashMap<>();
    }

    @Override
    protected void doExecute(Request.Builder builder) {
        send(builder, "PUT", urlParams(), JsonService.fromMap(params()));
    }
}
