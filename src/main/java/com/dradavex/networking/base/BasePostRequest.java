package com.dradavex.networking.base;

import com.dradavex.services.JsonService;

import java.util.HashMap;

import okhttp3.Request;

/**
 * A POST whose params() are the JSON body ("{}" when empty) and whose urlParams() go in the query
 * string.
 */
public abstract class BasePostRequest extends BaseRequest {

    protected HashMap<String, Object> urlParams() {
        return new HashMap<>();
    }

    @Override
    protected void doExecute(Request.Builder builder) {
        send(builder, "POST", urlParams(), JsonService.fromMap(params()));
    }
}
