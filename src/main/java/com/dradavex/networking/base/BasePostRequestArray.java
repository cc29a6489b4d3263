package com.dradavex.networking.base;

import okhttp3.Request;

/**
 * A POST whose body is the JSON array string from paramsArray() instead of a map.
 */
public abstract class BasePostRequestArray extends BasePostRequest {

    protected abstract String paramsArray();

    @Override
    protected void doExecute(Request.Builder builder) {
        send(builder, "POST", urlParams(), paramsArray());
    }
}
