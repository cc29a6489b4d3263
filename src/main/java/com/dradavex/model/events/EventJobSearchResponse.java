/*
 * Models one job returned by an event job search. The constructor copies each JSON field through
 * JsonService helpers, using 0, 0.0, false or empty text as defaults. It leaves minHours and
 * roundTrip null when their keys are absent, keeps tripId as a nullable Integer, and derives
 * isTrackable from status once at the end. The status predicates compare status to fixed,
 * case-sensitive strings, and the ride, as-directed and VIP helpers read the parsed fields, so
 * every query reflects the object as it was built.
 */
package com.dradavex.model.events;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class EventJobSearchResponse {

    public int paxCapacity;
    public int luggageCapacity;
    public String account;
    public String airline;
    public String accountRequirements;
    public String carClass;
    public String carMake;
    public String carModel;
    public String destinationAddress;
    public String destinationAddressTag;
    public String displayDate;
    public String drId;
    public String driver;
    public String noteToDriver;
    public int jobId;
    public String passFirstName;
    public String passLastName;
    public String passengerTelephone;
    public int paxNumber;
    public String pickupAddress;
    public String pickupAddressTag;
    public String pickupDate;
    public String requiredPickupDate;
    public double pickupLatitude;
    public double pickupLongitude;
    public double destinationLatitude;
    public double destinationLongitude;
    public String status;
    public int statusGroup;
    public ArrayList<String> stopAddresses;
    public String timeZoneId;
    public String totalFare;
    /**
     * Nullable: isLinkedRide treats any non-null value as a linked ride.
     */
    public Integer tripId;
    public String childSeats;
    public String dropOffEta;
    /**
     * Stays null unless min_hours exists in the JSON; isByTheHour needs a positive value.
     */
    public Integer minHours;
    public int carClassMaxCapacity;
    public String terminal;
    public String carClassDesc;
    /**
     * Stays null unless round_trip exists; only the value 1 counts as a round trip.
     */
    public Integer roundTrip;
    public String pickupAlias;
    public String dropoffAlias;
    public String imageUrl;
    public String eventType;
    /**
     * Primitive, so it remains 0 when job_event_id is absent.
     */
    public int jobEventId;
    public String jobEventType;
    public boolean tenMinuteOut;
    /**
     * Computed once in the constructor from status; assigning status later does not update it.
     */
    public boolean isTrackable;

    public EventJobSearchResponse(JsonObject response) {
        paxCapacity = JsonService.asInt(JsonService.getProperty(response, "pax_capacity"), 0);
        luggageCapacity = JsonService.asInt(JsonService.getProperty(response, "luggage_capacity"), 0);
        account = JsonService.asString(JsonService.getProperty(response, "account"), "");
        airline = JsonService.asString(JsonService.getProperty(response, "airline"), "");
        accountRequirements = JsonService.asString(JsonService.getProperty(response, "account_requirements"), "");
        carClass = JsonService.asString(JsonService.getProperty(response, "car_class"), "");
        carMake = JsonService.asString(JsonService.getProperty(response, "car_make"), "");
        carModel = JsonService.asString(JsonService.getProperty(response, "car_model"), "");
        destinationAddress = JsonService.asString(JsonService.getProperty(response, "destination_address"), "");
        destinationAddressTag = JsonService.asString(JsonService.getProperty(response, "destination_address_tag"), "");
        displayDate = JsonService.asString(JsonService.getProperty(response, "display_date"), "");
        drId = JsonService.asString(JsonService.getProperty(response, "dr_id"), "");
        driver = JsonService.asString(JsonService.getProperty(response, "driver"), "");
        noteToDriver = JsonService.asString(JsonService.getProperty(response, "note_to_driver"), "");
        // jobId falls back to 0 when missing, and getJobId then returns that 0.
        jobId = JsonService.asInt(JsonService.getProperty(response, "job_id"), 0);
        passFirstName = JsonService.asString(JsonService.getProperty(response, "pass_first_name"), "");
        passLastName = JsonService.asString(JsonService.getProperty(response, "pass_last_name"), "");
        passengerTelephone = JsonService.asString(JsonService.getProperty(response, "passenger_telephone"), "");
        paxNumber = JsonService.asInt(JsonService.getProperty(response, "pax_number"), 0);
        pickupAddress = JsonService.asString(JsonService.getProperty(response, "pickup_address"), "");
        pickupAddressTag = JsonService.asString(JsonService.getProperty(response, "pickup_address_tag"), "");
        // Dates and the fare stay as raw strings; nothing here parses them.
        pickupDate = JsonService.asString(JsonService.getProperty(response, "pickup_date"), "");
        requiredPickupDate = JsonService.asString(JsonService.getProperty(response, "required_pickup_date"), "");
        // Coordinates default to 0.0 when missing, which is a real location, so 0.0 cannot be told
        // apart from an absent value.
        pickupLatitude = JsonService.asDouble(JsonService.getProperty(response, "pickup_latitude"), 0.0d);
        pickupLongitude = JsonService.asDouble(JsonService.getProperty(response, "pickup_longitude"), 0.0d);
        destinationLatitude = JsonService.asDouble(JsonService.getProperty(response, "destination_latitude"), 0.0d);
        destinationLongitude = JsonService.asDouble(JsonService.getProperty(response, "destination_longitude"), 0.0d);
        status = JsonService.asString(JsonService.getProperty(response, "status"), "");
        statusGroup = JsonService.asInt(JsonService.getProperty(response, "status_group"), 0);

        // Starts as an empty list so callers can iterate without a null check; each array element
        // becomes a string, with empty text for an element that gives no string value.
        stopAddresses = new ArrayList<>();
        JsonArray array = JsonService.asJsonArray(JsonService.getProperty(response, "stop_addresses"));
        if (array != null) {
            for (JsonElement item : array) {
                stopAddresses.add(JsonService.asString(item, ""));
            }
        }
        // This key is camelCase, unlike most keys in this response.
        timeZoneId = JsonService.asString(JsonService.getProperty(response, "timeZoneId"), "");
        totalFare = JsonService.asString(JsonService.getProperty(response, "total_fare"), "");
        tripId = JsonService.asOptInt(JsonService.getProperty(response, "trip_id"));
        childSeats = JsonService.asString(JsonService.getProperty(response, "child_seats"), "");
        dropOffEta = JsonService.asString(JsonService.getProperty(response, "drop_off_eta"), "");
        // Checked first so an absent key leaves minHours null rather than 0; a present but
        // unreadable value still becomes 0, which isByTheHour also treats as not hourly.
        if (JsonService.exists(JsonService.getProperty(response, "min_hours"))) {
            minHours = JsonService.asInt(JsonService.getProperty(response, "min_hours"), 0);
        }

        carClassMaxCapacity = JsonService.asInt(JsonService.getProperty(response, "car_class_max_capacity"), 0);
        terminal = JsonService.asString(JsonService.getProperty(response, "terminal"), "");
        carClassDesc = JsonService.asString(JsonService.getProperty(response, "car_class_description"), "");

        // Same pattern as min_hours: an absent key keeps roundTrip null, so a missing value can be
        // told apart from 0.
        if (JsonService.exists(JsonService.getProperty(response, "round_trip"))) {
            roundTrip = JsonService.asInt(JsonService.getProperty(response, "round_trip"), 0);
        }

        pickupAlias = JsonService.asString(JsonService.getProperty(response, "pickupAlias"), "");
        dropoffAlias = JsonService.asString(JsonService.getProperty(response, "dropoffAlias"), "");
        imageUrl = JsonService.asString(JsonService.getProperty(response, "merchandising_medium_image_url"), "");
        eventType = JsonService.asString(JsonService.getProperty(response, "event_type"), "");

        if (JsonService.exists(JsonService.getProperty(response, "job_event_id")))
            jobEventId = JsonService.asInt(JsonService.getProperty(response, "job_event_id"), 0);

        jobEventType = JsonService.asString(JsonService.getProperty(response, "job_event_type"), "");
        tenMinuteOut = JsonService.asBoolean(JsonService.getProperty(response, "ten_minute_out"), false);

        // Six in-progress statuses mark a job as trackable, from the driver heading to pickup
        // through driving the passenger; for example, DRIVER_IS_ON_LOCATION gives true, while
        // COMPLETED, CANCELED or an empty status give false. This must run after status is
        // assigned above.
        if (isDrivingPassenger() || isWaitingPassenger() || isDriverGoingToPickupLocation() || isDriverOnLocation()
                || isDriverCircling() || isPickupWaiting()) {
            isTrackable = true;
        } else
            isTrackable = false;

        // Logs each parsed job id at info level under the JobSearchResponse tag.
        Log.i("JobSearchResponse", String.valueOf(jobId));
    }

    public int getJobId() {
        return jobId;
    }

    //=====================
    // Ride Logic
    //=====================

    public boolean isLinkedRide() {
        // Any non-null tripId counts, so a trip id of 0 still marks the ride as linked.
        return tripId != null;
    }

    public boolean isRoundTrip() {
        // The null check must come first because roundTrip == 1 unboxes the Integer; for example,
        // 1 gives true, while 0 or 2 give false.
        return roundTrip != null && roundTrip == 1;
    }

    public boolean isDrivingPassenger() {
        // Calling equals on the literal keeps this false rather than throwing when status is null;
        // the match is exact and case-sensitive.
        return "DRIVING_PASSENGER".equals(status);
    }

    public boolean isWaitingPassenger() {
        return "WAITING_PASSENGER".equals(status);
    }

    public boolean isDriverGoingToPickupLocation() {
        return "DRIVER_IS_GOING_TO_PICKUP_LOCATION".equals(status);
    }

    public boolean isDriverOnLocation() {
        return "DRIVER_IS_ON_LOCATION".equals(status);
    }

    public boolean isDriverCircling() {
        return "DRIVER_IS_CIRCLING".equals(status);
    }

    public boolean isPickupWaiting() {
        return "PICKUP_WAITING".equals(status);
    }

    public boolean isDriverClosingJob() {
        return "DRIVER_IS_CLOSING_JOB".equals(status);
    }

    public boolean isWaitingForManualClosing() {
        return "WAITING_FOR_MANUAL_CLOSING".equals(status);
    }

    public boolean isClosed() {
        return "CLOSED".equals(status);
    }

    public boolean isClosedByDriver() {
        return "CLOSED_BY_DRIVER".equals(status);
    }

    public boolean isCanceled() {
        return "CANCELED".equals(status);
    }

    public boolean isCanceledNoCharge() {
        return "CANCELED_NO_CHARGE".equals(status);
    }

    public boolean isCompleted() {
        return "COMPLETED".equals(status);
    }

    public boolean isCreated() {
        return "CREATED".equals(status);
    }

    public boolean isWaitingForAssignment() {
        return "WAITING_FOR_ASSIGNMENT".equals(status);
    }

    public boolean isOffered() {
        return "OFFERED".equals(status);
    }

    public boolean isAssigned() {
        return "ASSIGNED".equals(status);
    }

    //=====================
    // As Directed Logic
    //=====================

    public boolean isByTheHour() {
        // The null check guards the unboxing; for example, a minHours of 3 gives true, while 0 or
        // a missing key gives false.
        return minHours != null && minHours > 0;
    }

    public boolean isAsDirected() {
        // The prefix match is case-sensitive, so lowercase as directed or a leading space gives
        // false; empty text also gives false.
        return destinationAddress != null && destinationAddress.startsWith("AS DIRECTED");
    }

    //=====================
    // VIP Alerts
    //=====================

    public boolean isVipAlert() {
        // A VIP alert is exactly the ten_minute_out flag, which is false when the key gives no
        // value.
        return tenMinuteOut;
    }

    /**
     * Returns the value cached at construction, not a fresh evaluation of status.
     */
    public boolean isTrackable() {
        return isTrackable;
    }
}
