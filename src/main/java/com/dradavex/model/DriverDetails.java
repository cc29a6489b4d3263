package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;
import com.dradavex.util.DateUtils;

import java.util.Date;

public class DriverDetails {

    /*
    id - Id of the driver
car_id - Id of the car driver has
car_class - Represents the vehicle class
car_type - Represents the vehicle type
distance - Distance between the driver and pick up location
waiting_time - Waiting time the current driver has to wait for
job_id - Id of the job
roles - Driver role specifies whether the driver is:
PREFERRED
BLOCKED
A new Job Offer
An Active Job
name - Full name of the driver (first_name + last_name)
pref_car_class_id - Preferred car class of the driver
pref_car_type_id - Preferred car type of the driver
drop_off_time - Estimated drop off time for the driver (Updates once driver picks up the job)
direction - Driver direction towards the pick up location
speed - Driver’s current speed
  */

    public int id;
    public int jobId;
    public String carClass;
    public String carId;

    public int accuracy;
    public int waitingTime;
    public int status;

    public double latitude;
    public double longitude;
    public double speed;

    public String name;
    public Integer dropOffTime;

    public Double distance;
    public Double direction;

    public Date serverTime;

    public String roles;

    /**
     * Guarded keys are assigned only when present. When absent, carClass, name, dropOffTime,
     * direction, distance, serverTime and roles stay null, and waitingTime stays 0. For those
     * fields null means "not sent". id, carId, jobId, accuracy, speed and status are always
     * assigned, with 0 or "" as fallback.
     */
    public DriverDetails(JsonObject value) {

        id = JsonService.asInt(JsonService.getProperty(value, "id"), 0);
        carId = JsonService.asString(JsonService.getProperty(value, "car_id"), "");
        jobId = JsonService.asInt(JsonService.getProperty(value, "job_id"), 0);
        accuracy = JsonService.asInt(JsonService.getProperty(value, "accuracy"), 0);

        if (JsonService.exists(JsonService.getProperty(value, "car_class")))
            carClass = JsonService.asString(JsonService.getProperty(value, "car_class"), "");
        if (JsonService.exists(JsonService.getProperty(value, "name")))
            name = JsonService.asString(JsonService.getProperty(value, "name"), "");
        if (JsonService.exists(JsonService.getProperty(value, "waiting_time")))
            waitingTime = JsonService.asInt(JsonService.getProperty(value, "waiting_time"), 0);
        if (JsonService.exists(JsonService.getProperty(value, "drop_off_time")))
            dropOffTime = JsonService.asInt(JsonService.getProperty(value, "drop_off_time"), 0);
        // direction arrives as a string and is parsed to a number here.
        if (JsonService.exists(JsonService.getProperty(value, "direction")))
            direction = getGpsDirection(JsonService.asString(JsonService.getProperty(value, "direction"), ""));
        if (JsonService.exists(JsonService.getProperty(value, "distance")))
            distance = JsonService.asDouble(JsonService.getProperty(value, "distance"), 0);
        if (JsonService.exists(JsonService.getProperty(value, "server_time")))
            serverTime = DateUtils.parseFromServer(JsonService.asString(JsonService.getProperty(value, "server_time"), ""));
        if (JsonService.exists(JsonService.getProperty(value, "roles")))
            roles = JsonService.asString(JsonService.getProperty(value, "roles"), "");

        speed = JsonService.asDouble(JsonService.getProperty(value, "speed"),0);

        status = JsonService.asInt(JsonService.getProperty(value, "status"), 0);
    }

    /**
     * Returns 0 both for null and for unparsable text. A failed parse is therefore
     * indistinguishable from a real 0.
     */
    private double getGpsDirection(String gpsDirectionStr)
    {
        if (gpsDirectionStr == null) {
            return 0;
        }

        double direction = 0;

        try {
            direction = Double.parseDouble(gpsDirectionStr);

        } catch (NumberFormatException exception) {
            // unparsable direction falls back to 0
        }

        return direction;
    }
}
