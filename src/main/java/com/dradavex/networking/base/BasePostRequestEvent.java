package com.dradavex.networking.base;

import java.util.HashMap;

/**
 * A report download: POSTs {"export_format": getExportFormat()}. Subclasses read the answer as
 * bytes in onResponse.
 */
public abstract class BasePostRequestEvent extends BasePostRequest {

    protected abstract String getExportFormat();

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("export_format", getExportFormat());
        return params;
    }
}
