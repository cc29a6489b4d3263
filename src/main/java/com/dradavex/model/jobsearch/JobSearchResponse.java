/*
 * Maps one job JSON object onto public fields and offers yes/no checks over the parsed values. The
 * constructor reads each field from its key, mostly snake_case with a few camelCase ones, passing
 * a default of "", 0, 0.0 or false. tripId is read with asOptInt and no default, while minHours
 * and roundTrip are assigned only when exists() reports their key, so they can stay null;
 * isLinkedRide, isRoundTrip and isByTheHour test that null. The status checks compare status
 * against fixed strings.
 */
package com.dradavex.model.jobsearch;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class JobSearchResponse {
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
	public String specialInstructions;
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
	 * Boxed: null marks a job with no trip id, which isLinkedRide tests.
	 */
	public Integer tripId;
	public String childSeats;
	public String dropOffEta;
	/**
	 * Left null when min_hours is absent; isByTheHour treats null and 0 alike as not hourly.
	 */
	public Integer minHours;
	public int carClassMaxCapacity;
	public String terminal;
	public String carClassDesc;
	/**
	 * Left null when round_trip is absent; only the value 1 counts as a round trip.
	 */
	public Integer roundTrip;
	public String pickupAlias;
	public String dropoffAlias;
	public String imageUrl;
	/**
	 * Primitive, so it stays 0 when job_event_id is absent rather than becoming null.
	 */
	public int jobEventId;
	public String jobEventType;
	public boolean tenMinuteOut;
	
	public JobSearchResponse(JsonObject json){
        // Counts and ids get 0 as their default, so a zero may mean either an absent key or a real
        // zero.
        paxCapacity = JsonService.asInt(JsonService.getProperty(json, "pax_capacity"), 0);
        luggageCapacity = JsonService.asInt(JsonService.getProperty(json, "luggage_capacity"), 0);
        account = JsonService.asString(JsonService.getProperty(json, "account"), "");
        airline = JsonService.asString(JsonService.getProperty(json, "airline"), "");
        accountRequirements = JsonService.asString(JsonService.getProperty(json, "account_requirements"), "");
        carClass = JsonService.asString(JsonService.getProperty(json, "car_class"), "");
        carMake = JsonService.asString(JsonService.getProperty(json, "car_make"), "");
        carModel = JsonService.asString(JsonService.getProperty(json, "car_model"), "");
        destinationAddress = JsonService.asString(JsonService.getProperty(json, "destination_address"), "");
        destinationAddressTag = JsonService.asString(JsonService.getProperty(json, "destination_address_tag"), "");
        displayDate = JsonService.asString(JsonService.getProperty(json, "display_date"), "");
        drId = JsonService.asString(JsonService.getProperty(json, "dr_id"), "");
        driver = JsonService.asString(JsonService.getProperty(json, "driver"), "");
        noteToDriver = JsonService.asString(JsonService.getProperty(json, "note_to_driver"), "");
        jobId = JsonService.asInt(JsonService.getProperty(json, "job_id"), 0);
        passFirstName = JsonService.asString(JsonService.getProperty(json, "pass_first_name"), "");
        passLastName = JsonService.asString(JsonService.getProperty(json, "pass_last_name"), "");
        passengerTelephone = JsonService.asString(JsonService.getProperty(json, "passenger_telephone"), "");
        paxNumber = JsonService.asInt(JsonService.getProperty(json, "pax_number"), 0);
        pickupAddress = JsonService.asString(JsonService.getProperty(json, "pickup_address"), "");
        pickupAddressTag = JsonService.asString(JsonService.getProperty(json, "pickup_address_tag"), "");
        pickupDate = JsonService.asString(JsonService.getProperty(json, "pickup_date"), "");
        specialInstructions = JsonService.asString(JsonService.getProperty(json, "special_instructions"), "");
        requiredPickupDate = JsonService.asString(JsonService.getProperty(json, "required_pickup_date"), "");
        pickupLatitude = JsonService.asDouble(JsonService.getProperty(json, "pickup_latitude"), 0.0);
        pickupLongitude = JsonService.asDouble(JsonService.getProperty(json, "pickup_longitude"), 0.0);
        destinationLatitude = JsonService.asDouble(JsonService.getProperty(json, "destination_latitude"), 0.0);
        destinationLongitude = JsonService.asDouble(JsonService.getProperty(json, "destination_longitude"), 0.0);
        status = JsonService.asString(JsonService.getProperty(json, "status"), "");
        statusGroup = JsonService.asInt(JsonService.getProperty(json, "status_group"), 0);
        // Always a list, empty when the stop_addresses lookup gives null; each element is
        // converted with "" as its default, so entries keep their order and count.
        stopAddresses = new ArrayList<String>();
        JsonArray j = JsonService.asJsonArray(JsonService.getProperty(json, "stop_addresses"));
        if (j != null) {
        	for (JsonElement e : j) {
        		stopAddresses.add(JsonService.asString(e, ""));
        	}
        }
        // This key and pickupAlias/dropoffAlias are camelCase in the payload, unlike the others.
        timeZoneId = JsonService.asString(JsonService.getProperty(json, "timeZoneId"), "");
        totalFare = JsonService.asString(JsonService.getProperty(json, "total_fare"), "");
        tripId = JsonService.asOptInt(JsonService.getProperty(json, "trip_id"));
        childSeats = JsonService.asString(JsonService.getProperty(json, "child_seats"), "");
        dropOffEta = JsonService.asString(JsonService.getProperty(json, "drop_off_eta"), "");
        // Guarded by exists() so a missing key leaves minHours null instead of storing 0.
        if (JsonService.exists(JsonService.getProperty(json, "min_hours"))) {
            minHours = JsonService.asInt(JsonService.getProperty(json, "min_hours"), 0);
        }
        carClassMaxCapacity = JsonService.asInt(JsonService.getProperty(json, "car_class_max_capacity"), 0);
        terminal = JsonService.asString(JsonService.getProperty(json, "terminal"), "");
        carClassDesc = JsonService.asString(JsonService.getProperty(json, "car_class_description"), "");
        if (JsonService.exists(JsonService.getProperty(json, "round_trip"))) {
            roundTrip = JsonService.asInt(JsonService.getProperty(json, "round_trip"), 0);
        }
        pickupAlias = JsonService.asString(JsonService.getProperty(json, "pickupAlias"), "");
        dropoffAlias = JsonService.asString(JsonService.getProperty(json, "dropoffAlias"), "");
        imageUrl = JsonService.asString(JsonService.getProperty(json, "merchandising_medium_image_url"), "");
        // The guard only skips the assignment; the field is an int, so absence and 0 look the
        // same.
        if (JsonService.exists(JsonService.getProperty(json, "job_event_id"))) {
        	jobEventId = JsonService.asInt(JsonService.getProperty(json, "job_event_id"), 0);
        }
        jobEventType = JsonService.asString(JsonService.getProperty(json, "job_event_type"), "");
        tenMinuteOut = JsonService.asBoolean(JsonService.getProperty(json, "ten_minute_out"), false);
        // Logs an info line for every job parsed, so a page of results produces one log entry per
        // record.
        Log.i("JobSearchResponse", "jobId=" + jobId);
	}
	
	public boolean isLinkedRide(){
		return tripId != null;
	}
	
	public boolean isRoundTrip(){
		// The null check comes first because comparing a null Integer to 1 would unbox it and
		// throw NullPointerException; 1 gives true, 0 or 2 give false.
		return roundTrip != null && roundTrip == 1;
	}
	
	public boolean isDrivingPassenger(){
		// Calling equals on the literal keeps this and every other status check false, not
		// throwing, when status is null; matches are exact and case-sensitive.
		return "DRIVING_PASSENGER".equals(status);
	}
	
	public boolean isWaitingPassenger(){
		return "WAITING_PASSENGER".equals(status);
	}
	
	public boolean isDriverGoingToPickupLocation(){
		return "DRIVER_IS_GOING_TO_PICKUP_LOCATION".equals(status);
	}
	
	public boolean isDriverOnLocation(){
		return "DRIVER_IS_ON_LOCATION".equals(status);
	}
	
	public boolean isDriverCircling() {
		return "DRIVER_IS_CIRCLING".equals(status);
	}
	
	public boolean isPickupWaiting() {
		return "PICKUP_WAITING".equals(status);
	}
	
	public boolean isDriverClosingJob(){
		return "DRIVER_IS_CLOSING_JOB".equals(status);
	}
	
	public boolean isWaitingForManualClosing(){
		return "WAITING_FOR_MANUAL_CLOSING".equals(status);
	}
	
	public boolean isClosed(){
		return "CLOSED".equals(status);
	}
	
	public boolean isClosedByDriver() {
		return "CLOSED_BY_DRIVER".equals(status);
	}
	
	public boolean isCanceled(){
		return "CANCELED".equals(status);
	}
	
	public boolean isCanceledNoCharge(){
		return "CANCELED_NO_CHARGE".equals(status);
	}
	
	public boolean isCompleted(){
		return "COMPLETED".equals(status);
	}
	
	public boolean isCreated() {
		return "CREATED".equals(status);
	}
	
	public boolean isWaitingForAssignment(){
		return "WAITING_FOR_ASSIGNMENT".equals(status);
	}
	
	public boolean isOffered(){
		return "OFFERED".equals(status);
	}
	
	public boolean isAssigned(){
		return "ASSIGNED".equals(status);
	}
	
	public boolean isByTheHour(){
		// Same unboxing guard as isRoundTrip; a minHours of 3 gives true, 0 or null gives false.
		return minHours != null && minHours > 0;
	}
	
	public boolean isAsDirected(){
		// A prefix test: "AS DIRECTED TO AIRPORT" counts, lower-case "as directed" does not; the
		// null check covers a null destinationAddress.
		return this.destinationAddress != null 
				&& this.destinationAddress.startsWith("AS DIRECTED");
			}
}
