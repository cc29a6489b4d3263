/*
 * Parses one data item from a socket message into typed fields. Keys whose absence matters, such
 * as latitude, longitude, gps_status, driver_state, reservation_number and the dispatch and job
 * status keys, are checked with exists first and stay null when missing. The text fields for
 * driver id, car id, state descriptions and ASAP availability are always assigned, with an
 * empty-string fallback. The heading arrives as text and is turned into a Float by
 * getGpsDirection. hasLocationData tells callers whether a usable position came with the item.
 */
package com.dradavex.model.websocket.response;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dradavex.model.RideNowJobStatus;
import com.dradavex.services.JsonService;

import java.util.Date;

public class WebSocketData {

    /**
     * Heading in degrees taken from heading_degrees, or null when that key is empty or not a
     * number.
     */
    public Float direction;
    /**
     * Time this object was built on the device, not a time sent by the server; serverTime holds
     * the server's value.
     */
    public Date createdAt;

    public Double latitude;
    public Double longitude;
    public Integer gpsStatus;
    public Integer driverState;
    public String driverId;
    public String driverStateDescription;
    public String driverGroupStateDescription;
    public String carId;
    /**
     * Filled from the reservation_number key as a string; stays null when that key is absent.
     */
    public String jobId;
    public long serverTime;
    public Integer reservationNumber;
    public String dispatchStatus;
    public String dispatchStatusDescription;
    public RideNowJobStatus jobStatus;
    public String asapAvailability;
    public Double headingDegrees;

    public WebSocketData(JsonObject json) {
        // The guarded reads keep each Double null instead of 0.0 when the key is missing. This
        // stops a missing coordinate from being read as a real position at zero.
        if (JsonService.exists(JsonService.getProperty(json, "latitude"))) {
            this.latitude = JsonService.asDouble(JsonService.getProperty(json, "latitude"), 0.0D);
        }
        if (JsonService.exists(JsonService.getProperty(json, "longitude"))) {
            this.longitude = JsonService.asDouble(JsonService.getProperty(json, "longitude"), 0.0D);
        }
        this.driverId = JsonService.asString(JsonService.getProperty(json, "driver_id"), "");
        this.carId = JsonService.asString(JsonService.getProperty(json, "car_id"), "");
        if (JsonService.exists(JsonService.getProperty(json, "gps_status"))) {
            this.gpsStatus = JsonService.asInt(JsonService.getProperty(json, "gps_status"), 0);
        }
        this.serverTime = JsonService.asLong(JsonService.getProperty(json, "server_time"), 0);
        if (JsonService.exists(JsonService.getProperty(json, "reservation_number"))) {
            this.jobId = JsonService.asString(JsonService.getProperty(json, "reservation_number"), "");
        }
        if (JsonService.exists(JsonService.getProperty(json, "dispatch_status"))) {
            this.dispatchStatus = JsonService.asString(JsonService.getProperty(json, "dispatch_status"), "");
        }
        if (JsonService.exists(JsonService.getProperty(json, "dispatch_status_description"))) {
            this.dispatchStatusDescription = JsonService.asString(JsonService.getProperty(json, "dispatch_status_description"), "");
        }
        // The status text is converted by RideNowJobStatus.fromString; jobStatus stays null when
        // the key is absent.
        if (JsonService.exists(JsonService.getProperty(json, "job_status"))) {
            this.jobStatus = RideNowJobStatus.fromString(JsonService.asString(JsonService.getProperty(json, "job_status"), ""));
        }
        if (JsonService.exists(JsonService.getProperty(json, "driver_state"))) {
            this.driverState = JsonService.asInt(JsonService.getProperty(json, "driver_state"), 0);
        }
        this.driverStateDescription = JsonService.asString(JsonService.getProperty(json, "driver_state_description"), "");
        this.driverGroupStateDescription = JsonService.asString(JsonService.getProperty(json, "driver_group_state_description"), "");
        this.asapAvailability = JsonService.asString(JsonService.getProperty(json, "asap_availability"), "");

        this.direction = getGpsDirection(JsonService.asString(JsonService.getProperty(json, "heading_degrees"), ""));

        this.createdAt = new Date();
    }

    /**
     * True only when both coordinates were present; if either one is missing, the result is false.
     */
    public boolean hasLocationData() {
        return latitude != null && longitude != null;
    }

    /**
     * Null or empty text returns null, and "87.5" gives 87.5f. Text that is not a number throws
     * NumberFormatException, which is caught and also gives null.
     */
    private Float getGpsDirection(String heading) {
        if (TextUtils.isEmpty(heading)) {
            return null;
        }
        try {
            return Float.parseFloat(heading);
        }
        catch (NumberFormatException ignored) {
            return null;
        }
    }
}
