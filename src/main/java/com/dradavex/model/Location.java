/*
 * Represents an address or airport point with coordinates, either filled from JSON, copied field
 * by field from another Location, or created empty as an ADDRESS. Airport-only fields are read
 * from JSON only for AIRPORT types. Two Locations are equal when their latitude and longitude
 * match exactly, whatever their text fields hold.
 */
package com.dradavex.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class Location  implements  Serializable {
    public String locationName;
    public String streetNo;
    public String locality;
    public String name;
    public String streetName;
    public String city;
    public String state;
    public String zip;
    public String locationType;
    public String type;
    public double latitude;
    public double longitude;
    public String tag;
    public String instructions;
    public String address;
    public String category;
    public String country;
    public String iata;
    public Integer sequence;
    public String query;


    public String airlineCode;
    public String airportCode;
    public String tailNumber;
    public String flightNumber;
    public String terminal;
    public boolean isPrivateFlight;
    public boolean isRideHourly;


    /**
     * The empty form starts as an ADDRESS; every other field stays null, 0 or false.
     */
    public Location() {
        locationType = "ADDRESS";
    }

    public Location(JsonObject value) {

        locationName = JsonService.asString(JsonService.getProperty(value, "location_name"), "");
        streetNo = JsonService.asString(JsonService.getProperty(value, "street_no"), "");
        streetName = JsonService.asString(JsonService.getProperty(value, "street_name"), "");
        city = JsonService.asString(JsonService.getProperty(value, "city"), "");
        state = JsonService.asString(JsonService.getProperty(value, "state"), "");
        zip = JsonService.asString(JsonService.getProperty(value, "zip"), "");
        locationType = JsonService.asString(JsonService.getProperty(value, "location_type"), "");
        // location_type wins: address_type is read only when location_type gives "", so an object
        // with both keys keeps location_type.
        if (locationType.isEmpty())
            locationType = JsonService.asString(JsonService.getProperty(value, "address_type"), "");

        latitude = JsonService.asDouble(JsonService.getProperty(value, "latitude"), 0);
        longitude = JsonService.asDouble(JsonService.getProperty(value, "longitude"), 0);

        tag = JsonService.asString(JsonService.getProperty(value, "tag"), "");
        instructions = JsonService.asString(JsonService.getProperty(value, "instructions"), "");
        address = JsonService.asString(JsonService.getProperty(value, "address"), "");
        category = JsonService.asString(JsonService.getProperty(value, "category"), "");
        // Country falls back to "US", where the other text fields fall back to "".
        country = JsonService.asString(JsonService.getProperty(value, "country"), "US");
        sequence = JsonService.asInt(JsonService.getProperty(value, "sequence"), 0);
        query = JsonService.asString(JsonService.getProperty(value, "query"), "");

        // Matching ignores case, so "airport" also qualifies. For any other type, iata,
        // airportCode, airlineCode, flightNumber, tailNumber and terminal stay null. airportCode
        // falls back to iata when airport_code gives "".
        if (locationType.equalsIgnoreCase("AIRPORT")) {
            iata = JsonService.asString(JsonService.getProperty(value, "iata"), "");
            airportCode = JsonService.asString(JsonService.getProperty(value, "airport_code"), "");
            if (airportCode.isEmpty())
                airportCode = JsonService.asString(JsonService.getProperty(value, "iata"), "");
            airlineCode = JsonService.asString(JsonService.getProperty(value, "airline_code"), "");
            flightNumber = JsonService.asString(JsonService.getProperty(value, "flight_number"), "");
            tailNumber = JsonService.asString(JsonService.getProperty(value, "tail_number"), "");
            terminal = JsonService.asString(JsonService.getProperty(value, "terminal"), "");
        }
        // is_private_flight is read for every type, while type and isRideHourly are never set from
        // JSON and stay null and false.
        isPrivateFlight = JsonService.asBoolean(JsonService.getProperty(value, "is_private_flight"), false);

    }

    /**
     * Copies every field, including type and isRideHourly. The fields are Strings, primitives and
     * one Integer, all immutable, so the copy shares no mutable state. A null argument throws
     * NullPointerException.
     */
    public Location(Location location) {
        locationName = location.locationName;
        streetNo = location.streetNo;
        streetName = location.streetName;
        city = location.city;
        state = location.state;
        zip = location.zip;
        locationType = location.locationType;
        type = location.type;
        latitude = location.latitude;
        longitude = location.longitude;
        tag = location.tag;
        instructions = location.instructions;
        address = location.address;
        category = location.category;
        country = location.country;
        iata = location.iata;
        sequence = location.sequence;
        query = location.query;

        flightNumber = location.flightNumber;
        airlineCode = location.airlineCode;
        airportCode = location.airportCode;
        tailNumber = location.tailNumber;
        terminal = location.terminal;
        isPrivateFlight = location.isPrivateFlight;
        isRideHourly = location.isRideHourly;
    }

    /**
     * Builds a new LatLng on each call, so later changes to latitude or longitude do not reach
     * earlier results.
     */
    public LatLng getCoordinate() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;
        if (object instanceof Location) {
            Location location = (Location) object;
            // Compares coordinates with ==, so 0.0 equals -0.0 while NaN never equals itself;
            // names, types and flight data are ignored.
            if (location.latitude == this.latitude && location.longitude == this.longitude) {
                sameSame = true;
            }
        }
        return sameSame;
    }

    @Override
    public String toString() {
        // Produces "latitude,longitude"; for example, 1.5 and -2.25 give "1.5,-2.25".
        return latitude + "," + longitude;
    }

}
