/*
 * Sends a POST to the flight status endpoint describing one flight by date, airline, flight
 * number, airport and an arrival flag, and reports the reply as a one-element FlightInfo list.
 * Unlike the flightcheck GET requests, it reads the whole response object as a single flight
 * instead of looking for an array under "flight_infos". All request values are fixed in the
 * constructor and copied into the body by params(). failure() fires flightCheckGetToFailure with
 * the response body.
 */
package com.dradavex.networking.flight;

import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.flight.FlightInfo;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;
import java.util.HashMap;

public class FlightCheckGetTo extends BasePostRequest {

    /**
     * The date is kept as a string and sent unchanged, so its format is whatever the caller
     * supplies.
     */
    private final String flightDate;
    private final String flightAirline;
    private final String flightNumber;
    private final boolean flightTypeIsArrival;
    private final String flightAirport;
    private final String departureAirport;

    public FlightCheckGetTo(final String flightDate,
                            final String flightAirline,
                            final String flightNumber,
                            final boolean flightTypeIsArrival,
                            final String flightAirport) {

        this.flightDate = flightDate;
        this.flightAirline = flightAirline;
        this.flightNumber = flightNumber;
        this.flightTypeIsArrival = flightTypeIsArrival;
        this.flightAirport = flightAirport;
        if( flightTypeIsArrival ) {
            this.departureAirport = null;
        }
        else {
            this.departureAirport = null;
        }
    }

    @Override
    protected String url() {
        return "/flightstatus/status";
    }

    @Override
    protected HashMap<String, Object> params() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("flight_date", this.flightDate);
        params.put("flight_airline", this.flightAirline);
        params.put("flight_number", this.flightNumber);
        // The flag is stored in the map as a boolean, not as text.
        params.put("flight_type_is_arrival", this.flightTypeIsArrival);
        params.put("flight_airport", this.flightAirport);

        return params;
    }

    @Override
    public void success(String response) {
        // The list always holds exactly one entry, built from the whole response object. This
        // gives the event the same payload type as the flightcheck success events.
        ArrayList<FlightInfo> flightInfo = new ArrayList<>();
        JsonObject object = JsonService.parseJsonObject(response);
        FlightInfo i = new FlightInfo(object);
        flightInfo.add(i);
        NetworkEvents.flightCheckGetToSuccess.fire(flightInfo);
    }

    @Override
    public void failure(int statusCode, String response) {
        // The status code is ignored; listeners get only the body.
        NetworkEvents.flightCheckGetToFailure.fire(response);
    }
}
