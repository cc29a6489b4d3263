/*
 * Builds a GET request that looks up one airline's flights between a departure airport and an
 * arrival airport on a given calendar day, and turns the reply into FlightInfo objects. The
 * airline and airport codes go into the path built by url(), while the date travels separately
 * through params(); all of them are fixed at construction. success() reads the "flight_infos"
 * array from the response object and fires flightCheckFindSuccess with the resulting list, and
 * failure() fires flightCheckFindFailure with the raw body.
 */
package com.dradavex.networking.flight;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.flight.FlightInfo;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;
import java.util.HashMap;

public class FlightCheckFind extends BaseGetRequest {

    private final String airlineCode;
    private final String departureIata;
    private final String arrivalIata;
    private final int year;
    private final int month;
    private final int day;

    public FlightCheckFind(final String airlineCode,
                           final String departureIata,
                           final String arrivalIata,
                           final int year,
                           final int month,
                           final int day) {

        this.airlineCode = airlineCode;
        this.departureIata = departureIata;
        this.arrivalIata = arrivalIata;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    protected String url() {
        // The codes are joined as given, with no URL encoding; for example "XY", "AAA" and "BBB"
        // give "/flightcheck/find/XY/departing_from/AAA/arriving_to/BBB".
        return "/flightcheck/find/" + this.airlineCode +
                "/departing_from/" + this.departureIata +
                "/arriving_to/" + this.arrivalIata;
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        // The date goes out as three separate integers rather than one date string, with no range
        // check on any of them.
        params.put("year", this.year);
        params.put("month", this.month);
        params.put("day", this.day);
        return params;
    }

    @Override
    public void success(String response) {

        JsonObject object = JsonService.parseJsonObject(response);
        JsonElement element = JsonService.getProperty(object, "flight_infos");
        JsonArray array = JsonService.asJsonArray(element);
        ArrayList<FlightInfo> flightInfo = new ArrayList<>();
        // When asJsonArray gives null, the list stays empty and the success event still fires,
        // with zero items.
        if (array != null) {

            for (JsonElement item : array) {
                FlightInfo i = new FlightInfo(JsonService.asJsonObject(item));
                flightInfo.add(i);
            }
        }

        NetworkEvents.flightCheckFindSuccess.fire(flightInfo);
    }

    @Override
    public void failure(final int statusCode, final String response) {
        // The status code is dropped, so listeners receive only the response body.
        NetworkEvents.flightCheckFindFailure.fire(response);
    }
}
