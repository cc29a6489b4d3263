/*
 * Carries whether an edit is allowed. The two flags fall back to false, the cutoff time is kept as
 * raw text with "" as fallback, and the minutes-before-pickup window falls back to 0.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class EditTimeFrameResponse {
    public boolean editAllowed;
    public String editAllowedUntilTime;
    public int editBeforePickupInMinutes;
    public boolean editEventJobAllowed;

    public EditTimeFrameResponse(JsonObject value) {

        editAllowed = JsonService.asBoolean(JsonService.getProperty(value, "edit_allowed"), false );
        editAllowedUntilTime = JsonService.asString(JsonService.getProperty(value, "edit_allowed_until_time"), "");
        editBeforePickupInMinutes = JsonService.asInt(JsonService.getProperty(value, "edit_before_pickup_in_minutes"), 0);
        editEventJobAllowed = JsonService.asBoolean(JsonService.getProperty(value, "edit_event_job_allowed"), false);
    }
}
