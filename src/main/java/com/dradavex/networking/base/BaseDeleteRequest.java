package com.dradavex.networking.base;

import okhttp3.Request;

/**
 * A DELETE whose params() go in the query string, as for a GET.
 */
public abstract class BaseDeleteRequest extends BaseRequest {

    @Override
    protected void doExecute(Request.Builder builder) {
        send(builder, "DELETE", params(), null);
    }
}
