// Part of the backend replacement that stands in for the app's server and Google's web APIs:
// the in-memory store, seeded from stubs/backend/seed.json, with look-ups, tokens and the JSON
// shapes (Location, Airport) that several areas share.
package com.dradavex.backend;

import com.dradavex.backend.BackendServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {

    final JsonObject seed;
    final JsonObject settings;
    final List<JsonObject> customers, accounts, airports, airlines, flights, places, vehicles, drivers, promos, providers;
    final List<JsonObject> rides = new ArrayList<>();
    final List<JsonObject> savedRides = new ArrayList<>();
    final List<JsonObject> outbox = new ArrayList<>();
    private final Map<String, Object[]> tokens = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private int nextId = 9001;
    int nextJobId = 70001;

    private Store(JsonObject seed) {
        this.seed = seed;
        this.settings = J.o(seed, "settings");
        customers = J.objs(seed.get("customers"));
        accounts = J.objs(seed.get("accounts"));
        airports = J.objs(seed.get("airports"));
        airlines = J.objs(seed.get("airlines"));
        flights = J.objs(seed.get("flights"));
        places = J.objs(seed.get("places"));
        vehicles = J.objs(seed.get("vehicle_types"));
        drivers = J.objs(seed.get("drivers"));
        promos = J.objs(seed.get("promo_codes"));
        providers = J.objs(seed.get("reward_providers"));
        // Tags name a seeded place; they are stored as full locations from here on.
        for (JsonObject c : customers) {
            for (JsonObject tag : J.objs(J.a(c, "tags"))) {
                JsonObject place = place(J.s(tag, "place"));
                if (place != null && !tag.has("location")) {
                    tag.add("location", placeLocation(place));
                }
            }
        }
    }

    static Store load(String path) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            return new Store(J.parse(text).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("Seed " + path + " not readable (run from the project root)", e);
        }
    }

    /**
     * Once the server has its address: the seed's picture paths become URLs on it, then the seeded
     * rides are booked (they copy their car's picture).
     */
    void startAt(String base) {
        vehicles.forEach(v -> v.addProperty("image", base + J.s(v, "image")));
        drivers.forEach(d -> d.addProperty("img_url", base + J.s(d, "img_url")));
        Rides.seed(this, J.objs(seed.get("rides")));
    }

    double set(String key) {
        return J.d(settings, key);
    }

    long now() {
        return System.currentTimeMillis();
    }

    int nextId() {
        return nextId++;
    }

    // #### Look-ups
    // #######################################

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (J.s(o, key).equalsIgnoreCase(value == null ? "" : value.trim())) {
                return o;
            }
        }
        return null;
    }

    JsonObject customer(int id) {
        return find(customers, "id", String.valueOf(id));
    }

    JsonObject customerByEmail(String email) {
        return find(customers, "email", email);
    }

    JsonObject customerByProfile(String profileId) {
        return find(customers, "profile_id", profileId);
    }

    JsonObject customerByInviteCode(String code) {
        return find(customers, "invite_code", code);
    }

    /** The customer named by a profile id in a path, or 404. */
    JsonObject profile(String profileId) {
        JsonObject c = customerByProfile(profileId);
        if (c == null) {
            throw new ApiError(404, 11004, "No profile " + profileId);
        }
        return c;
    }

    JsonObject account(String code) {
        return find(accounts, "code", code);
    }

    /** The account named in a path, or 404. */
    JsonObject accountOr404(String code) {
        JsonObject a = account(code);
        if (a == null) {
            throw new ApiError(404, 12004, "No account " + code);
        }
        return a;
    }

    JsonObject airport(String iata) {
        return find(airports, "iata", iata);
    }

    JsonObject place(String placeId) {
        return find(places, "place_id", placeId);
    }

    JsonObject vehicle(String code) {
        return find(vehicles, "code", code);
    }

    JsonObject driver(String id) {
        return find(drivers, "id", id);
    }

    JsonObject promo(String code) {
        return find(promos, "code", code);
    }

    JsonObject provider(int id) {
        return find(providers, "id", String.valueOf(id));
    }

    /** The member entry of the customer in the account, or null. */
    JsonObject member(JsonObject account, JsonObject customer) {
        for (JsonObject m : J.objs(J.a(account, "members"))) {
            if (J.i(m, "customer") == J.i(customer, "id")) {
                return m;
            }
        }
        return null;
    }

    String role(JsonObject account, JsonObject customer) {
        JsonObject m = member(account, customer);
        return m == null ? "" : J.s(m, "role");
    }

    boolean isAdmin(JsonObject account, JsonObject customer) {
        String role = role(account, customer);
        return role.equals("ACCOUNT_ADMIN") || role.equals("LIMITED_ADMIN");
    }

    /** The accounts the customer belongs to, the personal one first. */
    List<JsonObject> accountsOf(JsonObject customer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : accounts) {
            if (member(a, customer) != null) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparing(a -> !J.b(a, "personal")));
        return out;
    }

    JsonObject personalAccount(JsonObject customer) {
        for (JsonObject a : accountsOf(customer)) {
            if (J.b(a, "personal")) {
                return a;
            }
        }
        return null;
    }

    /** The caller must belong to the account (404 when unknown, 403 when not a member). */
    JsonObject memberAccount(String code, JsonObject me) {
        JsonObject a = accountOr404(code);
        if (member(a, me) == null) {
            throw new ApiError(403, 12003, "You are not a member of account " + code);
        }
        return a;
    }

    // #### Tokens
    // #######################################

    JsonObject issueTokens(JsonObject customer) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        long ttl = (long) (set("token_ttl_seconds") * 1000);
        tokens.put(access, new Object[]{J.i(customer, "id"), now() + (ttl > 0 ? ttl : 3600_000L)});
        refreshTokens.put(refresh, J.i(customer, "id"));
        return J.obj("token", access, "refresh_token", refresh, "token_type", "Bearer", "expires_in", ttl / 1000);
    }

    JsonObject refresh(String refreshToken) {
        Integer id = refreshTokens.remove(refreshToken == null ? "" : refreshToken);
        JsonObject c = id == null ? null : customer(id);
        if (c == null) {
            throw new ApiError(401, 10003, "Refresh token is not valid");
        }
        return issueTokens(c);
    }

    JsonObject customerForTokenOrNull(String token) {
        Object[] t = tokens.get(token);
        return t == null || (Long) t[1] < now() ? null : customer((Integer) t[0]);
    }

    JsonObject customerForToken(String token) {
        if (token == null || token.isEmpty()) {
            throw new ApiError(401, 10002, "Authorization is required");
        }
        Object[] t = tokens.get(token);
        if (t == null) {
            throw new ApiError(401, 10002, "Token is not valid");
        }
        if ((Long) t[1] < now()) {
            throw new ApiError(401, 10002, "Token has expired");
        }
        JsonObject c = customer((Integer) t[0]);
        if (c == null) {
            throw new ApiError(401, 10002, "The profile of this token is closed");
        }
        return c;
    }

    /** Drops every token of the customer (logout everywhere, profile closed). */
    void revokeTokens(int customerId) {
        tokens.values().removeIf(t -> (Integer) t[0] == customerId);
        refreshTokens.values().removeIf(id -> id == customerId);
    }

    void mail(String to, String subject, String text) {
        outbox.add(J.obj("to", to, "subject", subject, "text", text, "sent_at", now()));
    }

    // #### Shared shapes
    // #######################################

    /** {lat, lng} of a Location, Airport, place or driver object (latitude/longitude or lat/lng). */
    static double[] point(JsonObject o) {
        if (o == null) {
            return null;
        }
        if (J.has(o, "latitude") || J.has(o, "longitude")) {
            return new double[]{J.d(o, "latitude"), J.d(o, "longitude")};
        }
        if (J.has(o, "lat") || J.has(o, "lng")) {
            return new double[]{J.d(o, "lat"), J.d(o, "lng")};
        }
        return null;
    }

    /** A location the app can use: it carries coordinates other than 0,0. */
    static boolean located(JsonObject o) {
        double[] p = point(o);
        return p != null && (p[0] != 0 || p[1] != 0) && Math.abs(p[0]) <= 90 && Math.abs(p[1]) <= 180;
    }

    static String address(JsonObject place) {
        return (J.s(place, "street_no") + " " + J.s(place, "street_name")).trim() + ", " + J.s(place, "city") + ", "
                + J.s(place, "state") + " " + J.s(place, "zip") + ", " + (J.s(place, "country").equals("US") ? "USA" : J.s(place, "country"));
    }

    /** A seeded place as the app's Location model reads it. */
    JsonObject placeLocation(JsonObject place) {
        boolean landmark = J.b(place, "landmark");
        return J.obj("location_name", J.s(place, "name"), "street_no", J.s(place, "street_no"), "street_name", J.s(place, "street_name"),
                "city", J.s(place, "city"), "state", J.s(place, "state"), "zip", J.s(place, "zip"), "country", J.s(place, "country"),
                "location_type", landmark ? "LANDMARK" : "ADDRESS", "latitude", J.d(place, "lat"), "longitude", J.d(place, "lng"),
                "address", address(place), "category", J.strings(place.get("types")).isEmpty() ? "" : J.strings(place.get("types")).get(0),
                "query", J.s(place, "name"));
    }

    /** An airport with both the Airport keys and the Location keys (location_type AIRPORT). */
    JsonObject airportJson(JsonObject a) {
        return J.obj("id", J.i(a, "id"), "iata", J.s(a, "iata"), "icao", J.s(a, "icao"), "airport_id", J.s(a, "iata"),
                "name", J.s(a, "name"), "city", J.s(a, "city"), "state", J.s(a, "state"), "country", J.s(a, "country"),
                "latitude", J.d(a, "lat"), "longitude", J.d(a, "lng"), "lat", J.d(a, "lat"), "lon", J.d(a, "lng"),
                "radius", J.d(a, "radius_km"), "inside_pickup_formula", "MEET_AND_GREET",
                "location_name", J.s(a, "name"), "location_type", "AIRPORT", "airport_code", J.s(a, "iata"),
                "address", J.s(a, "name") + " (" + J.s(a, "iata") + "), " + J.s(a, "city") + ", " + J.s(a, "state"),
                "is_private_flight", false);
    }

    /** The airport whose area holds the point, or null. */
    JsonObject airportAt(double[] p) {
        for (JsonObject a : airports) {
            if (p != null && Geo.meters(p, point(a)) <= J.d(a, "radius_km") * 1000) {
                return a;
            }
        }
        return null;
    }

    /** Airports within km of the point, nearest first. */
    List<JsonObject> airportsNear(double[] p, double km) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : airports) {
            if (Geo.meters(p, point(a)) <= km * 1000) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparingDouble(a -> Geo.meters(p, point(a))));
        return out;
    }

    /** Time zone of a point: that of the nearest seeded airport. */
    ZoneId zoneAt(double[] p) {
        JsonObject best = null;
        for (JsonObject a : airports) {
            if (best == null || Geo.meters(p, point(a)) < Geo.meters(p, point(best))) {
                best = a;
            }
        }
        return best == null || p == null ? ZoneId.systemDefault() : ZoneId.of(J.s(best, "tz"));
    }

    /** Matches a text query against some fields, ignoring case; an empty query matches all. */
    static boolean matches(String query, JsonObject o, String... keys) {
        String q = query == null ? "" : query.trim().toLowerCase();
        if (q.isEmpty()) {
            return true;
        }
        StringBuilder text = new StringBuilder();
        for (String k : keys) {
            JsonElement e = J.get(o, k);
            text.append(' ').append(e == null ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString());
        }
        String hay = text.toString().toLowerCase();
        for (String word : q.split("[\\s,]+")) {
            if (!word.isEmpty() && !hay.contains(word)) {
                return false;
            }
        }
        return true;
    }

    static JsonArray list(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }
}
