/*
 * Holds the status of one flight, either parsed from server JSON or partly filled by
 * BookingFlight.fillFlightInfo through the empty constructor. The JSON constructor reads scalar
 * keys directly and builds Airline and FlightCheckAirport objects from nested objects. It turns
 * four local timestamps into Dates using the matching airport's time zone offset. Several times
 * are also kept as raw strings next to the parsed Date fields. getFlightNumberFromDescription is a
 * static helper that needs no instance.
 */
package com.dradavex.model.flight;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;
import com.dradavex.util.DateUtils;

import java.util.Date;

public class FlightInfo {

	public String actualDepartureTime;
	public String arrivalGate;
	public String arrivalTerminal;
	public Date arrivalDateTimeEstimatedLocal;
	public Date arrivalDateTimeScheduledLocal;
	public int arrivalTimeZoneOffset;
	public String aircraft;
	public boolean cancelled;
	public boolean delayed;
	public FlightCheckAirport departureAirport;
	public Date departureDateTimeEstimatedLocal;
	public Date departureDateTimeScheduledLocal;
	public String departureGate;
	public String departureTerminal;
	public int departureTimeZoneOffset;
	public boolean diverted;
	public FlightCheckAirport divertedArrivalAirport;
	public FlightCheckAirport originArrivalAirport;
	public FlightCheckAirport originDepartureAirport;
	public String estimatedArrivalTime;
	public String flightNumber;
	public String flightId;
	public String map;
	public boolean holding;
	public boolean inAir;
	public boolean landed;
	public Airline airline;
	public String generalAviation;
	public String scheduledDepartureTime;
	public String scheduledArrivalTime;
	public String providerUnigueFlightId;
	/**
	 * arrivalTime, departureTime, invalidFlight and privatePlane are set by neither constructor
	 * and keep their Java defaults unless assigned elsewhere.
	 */
	public Date arrivalTime;
	public Date departureTime;
	public boolean invalidFlight;
	public boolean privatePlane;
	
	/**
	 * Needs departureAirport and originArrivalAirport to be non-null. The JSON constructor always
	 * creates both, e.g. flight number "AA1" with codes JFK and LAX gives "FLIGHT AA1 JFK-LAX".
	 */
	@Override
	public String toString() {
		return "FLIGHT " + this.flightNumber + " " + this.departureAirport.iataCode + "-" + this.originArrivalAirport.iataCode;
	}
	
	/**
	 * Leaves every field at its Java default; callers such as BookingFlight.fillFlightInfo set
	 * only what they need.
	 */
	public FlightInfo() {
		
	}
	
	public FlightInfo(JsonObject object) {
		this.aircraft = JsonService.asString(JsonService.getProperty(object, "aircraft"), "");
		// The nested airline object goes through asJsonObject before Airline reads its name and
		// code.
		this.airline = new Airline(JsonService.asJsonObject(JsonService.getProperty(object, "airline")));
		this.actualDepartureTime = JsonService.asString(JsonService.getProperty(object, "actual_departure_time"), "");
		this.arrivalGate = JsonService.asString(JsonService.getProperty(object, "arrival_gate"), "");
		this.arrivalTerminal = JsonService.asString(JsonService.getProperty(object, "arrival_terminal"), "");
		// Time zone offsets default to 0 when absent, which is indistinguishable from a zone with
		// no offset. Each local time is read at its airport's offset.
		this.arrivalTimeZoneOffset = JsonService.asInt(JsonService.getProperty(object, "arrival_time_zone_offset"), 0);
		this.departureTimeZoneOffset = JsonService.asInt(JsonService.getProperty(object, "departure_time_zone_offset"), 0);
		// Both offset fields must be assigned before these calls. Read any earlier, they would
		// still hold the int default 0, and the times would be parsed at that offset.
		this.arrivalDateTimeEstimatedLocal = DateUtils.parseFromServerDepartureNew(JsonService.asString(JsonService.getProperty(object, "arrival_date_time_estimated_local"), ""), arrivalTimeZoneOffset);
		this.arrivalDateTimeScheduledLocal = DateUtils.parseFromServerDepartureNew(JsonService.asString(JsonService.getProperty(object, "arrival_date_time_scheduled_local"), ""), arrivalTimeZoneOffset);

		this.cancelled = JsonService.asBoolean(JsonService.getProperty(object, "cancelled"), false);
		this.delayed = JsonService.asBoolean(JsonService.getProperty(object, "delayed"), false);
		this.departureAirport = new FlightCheckAirport(JsonService.asJsonObject(JsonService.getProperty(object, "departure_airport")));
		this.divertedArrivalAirport = new FlightCheckAirport(JsonService.asJsonObject(JsonService.getProperty(object, "diverted_arrival_airport")));
		this.originArrivalAirport = new FlightCheckAirport(JsonService.asJsonObject(JsonService.getProperty(object, "origin_arrival_airport")));
		// Departure times use departureTimeZoneOffset, not the arrival offset used above.
		this.departureDateTimeEstimatedLocal = DateUtils.parseFromServerDepartureNew(JsonService.asString(JsonService.getProperty(object, "departure_date_time_estimated_local"), ""), departureTimeZoneOffset);
		this.departureDateTimeScheduledLocal = DateUtils.parseFromServerDepartureNew(JsonService.asString(JsonService.getProperty(object, "departure_date_time_scheduled_local"), ""), departureTimeZoneOffset);
		this.departureGate = JsonService.asString(JsonService.getProperty(object, "departure_gate"), "");
		this.departureTerminal = JsonService.asString(JsonService.getProperty(object, "departure_terminal"), "");
		this.diverted = JsonService.asBoolean(JsonService.getProperty(object, "diverted"), false);
		this.estimatedArrivalTime = JsonService.asString(JsonService.getProperty(object, "estimated_arrival_time"), "");
		this.flightId = JsonService.asString(JsonService.getProperty(object, "flight_id"), "");
		this.flightNumber = JsonService.asString(JsonService.getProperty(object, "flight_number"), "");
		this.generalAviation = JsonService.asString(JsonService.getProperty(object, "general_aviation"), "");
		this.holding = JsonService.asBoolean(JsonService.getProperty(object, "holding"), false);
		this.inAir = JsonService.asBoolean(JsonService.getProperty(object, "in_air"), false);
		this.landed = JsonService.asBoolean(JsonService.getProperty(object, "landed"), false);
		this.map = JsonService.asString(JsonService.getProperty(object, "map"), "");
		this.providerUnigueFlightId = JsonService.asString(JsonService.getProperty(object, "provider_unigue_flight_id"), "");
		this.scheduledArrivalTime = JsonService.asString(JsonService.getProperty(object, "scheduled_arrival_time"), "");
		this.scheduledDepartureTime = JsonService.asString(JsonService.getProperty(object, "scheduled_departure_time"), "");
		// Reads the same departure_airport key as departureAirport, giving a second, separate
		// object with equal contents.
		this.originDepartureAirport = new FlightCheckAirport(JsonService.asJsonObject(JsonService.getProperty(object, "departure_airport")));
	}
	
	/**
	 * Returns the second space-separated token of the description, or "" if there is none.
	 */
	public static String getFlightNumberFromDescription(String description) {
		// split(" ") treats each single space as a separator. "AA 123 LAX" returns "123", but "AA
		// 123" with two spaces gives ["AA", "", "123"] and returns "". A null description throws
		// NullPointerException.
		String[] split = description.split(" ");
		if (split.length < 2) return "";
		return split[1];
	}
	
}
