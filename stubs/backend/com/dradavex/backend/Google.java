// Part of the backend replacement that stands in for the app's server and Google's web APIs:
// Google's Directions, Places (nearby search, autocomplete, details) and Geocoding web services in
// Google's JSON format, computed from the seeded places and airports, and the ipify IP lookup.
package com.dradavex.backend;

import com.dradavex.backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Google {

    private static final String[] COMPASS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};

    private Google() {
    }

    static void register(BackendServer s) {
        s.open("GET", "/maps/api/directions/json", Google::directions);
        s.open("GET", "/maps/api/place/nearbysearch/json", Google::nearby);
        s.open("GET", "/maps/api/place/autocomplete/json", Google::autocomplete);
        s.open("GET", "/maps/api/place/details/json", Google::details);
        s.open("GET", "/maps/api/geocode/json", Google::geocode);
        s.open("GET", "/", r -> {
            String ip = r.forwardedFor == null ? J.s(r.store().settings, "public_ip") : r.forwardedFor.split(",")[0].trim();
            return "json".equals(r.q("format")) ? J.obj("ip", ip) : ip;
        });
    }

    /** Seeded places and airports as Google place objects. */
    static List<JsonObject> allPlaces(Store st) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.places) {
            JsonObject g = p.deepCopy();
            g.addProperty("formatted_address", Store.address(p));
            out.add(g);
        }
        for (JsonObject a : st.airports) {
            out.add(J.obj("place_id", "airport_" + J.s(a, "iata"), "name", J.s(a, "name"), "city", J.s(a, "city"), "state", J.s(a, "state"),
                    "country", J.s(a, "country"), "lat", J.d(a, "lat"), "lng", J.d(a, "lng"), "iata", J.s(a, "iata"),
                    "types", J.arr(List.of("airport", "point_of_interest", "establishment")),
                    "formatted_address", J.s(a, "city") + ", " + J.s(a, "state") + ", USA"));
        }
        return out;
    }

    private static JsonObject latLng(double[] p) {
        return J.obj("lat", p[0], "lng", p[1]);
    }

    /** Google's {text, value}: metres shown in miles, or seconds shown in minutes. */
    private static JsonObject textValue(double value, boolean distance) {
        if (distance) {
            double miles = value / 1609.344;
            return J.obj("text", miles < 0.2 ? Math.round(value * 3.28084) + " ft" : String.format(Locale.US, "%.1f mi", miles), "value", Math.round(value));
        }
        long minutes = Math.max(1, Math.round(value / 60));
        return J.obj("text", minutes >= 60 ? minutes / 60 + " hour " + minutes % 60 + " mins" : minutes + " mins", "value", Math.round(value));
    }

    /** "lat,lng", "place_id:ID" or a text to look up; null when it names nothing. */
    static double[] resolve(Store st, String spec) {
        double[] p = Geo.parse(spec);
        if (p != null || spec == null) {
            return p;
        }
        for (JsonObject place : allPlaces(st)) {
            if (spec.startsWith("place_id:") ? J.s(place, "place_id").equals(spec.substring(9)) : Store.matches(spec, place, "name", "formatted_address", "iata")) {
                return Store.point(place);
            }
        }
        return null;
    }

    private static Object directions(Req r) {
        Store st = r.store();
        double[] origin = resolve(st, r.q("origin")), destination = resolve(st, r.q("destination"));
        if (r.q("origin").isEmpty() || r.q("destination").isEmpty()) {
            return J.obj("routes", new JsonArray(), "status", "INVALID_REQUEST", "error_message", "origin and destination are required");
        }
        if (origin == null || destination == null) {
            return J.obj("routes", new JsonArray(), "status", "NOT_FOUND");
        }
        // points of the route; a stopover ends a leg, a "via:" point only bends it
        List<double[]> points = new ArrayList<>(List.of(origin));
        List<Boolean> stopover = new ArrayList<>(List.of(true));
        if (!r.q("waypoints").isEmpty()) {
            for (String w : r.q("waypoints").split("\\|")) {
                if (w.startsWith("optimize:")) {
                    continue;
                }
                double[] p = resolve(st, w.replaceFirst("^via:", ""));
                if (p == null) {
                    return J.obj("routes", new JsonArray(), "status", "NOT_FOUND");
                }
                points.add(p);
                stopover.add(!w.startsWith("via:"));
            }
        }
        points.add(destination);
        stopover.add(true);
        double factor = st.set("road_factor"), mps = st.set("average_speed_kmh") / 3.6;
        JsonObject factors = J.o(st.settings, "traffic_factors");
        String model = r.q("traffic_model").isEmpty() ? "best_guess" : r.q("traffic_model");
        double traffic = J.has(factors, model) ? J.d(factors, model) : 1;
        boolean withTraffic = !r.q("departure_time").isEmpty();
        JsonArray legs = new JsonArray();
        List<double[]> overview = new ArrayList<>();
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        int legStart = 0;
        for (int i = 1; i < points.size(); i++) {
            if (!stopover.get(i)) {
                continue;
            }
            JsonArray steps = new JsonArray();
            double legMeters = 0;
            for (int k = legStart + 1; k <= i; k++) {
                double[] a = points.get(k - 1), b = points.get(k);
                double meters = Geo.meters(a, b) * factor;
                List<double[]> line = Geo.densify(a, b, 400);
                overview.addAll(overview.isEmpty() ? line : line.subList(1, line.size()));
                legMeters += meters;
                String heading = COMPASS[(int) Math.round(Geo.bearing(a, b) / 45) % 8];
                steps.add(J.obj("distance", textValue(meters, true), "duration", textValue(meters / mps, false),
                        "start_location", latLng(a), "end_location", latLng(b), "polyline", J.obj("points", Geo.encode(line)),
                        "html_instructions", "Head <b>" + heading + "</b>", "travel_mode", "DRIVING"));
            }
            JsonObject leg = J.obj("distance", textValue(legMeters, true), "duration", textValue(legMeters / mps, false),
                    "start_location", latLng(points.get(legStart)), "end_location", latLng(points.get(i)),
                    "start_address", addressNear(st, points.get(legStart)), "end_address", addressNear(st, points.get(i)),
                    "steps", steps, "via_waypoint", new JsonArray(), "traffic_speed_entry", new JsonArray());
            if (withTraffic) {
                leg.add("duration_in_traffic", textValue(legMeters / mps * traffic, false));
            }
            legs.add(leg);
            legStart = i;
        }
        for (double[] p : points) {
            minLat = Math.min(minLat, p[0]);
            maxLat = Math.max(maxLat, p[0]);
            minLng = Math.min(minLng, p[1]);
            maxLng = Math.max(maxLng, p[1]);
        }
        JsonObject route = J.obj("bounds", J.obj("northeast", latLng(new double[]{maxLat, maxLng}), "southwest", latLng(new double[]{minLat, minLng})),
                "legs", legs, "overview_polyline", J.obj("points", Geo.encode(overview)), "summary", "Direct route",
                "warnings", new JsonArray(), "waypoint_order", new JsonArray(), "copyrights", "Backend replacement");
        return J.obj("geocoded_waypoints", new JsonArray(), "routes", J.arr(List.of(route)), "status", "OK");
    }

    /** The address of the nearest seeded place within 300 m, else the coordinates. */
    static String addressNear(Store st, double[] p) {
        for (JsonObject place : near(st, p, 300)) {
            return J.s(place, "formatted_address");
        }
        return String.format(Locale.US, "%.6f,%.6f", p[0], p[1]);
    }

    static List<JsonObject> near(Store st, double[] p, double radius) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject place : allPlaces(st)) {
            if (Geo.meters(p, Store.point(place)) <= radius) {
                out.add(place);
            }
        }
        out.sort(Comparator.comparingDouble(place -> Geo.meters(p, Store.point(place))));
        return out;
    }

    private static String vicinity(JsonObject place) {
        return J.has(place, "street_name") ? (J.s(place, "street_no") + " " + J.s(place, "street_name")).trim() + ", " + J.s(place, "city") : J.s(place, "city");
    }

    private static Object nearby(Req r) {
        double[] p = Geo.parse(r.q("location"));
        if (p == null) {
            return J.obj("results", new JsonArray(), "status", "INVALID_REQUEST");
        }
        double radius = r.q("radius").isEmpty() ? 5000 : Math.min(50000, Double.parseDouble(r.q("radius")));
        String type = r.q("type").isEmpty() ? r.q("types") : r.q("type");
        JsonArray results = new JsonArray();
        for (JsonObject place : near(r.store(), p, radius)) {
            List<String> types = J.strings(place.get("types"));
            boolean typeOk = type.isEmpty() || types.contains(type) || (type.equals("establishment") && !types.contains("street_address"));
            if (typeOk && Store.matches(r.q("keyword"), place, "name", "formatted_address")) {
                results.add(J.obj("name", J.s(place, "name"), "place_id", J.s(place, "place_id"),
                        "icon", "https://maps.gstatic.com/mapfiles/place_api/icons/v1/png_71/generic_business-71.png",
                        "vicinity", vicinity(place), "geometry", J.obj("location", latLng(Store.point(place))),
                        "types", place.get("types"), "business_status", "OPERATIONAL"));
            }
        }
        return J.obj("html_attributions", new JsonArray(), "results", results, "status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private static Object autocomplete(Req r) {
        String input = r.q("input").trim();
        if (input.isEmpty()) {
            return J.obj("predictions", new JsonArray(), "status", "INVALID_REQUEST");
        }
        double[] origin = Geo.parse(r.q("location"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject place : allPlaces(r.store())) {
            if (Store.matches(input, place, "name", "formatted_address", "iata")) {
                hits.add(place);
            }
        }
        String lower = input.toLowerCase();
        hits.sort(Comparator.comparingDouble(place -> (J.s(place, "name").toLowerCase().startsWith(lower) ? 0 : 1e9)
                + (origin == null ? 0 : Geo.meters(origin, Store.point(place)))));
        JsonArray predictions = new JsonArray();
        for (JsonObject place : hits) {
            String name = J.s(place, "name"), address = J.s(place, "formatted_address");
            String secondary = address.startsWith(name + ", ") ? address.substring(name.length() + 2) : address;
            int at = name.toLowerCase().indexOf(lower);
            JsonArray matched = at < 0 ? new JsonArray() : J.arr(List.of(J.obj("offset", at, "length", input.length())));
            JsonObject prediction = J.obj("description", name + ", " + secondary, "place_id", J.s(place, "place_id"), "matched_substrings", matched,
                    "structured_formatting", J.obj("main_text", name, "secondary_text", secondary,
                            "main_text_matched_substrings", matched.deepCopy()),
                    "types", place.get("types"), "terms", J.arr(List.of(J.obj("offset", 0, "value", name))));
            if (origin != null) {
                prediction.addProperty("distance_meters", Math.round(Geo.meters(origin, Store.point(place))));
            }
            predictions.add(prediction);
        }
        return J.obj("predictions", predictions, "status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
    }

    /** Google's address_components of a place. */
    private static JsonArray components(JsonObject place) {
        JsonArray c = new JsonArray();
        String[][] parts = {{"street_no", "street_number"}, {"street_name", "route"}, {"city", "locality"},
                {"state", "administrative_area_level_1"}, {"country", "country"}, {"zip", "postal_code"}};
        for (String[] part : parts) {
            if (!J.s(place, part[0]).isEmpty()) {
                String value = J.s(place, part[0]);
                c.add(J.obj("long_name", part[1].equals("country") && value.equals("US") ? "United States" : value, "short_name", value,
                        "types", J.arr(part[1].equals("locality") || part[1].startsWith("admin") || part[1].equals("country")
                                ? List.of(part[1], "political") : List.of(part[1]))));
            }
        }
        return c;
    }

    private static JsonObject placeResult(JsonObject place) {
        double[] p = Store.point(place);
        return J.obj("place_id", J.s(place, "place_id"), "name", J.s(place, "name"), "formatted_address", J.s(place, "formatted_address"),
                "address_components", components(place), "vicinity", vicinity(place), "types", place.get("types"),
                "geometry", J.obj("location", latLng(p), "viewport", J.obj("northeast", latLng(Geo.offset(p, 45, 200)), "southwest", latLng(Geo.offset(p, 225, 200)))),
                "international_phone_number", J.has(place, "phone") ? J.s(place, "phone") : null, "url", null);
    }

    private static Object details(Req r) {
        if (r.q("place_id").isEmpty()) {
            return J.obj("status", "INVALID_REQUEST", "error_message", "place_id is required");
        }
        for (JsonObject place : allPlaces(r.store())) {
            if (J.s(place, "place_id").equals(r.q("place_id"))) {
                JsonObject result = placeResult(place);
                if (!r.q("fields").isEmpty()) {
                    // only the asked fields, as Google does ("geometry/location" keeps geometry)
                    List<String> fields = new ArrayList<>();
                    for (String f : r.q("fields").split(",")) {
                        fields.add(f.trim().split("/")[0]);
                    }
                    result.keySet().removeIf(k -> !fields.contains(k));
                }
                return J.obj("html_attributions", new JsonArray(), "result", result, "status", "OK");
            }
        }
        return J.obj("status", "NOT_FOUND");
    }

    private static Object geocode(Req r) {
        List<JsonObject> hits = new ArrayList<>();
        if (!r.q("latlng").isEmpty()) {
            double[] p = Geo.parse(r.q("latlng"));
            if (p == null) {
                return J.obj("results", new JsonArray(), "status", "INVALID_REQUEST");
            }
            hits = near(r.store(), p, 1000);
        } else if (!r.q("place_id").isEmpty() || !r.q("address").isEmpty()) {
            for (JsonObject place : allPlaces(r.store())) {
                if (r.q("place_id").isEmpty() ? Store.matches(r.q("address"), place, "name", "formatted_address", "iata")
                        : J.s(place, "place_id").equals(r.q("place_id"))) {
                    hits.add(place);
                }
            }
        } else {
            return J.obj("results", new JsonArray(), "status", "INVALID_REQUEST");
        }
        JsonArray results = new JsonArray();
        hits.subList(0, Math.min(5, hits.size())).forEach(place -> results.add(placeResult(place)));
        return J.obj("results", results, "status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
    }
}
