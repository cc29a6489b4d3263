/*
 * Reads lead-time data for a vehicle type from JSON, keeping the current time as a raw string.
 */
package com.dradavex.model.booking;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class LeadTime implements Serializable {

    public String vehicleType;
    public String currentTime;
    public Integer leadTime;

    public LeadTime(JsonObject object) {
        this.vehicleType = JsonService.asString(JsonService.getProperty(object, "vehicle_type"), "");
        this.currentTime = JsonService.asString(JsonService.getProperty(object, "current_time"), "");
        // 0 is passed as the fallback when lead_time is absent.
        this.leadTime = JsonService.asInt(JsonService.getProperty(object, "lead_time"), 0);
    }

}
