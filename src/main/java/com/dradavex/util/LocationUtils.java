/*
 * Helpers around Location and flight data: classifying a Location by its locationType string,
 * matching an IATA code against a flight's departure or arrival airport, building display text for
 * airports and terminal pickup areas from string resources, and measuring the distance between two
 * LatLng points.
 */
package com.dradavex.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.model.Location;
import com.dradavex.model.flight.FlightCheckAirport;
import com.dradavex.model.flight.FlightInfo;
import com.dradavex.model.flight.FlightPickupOption;

public class LocationUtils {

    public static final LatLng DEFAULT_LOCATION = new LatLng(40.7128, -74.0059); // New York City

    public static boolean isAddress(Location location) {
        if (location == null) {
            return false;
        }
        // Matched ignoring case, while isLandmark requires the exact upper-case text.
        return location.locationType.equalsIgnoreCase("ADDRESS");
    }

    public static boolean isAirport(Location location) {
        if (location == null) {
            return false;
        }
        return location.locationType.equalsIgnoreCase("AIRPORT");
    }

    public static boolean isLandmark(Location location) {
        return (location != null && "LANDMARK".equals(location.locationType));
    }

    public static boolean isDepartureAirport(String iataCode, FlightInfo flightInfo) {
        if (iataCode == null || flightInfo ==null) {
            return false;
        }
        if (flightInfo.departureAirport != null) {
            return iataCode.equals(flightInfo.departureAirport.iataCode);
        }
        return false;
    }

    public static boolean isArrivalAirport(String iataCode, FlightInfo flightInfo) {
        if (iataCode == null || flightInfo ==null) {
            return false;
        }
        // A diverted flight is matched against its diverted airport; if that airport is missing,
        // the check falls back to the original arrival airport.
        if (flightInfo.diverted && flightInfo.divertedArrivalAirport != null) {
            return iataCode.equals(flightInfo.divertedArrivalAirport.iataCode);
        }
        else if (flightInfo.originArrivalAirport != null) {
            return iataCode.equals(flightInfo.originArrivalAirport.iataCode);
        }
        return false;
    }

    /**
     * Changes the given Location in place and returns the same object: name N and address A give
     * the address "N A", while an empty or null name leaves it as is.
     */
    public static Location withName(String name, Location location) {
        if (!TextUtils.isEmpty(name)) {
            location.address = name + " " + location.address;
        }
        return location;
    }

    public static String flightCheckAirportToString(FlightCheckAirport airport) {
        if (airport == null) {
            return "";
        }
        // Yields "(CODE) name, city, state, country", leaving out the state part and its comma
        // when the state is empty.
        return "(" + airport.iataCode + ") " + airport.name + ", " +
                airport.city + ", " +
                (!TextUtils.isEmpty(airport.state) ? airport.state + ", " : "") +
                airport.country;
    }

    /**
     * Only pickupOption IN selects the inside text; any other value, including null, selects the
     * outside one. Returns null when there is no arrival terminal.
     */
    public static String terminalInfo(FlightInfo flightInfo, FlightPickupOption pickupOption) {
        if (flightInfo != null && flightInfo.arrivalTerminal != null) {
            final Context context = App.getContext();
            final String meetingArea = pickupOption == FlightPickupOption.IN ?
                    context.getString(R.string.meeting_area_inside_no_price) :
                    context.getString(R.string.meeting_area_outside_no_price);
            return context.getString(R.string.terminal_info, flightInfo.arrivalTerminal, meetingArea);
        }
        return null;
    }

    /**
     * Same formatting as the FlightInfo overload, taking the terminal name directly.
     */
    public static String terminalInfo(String terminal, FlightPickupOption pickupOption) {
        if (terminal != null) {
            final Context context = App.getContext();
            final String meetingArea = pickupOption == FlightPickupOption.IN ?
                    context.getString(R.string.meeting_area_inside_no_price) :
                    context.getString(R.string.meeting_area_outside_no_price);
            return context.getString(R.string.terminal_info, terminal, meetingArea);
        }
        return null;
    }

    /**
     * Calls android.location.Location.distanceBetween if the locations are non null
     * @param a
     * @param b
     * @return the distance in meters between two locations or Double.MAX_VALUE if the locations are null
     */
    public static double distanceBetween(LatLng a, LatLng b) {
        double distance = Double.MAX_VALUE;
        if (a != null && b != null) {
            // A one-slot array receives only the distance, since the platform call writes bearings
            // only into longer arrays; the float result is widened to double.
            float[] results = new float[1];
            android.location.Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results);
            distance = results[0];
        }
        return distance;
    }
}
