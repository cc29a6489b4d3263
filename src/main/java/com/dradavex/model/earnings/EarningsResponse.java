/*
 * Reads the code and url strings from a JSON response, each falling back to empty text when its
 * key gives no value.
 */
package com.dradavex.model.earnings;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class EarningsResponse {

    public String code;
    public String url;

    public EarningsResponse(JsonObject response) {
        code = JsonService.asString(JsonService.getProperty(response, "code"), "");
        url = JsonService.asString(JsonService.getProperty(response, "url"), "");
    }
}
