/*
 * Models the flight attached to a booking, read from server JSON, and converts it into a
 * FlightInfo. The constructor parses each key: landing_time goes through DateUtils.parseFromServer
 * and pickup_option through FlightPickupOption.fromString. fillFlightInfo copies only the airline,
 * flight number and departure airport onto a given FlightInfo. toFlightInfo applies it to a fresh
 * empty one.
 */
package com.dradavex.model.flight;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;
import com.dradavex.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class BookingFlight implements Serializable {
	public boolean trackFlight;
	public Date landingTime;
	public String terminal;
	public String arrivalFrom;
	public FlightPickupOption pickupOption;
	public String airline;
	public String number;
	public String gate;
	/**
	 * Stays null when private_plane is absent, so null means not given as opposed to false.
	 */
	public Boolean privatePlane;
	/**
	 * Likewise stays null when tail_number is absent.
	 */
	public String tailNumber;
	public int airportPickupOffset;
	
	public BookingFlight(JsonObject object) {
		this.airline = JsonService.asString(JsonService.getProperty(object, "airline"), "");
		this.arrivalFrom = JsonService.asString(JsonService.getProperty(object, "arrival_from"), "");
		this.airportPickupOffset = JsonService.asInt(JsonService.getProperty(object, "airport_pickup_offset"), 0);
		this.gate = JsonService.asString(JsonService.getProperty(object, "gate"), "");
		this.landingTime = DateUtils.parseFromServer(JsonService.asString(JsonService.getProperty(object, "landing_time"), ""));
		this.number = JsonService.asString(JsonService.getProperty(object, "number"), "");
		// fromString gives null for any text other than exactly IN or OUT, including "".
		this.pickupOption = FlightPickupOption.fromString(JsonService.asString(JsonService.getProperty(object, "pickup_option"), ""));
		this.terminal = JsonService.asString(JsonService.getProperty(object, "terminal"), "");
		this.trackFlight = JsonService.asBoolean(JsonService.getProperty(object, "track_flight"), false);
		if (JsonService.exists(JsonService.getProperty(object, "private_plane"))) {
			this.privatePlane = JsonService.asBoolean(JsonService.getProperty(object, "private_plane"), false);
		}
		if (JsonService.exists(JsonService.getProperty(object, "tail_number"))) {
			this.tailNumber = JsonService.asString(JsonService.getProperty(object, "tail_number"), "");
		}
	}
	
	/**
	 * Overwrites airline, flightNumber and departureAirport on info and leaves every other field
	 * as it was; info must be non-null.
	 */
	public void fillFlightInfo(FlightInfo info) {
		info.airline = new Airline();
		// The single airline string serves as both code and name, e.g. "AA" gives code "AA" and
		// name "AA".
		info.airline.code = this.airline;
		info.airline.name = this.airline;
		// The null check comes first because unboxing a null privatePlane would throw. Only an
		// explicit true picks the tail number, e.g. private_plane true with tail_number "N1" gives
		// flightNumber "N1"; otherwise number is used.
		if (this.privatePlane != null && this.privatePlane) {
			info.flightNumber = this.tailNumber;
		} else {
			info.flightNumber = this.number;
		}
		info.departureAirport = new FlightCheckAirport();
		// arrivalFrom fills both name and iataCode of the departure airport; its other fields stay
		// null.
		info.departureAirport.name = this.arrivalFrom;
		info.departureAirport.iataCode = this.arrivalFrom;
	}
	
	public FlightInfo toFlightInfo() {
		FlightInfo info = new FlightInfo();
		fillFlightInfo(info);
		return info;
	}

}
