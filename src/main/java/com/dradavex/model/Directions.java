/*
 * Reduces a directions JSON response to what a map needs, reading only the first entry of routes.
 * From it the code takes the bounds, sums distance, duration and duration_in_traffic over every
 * leg, and collects each step's polyline string. It also records the start of the first leg and
 * the end of the last. The constructor fills all state once; when routes is absent or empty, the
 * LatLng fields stay null, the totals stay 0 and points stays empty.
 */
package com.dradavex.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class Directions {
    public LatLng northEast, southWest;

    public LatLng startLocation;
    public LatLng endLocation;

    public int distance = 0;
    public int duration = 0;
    public int durationInTraffic = 0;

    /**
     * Holds polyline strings in leg-then-step order, still encoded; none are decoded in this
     * class.
     */
    public ArrayList<String> points = new ArrayList<>();

    public Directions(JsonObject object) {
        JsonArray routes = JsonService.asJsonArray(JsonService.getProperty(object, "routes"));
        JsonObject route = routes != null && routes.size() > 0 ? JsonService.asJsonObject(routes.get(0)) : null;
        if (route != null) {
            getBounds(route);

            JsonArray legsArray = JsonService.asJsonArray(JsonService.getProperty(route, "legs"));
            if (legsArray != null) {
                for (int i = 0; i < legsArray.size(); i++) {
                    JsonObject leg = JsonService.asJsonObject(legsArray.get(i));
                    addLeg(leg);
                }
                if (legsArray.size() > 0) {
                    // The first and last legs are cast directly rather than through asJsonObject,
                    // so a leg that is not a JSON object throws ClassCastException here. With a
                    // single leg, both ends come from that same leg.
                    startLocation = getStartLocation((JsonObject) legsArray.get(0));
                    endLocation = getEndLocation((JsonObject) legsArray.get(legsArray.size() - 1));
                }
            }
        }
    }

    private LatLng getStartLocation(JsonObject routeFirstLeg) {
        double lat, lng;
        lat = JsonService.asDouble(JsonService.getProperty(routeFirstLeg, "start_location", "lat"), 0);
        lng = JsonService.asDouble(JsonService.getProperty(routeFirstLeg, "start_location", "lng"), 0);

        return new LatLng(lat, lng);
    }

    /**
     * Called with the last leg, despite its parameter name, and reads end_location with 0 as the
     * fallback for each coordinate.
     */
    private LatLng getEndLocation(JsonObject routeFirstLeg) {
        double lat, lng;
        lat = JsonService.asDouble(JsonService.getProperty(routeFirstLeg, "end_location", "lat"), 0);
        lng = JsonService.asDouble(JsonService.getProperty(routeFirstLeg, "end_location", "lng"), 0);

        return new LatLng(lat, lng);
    }

    private void getBounds(JsonObject route) {
        JsonObject bounds = JsonService.asJsonObject(JsonService.getProperty(route, "bounds"));
        if (bounds != null) {
            northEast = fromPosition(JsonService.asJsonObject(JsonService.getProperty(bounds, "northeast")));
            southWest = fromPosition(JsonService.asJsonObject(JsonService.getProperty(bounds, "southwest")));
        }
    }

    /**
     * Narrows each coordinate to float before building the LatLng, so bounds keep about seven
     * significant digits, fewer than the double-based start and end locations.
     */
    private LatLng fromPosition(JsonObject bound) {
        float lat, lng;
        lat = (float) JsonService.asDouble(JsonService.getProperty(bound, "lat"), 0);
        lng = (float) JsonService.asDouble(JsonService.getProperty(bound, "lng"), 0);

        return new LatLng(lat, lng);
    }

    private void addLeg(JsonObject leg) {
        JsonArray jsonSteps = JsonService.asJsonArray(JsonService.asJsonArray(JsonService.getProperty(leg, "steps")));
        int legDistance, legDuration, legDurationInTraffic;
        legDistance = JsonService.asInt(JsonService.getProperty(leg, "distance", "value"), 0);
        legDuration = JsonService.asInt(JsonService.getProperty(leg, "duration", "value"), 0);
        legDurationInTraffic = JsonService.asInt(JsonService.getProperty(leg, "duration_in_traffic", "value"), 0);

        // Totals accumulate across legs: two legs with distance values 1200 and 800 leave distance
        // at 2000.
        distance += legDistance;
        duration += legDuration;
        durationInTraffic += legDurationInTraffic;

        if (jsonSteps != null) {
            for (int i = 0; i < jsonSteps.size(); i++) {
                JsonObject step = JsonService.asJsonObject((jsonSteps).get(i));
                if (step != null) {
                    // Steps without polyline.points yield null and are skipped, so points can hold
                    // fewer entries than there are steps.
                    String line = JsonService.asString(JsonService.getProperty(step, "polyline", "points"), null);
                    if (line != null) {
                        points.add(line);
                    }
                }
            }
        }
    }

}
