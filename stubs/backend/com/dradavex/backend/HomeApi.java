// Part of the backend replacement that stands in for the app's server and Google's web APIs:
// what the home screen asks for - accounts, passengers, account requirements (UDFs), locations
// (recent, tagged, suggested, by name), airports, terminals, FBOs, flights and favourite places.
package com.dradavex.backend;

import com.dradavex.backend.BackendServer.ApiError;
import com.dradavex.backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Answers home-screen HTTP routes by registering handlers on a BackendServer; each handler reads
 * or edits the JSON objects held in the request's Store and returns a JSON result built with J, or
 * throws ApiError with an HTTP status, a numeric code and a message. Most handlers first resolve
 * whose data is involved, through AuthApi.editable, memberAccount or accountOr404, before they
 * read or change it. Recent places come from the customer's rides that are not cancelled, grouped
 * by rounded coordinates, while favourites are kept in the customer's "tags" array. Flight answers
 * are computed from stored flight rows for the requested date, with in-air and landed state set by
 * comparing against Store.now.
 */
final class HomeApi {

    private HomeApi() {
    }

    static void register(BackendServer s) {
        s.get("/profile/accounts/{p}", r -> accounts(r.store(), visibleProfile(r, r.g(1))));
        s.get("/profile/accounts/", r -> accounts(r.store(), r.me));
        s.get("/profile/reader-needed/{p}/{a}", r -> String.valueOf(readerNeeded(r)));
        s.get("/account/basic/{c}", HomeApi::basicAccounts);
        s.get("/passengers/all-pax-info/{a}/{c}", HomeApi::passengerInfo);
        s.get("/passengers/{a}", HomeApi::passengers);
        s.delete("/passengers/{a}/{c}", HomeApi::removePassenger);
        s.get("/udfs/account/{a}/profile/{p}", HomeApi::requirements);
        s.get("/udfs/account/{a}/profile/", HomeApi::requirements);
        s.get("/udfs/search-values/{a}/{id}/{q}", HomeApi::requirementValues);
        s.post("/udfs/account/{a}", HomeApi::checkUdf);
        s.post("/customer-udf/save/{c}/account/{a}", HomeApi::saveUdf);
        s.get("/car-class-restriction/list-merchandise-car-classes", HomeApi::carClasses);
        s.get("/car-class-restriction/list-all-car-class-labels/web", r -> {
            List<String> labels = new ArrayList<>();
            r.store().vehicles.forEach(v -> labels.add(J.s(v, "description")));
            return J.arr(labels);
        });
        // locations: literal paths before /locations/{profileId}
        s.get("/locations/airports", r -> airportList(r.store(), r.q("query")));
        s.get("/locations/airports/nearby", HomeApi::airportAtPoint);
        s.get("/locations/suggest", r -> suggest(r, false));
        s.get("/website/locations/suggest", r -> suggest(r, true));
        s.get("/locations/tags/{p}", r -> taggedLocations(visibleProfile(r, r.g(1))));
        s.get("/locations", r -> J.obj("locations", search(r.store(), r.q("query"))));
        s.get("/locations/{p}", r -> recentLocations(r.store(), visibleProfile(r, r.g(1))));
        s.get("/locations/", r -> recentLocations(r.store(), r.me));
        s.post("/locations/{p}/tags", r -> tag(r, editableProfile(r, r.g(1)), null, J.s(r.body(), "tag")));
        s.put("/locations/{p}/tags/{tag*}", r -> tag(r, editableProfile(r, r.g(1)), decodeTag(r.g(2)), J.s(r.body(), "tag")));
        s.get("/customer/tag-address", r -> favourites(r.store(), tagOwner(r)));
        s.put("/customer/tag-address", HomeApi::updateTag);
        s.delete("/customer/tag-address", HomeApi::deleteTag);
        s.get("/airport/nearby", r -> Store.list(airportsAround(r.store(), new double[]{r.qd("latitude"), r.qd("longitude")})));
        s.get("/airport/search", r -> airportList(r.store(), r.q("query")));
        s.get("/airport/{iata}/fbos", HomeApi::fbos);
        s.get("/airport/{iata}/pickup_options", HomeApi::pickupOptions);
        s.get("/terminal/find_all", HomeApi::terminals);
        s.get("/airlines/search", HomeApi::airlines);
        s.post("/flightstatus/status", HomeApi::flightStatus);
        s.get("/flightcheck/find/{al}/departing_from/{dep}/arriving_to/{arr}", r -> flightCheck(r, r.g(1), null, r.g(2), r.g(3)));
        s.get("/flightcheck/get/{al}/{no}/departing_from/{dep}", r -> flightCheck(r, r.g(1), r.g(2), r.g(3), null));
    }

    // #### Profiles, accounts and passengers
    // #######################################

    /** A profile the caller may look at: self, or a member of an account the caller administers. */
    static JsonObject visibleProfile(Req r, String profileId) {
        JsonObject c = r.store().profile(profileId);
        return AuthApi.editable(r.store(), r.me, J.i(c, "id"));
    }

    static JsonObject editableProfile(Req r, String profileId) {
        return visibleProfile(r, profileId);
    }

    /** Account.role carries the role's display name (DataService.canEditEventRide compares it); account_role the code. */
    static final Map<String, String> ROLE_NAMES = Map.of("ACCOUNT_ADMIN", "Administrator", "LIMITED_ADMIN", "Travel Arranger", "EMPLOYEE", "Passenger");

    static JsonArray accounts(Store st, JsonObject c) {
        JsonArray out = new JsonArray();
        for (JsonObject a : st.accountsOf(c)) {
            String role = st.role(a, c);
            out.add(J.obj("authorized_wait_applicable", J.b(a, "authorized_wait_applicable"), "personal", J.b(a, "personal"),
                    "profile_id", J.s(c, "profile_id"), "account_code", J.s(a, "code"), "account_name", J.s(a, "name"),
                    "role", ROLE_NAMES.getOrDefault(role, role), "account_role", role, "credit_card_supported", J.b(a, "credit_card_supported") || J.b(a, "personal")));
        }
        return out;
    }

    private static boolean readerNeeded(Req r) {
        JsonObject a = r.store().account(r.g(2));
        return a != null && J.b(a, "billing_address_required");
    }

    private static Object basicAccounts(Req r) {
        JsonObject c = AuthApi.editable(r.store(), r.me, r.gi(1));
        JsonArray out = new JsonArray();
        for (JsonObject a : r.store().accountsOf(c)) {
            out.add(J.obj("account_name", J.s(a, "name"), "entity_id", J.s(a, "code")));
        }
        return out;
    }

    static JsonObject passengerJson(Store st, JsonObject account, JsonObject c, JsonObject me) {
        boolean booker = c == me || st.isAdmin(account, me);
        JsonObject personal = st.personalAccount(c);
        return J.obj("profile_id", J.s(c, "profile_id"), "first_name", J.s(c, "first_name"), "last_name", J.s(c, "last_name"),
                "business_account_code", J.b(account, "personal") ? "" : J.s(account, "code"),
                "personal_account_code", personal == null ? "" : J.s(personal, "code"),
                "email", J.s(c, "email"), "phone", J.s(c, "phone"), "type", st.role(account, c),
                "booker_can_view_billing_information", booker, "booker_can_edit_billing_information", booker,
                "booker_can_view_location_information", booker, "booker_can_edit_location_information", booker,
                "authorized_wait_applicable", J.b(account, "authorized_wait_applicable"));
    }

    /** Admins see every member of the account; others only themselves. */
    private static Object passengers(Req r) {
        Store st = r.store();
        JsonObject account = st.memberAccount(r.g(1), r.me);
        JsonArray out = new JsonArray();
        for (JsonObject m : J.objs(J.a(account, "members"))) {
            JsonObject c = st.customer(J.i(m, "customer"));
            if (c != null && (c == r.me || st.isAdmin(account, r.me))) {
                out.add(passengerJson(st, account, c, r.me));
            }
        }
        return out;
    }

    private static Object passengerInfo(Req r) {
        Store st = r.store();
        JsonObject account = st.memberAccount(r.g(1), r.me);
        JsonObject c = st.customer(r.gi(2));
        if (c == null || st.member(account, c) == null) {
            throw new ApiError(404, 12005, "No such passenger in account " + r.g(1));
        }
        if (c != r.me && !st.isAdmin(account, r.me)) {
            throw new ApiError(403, 11003, "You may not see this passenger");
        }
        List<String> allowed = J.strings(account.get("allowed_car_classes"));
        JsonArray classes = new JsonArray(), policies = new JsonArray(), cards = new JsonArray(), arrangers = new JsonArray();
        for (JsonObject v : st.vehicles) {
            boolean onAccount = !allowed.isEmpty() && !allowed.contains(J.s(v, "code"));
            if (!onAccount) {
                classes.add(J.obj("id", J.s(v, "code"), "description", J.s(v, "description")));
            }
            policies.add(J.obj("car_class", J.s(v, "code"), "label", J.s(v, "description"),
                    "restricted_for_passenger", onAccount, "restricted_on_account", onAccount));
        }
        for (JsonObject card : J.objs(J.a(c, "cards"))) {
            if (J.s(card, "account").equals(J.s(account, "code"))) {
                cards.add(WalletApi.accountFop(card, account));
            }
        }
        for (JsonObject m : J.objs(J.a(account, "members"))) {
            JsonObject arranger = st.customer(J.i(m, "customer"));
            if (arranger != null && J.s(m, "role").equals("LIMITED_ADMIN")) {
                arrangers.add(J.obj("customer_id", J.i(arranger, "id"), "first_name", J.s(arranger, "first_name"),
                        "last_name", J.s(arranger, "last_name"), "group_id", 1, "membership_id", J.i(arranger, "id"), "status", "ACTIVE"));
            }
        }
        return J.obj("account_id", J.s(account, "code"), "added_cccs", cards, "allowed_car_classes", classes,
                "can_use_acct_as_fop", J.s(account, "payment_method").equals("DIRECT_BILLING"), "car_class_restriction_policies", policies,
                "customer_info", J.obj("customer_no", J.i(c, "id"), "email", J.s(c, "email"), "first_name", J.s(c, "first_name"),
                        "last_name", J.s(c, "last_name"), "job_title", J.s(c, "job_title"), "mobile_number", J.s(c, "phone"),
                        "mobile_prefix", J.s(c, "mobile_prefix"), "notes", J.s(c, "notes"), "role", st.role(account, c),
                        "status", J.has(c, "status") ? J.s(c, "status") : "ACTIVE"),
                "payments", WalletApi.payments(st, account, c, r.me), "preff_car_class", J.s(c, "pref_car_class"),
                "removed_cccs", new JsonArray(), "role", st.role(account, c), "send_activation_email", false,
                "travel_arrangers_for_account", arrangers, "travel_arrangers_for_passenger", arrangers.deepCopy());
    }

    private static Object removePassenger(Req r) {
        Store st = r.store();
        JsonObject account = st.accountOr404(r.g(1));
        JsonObject c = st.customer(r.gi(2));
        JsonObject member = c == null ? null : st.member(account, c);
        if (member == null) {
            throw new ApiError(404, 12005, "No such passenger in account " + r.g(1));
        }
        // a member may leave the account; only an admin may remove someone else
        if (c != r.me && !st.isAdmin(account, r.me)) {
            throw new ApiError(403, 12006, "Only an account admin may remove passengers");
        }
        J.a(account, "members").remove(member);
        return new JsonObject();
    }

    // #### Account requirements (UDFs)
    // #######################################

    static JsonArray requirementsOf(Store st, JsonObject account, JsonObject c) {
        JsonObject values = J.o(J.o(c, "udf_values"), J.s(account, "code"));
        JsonArray out = new JsonArray();
        for (JsonObject req : J.objs(J.a(account, "requirements"))) {
            JsonObject o = req.deepCopy();
            String saved = J.s(values, J.s(req, "id"));
            o.addProperty("value", saved.isEmpty() ? J.s(req, "default_value") : saved);
            out.add(o);
        }
        return out;
    }

    private static Object requirements(Req r) {
        JsonObject account = r.store().memberAccount(r.g(1), r.me);
        JsonObject c = r.groups.length > 1 && !r.g(2).equals("null") ? visibleProfile(r, r.g(2)) : r.me;
        return requirementsOf(r.store(), account, c);
    }

    private static Object requirementValues(Req r) {
        JsonObject account = r.store().memberAccount(r.g(1), r.me);
        JsonArray out = new JsonArray();
        for (JsonObject req : J.objs(J.a(account, "requirements"))) {
            if (J.i(req, "id") != r.gi(2)) {
                continue;
            }
            int order = 0;
            for (String v : J.strings(req.get("allowed_values"))) {
                if (v.toLowerCase().contains(r.g(3).toLowerCase())) {
                    out.add(J.obj("id", J.i(req, "id"), "name", v, "default_value", J.s(req, "default_value"), "min_len", J.i(req, "min_len"),
                            "max_len", J.i(req, "max_len"), "format", J.s(req, "format"), "required", J.b(req, "required"),
                            "displayOrder", ++order, "allowed_values", v));
                }
            }
        }
        return out;
    }

    /** Why the value does not fit the requirement, or null when it fits. */
    static String[] udfError(JsonObject req, String value) {
        String v = value == null ? "" : value.trim();
        if (v.isEmpty()) {
            return J.b(req, "required") ? new String[]{"REQUIRED", J.s(req, "name") + " is required"} : null;
        }
        if ((J.i(req, "min_len") > 0 && v.length() < J.i(req, "min_len")) || (J.i(req, "max_len") > 0 && v.length() > J.i(req, "max_len"))) {
            return new String[]{"LENGTH", J.s(req, "name") + " must have " + J.i(req, "min_len") + " to " + J.i(req, "max_len") + " characters"};
        }
        List<String> allowed = J.strings(req.get("allowed_values"));
        if (!allowed.isEmpty() && !allowed.contains(v)) {
            return new String[]{"NOT_ALLOWED", J.s(req, "name") + " must be one of " + String.join(", ", allowed)};
        }
        return null;
    }

    private static Object checkUdf(Req r) {
        JsonObject account = r.store().memberAccount(r.g(1), r.me);
        Map<Integer, String> sent = new LinkedHashMap<>();
        for (JsonObject o : J.objs(r.bodyArray())) {
            sent.put(J.has(o, "id") ? J.i(o, "id") : J.i(o, "udf_id"), J.s(o, "value"));
        }
        JsonArray out = new JsonArray();
        for (JsonObject req : J.objs(J.a(account, "requirements"))) {
            String[] error = udfError(req, sent.get(J.i(req, "id")));
            out.add(J.obj("id", J.i(req, "id"), "error_type", error == null ? "" : error[0],
                    "message", error == null ? "" : error[1], "valid", error == null));
        }
        return out;
    }

    private static Object saveUdf(Req r) {
        Store st = r.store();
        JsonObject c = AuthApi.editable(st, r.me, r.gi(1));
        JsonObject account = st.memberAccount(r.g(2), c);
        JsonObject values = J.o(c, "udf_values");
        if (values == null) {
            c.add("udf_values", values = new JsonObject());
        }
        JsonObject forAccount = J.o(values, J.s(account, "code"));
        if (forAccount == null) {
            values.add(J.s(account, "code"), forAccount = new JsonObject());
        }
        for (JsonObject o : J.objs(r.bodyArray())) {
            JsonObject req = null;
            for (JsonObject candidate : J.objs(J.a(account, "requirements"))) {
                if (J.i(candidate, "id") == J.i(o, "req_no")) {
                    req = candidate;
                }
            }
            if (req == null) {
                throw new ApiError(404, 13004, "No requirement " + J.i(o, "req_no") + " in account " + J.s(account, "code"));
            }
            String[] error = udfError(req, J.s(o, "value"));
            if (error != null && !J.s(o, "value").isEmpty()) {
                throw new ApiError(400, 13001, error[1]);
            }
            forAccount.addProperty(J.s(req, "id"), J.s(o, "value").trim());
        }
        return new JsonObject();
    }

    private static Object carClasses(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject v : r.store().vehicles) {
            out.add(J.obj("car_class", J.s(v, "code"), "car_class_label", J.s(v, "description"),
                    "medium_merchandising_image_url", J.s(v, "image"), "big_merchandising_image_url", J.s(v, "image")));
        }
        return out;
    }

    // #### Locations
    // #######################################

    /** Places the customer was picked up at or dropped at, from the rides, most recent first. */
    static List<JsonObject> history(Store st, JsonObject c) {
        Map<String, JsonObject> byPlace = new LinkedHashMap<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        List<JsonObject> rides = new ArrayList<>();
        for (JsonObject ride : st.rides) {
            if ((J.i(ride, Rides.BOOKER) == J.i(c, "id") || J.s(ride, "passenger_profile_id").equals(J.s(c, "profile_id")))
                    && !"CANCELLED".equals(Rides.phase(st, ride))) {
                rides.add(ride);
            }
        }
        rides.sort(Comparator.comparingDouble(ride -> -J.d(ride, Rides.PICKUP_AT)));
        for (JsonObject ride : rides) {
            for (String end : new String[]{"pickup", "drop_off"}) {
                JsonObject loc = J.o(ride, end);
                if (!Store.located(loc)) {
                    continue;
                }
                double[] p = Store.point(loc);
                String key = Math.round(p[0] * 1e4) + ":" + Math.round(p[1] * 1e4);
                JsonObject h = byPlace.computeIfAbsent(key, k -> J.obj("customer_no", J.i(c, "id"), "pu_rank", 0, "do_rank", 0,
                        "deleted", false, "location", loc.deepCopy(), "crossing", "", "instructions", J.s(loc, "instructions"), "remarks", ""));
                String rank = end.equals("pickup") ? "pu_rank" : "do_rank", last = end.equals("pickup") ? "last_pu_at" : "last_do_at";
                h.addProperty(rank, J.i(h, rank) + 1);
                if (!h.has(last)) {
                    h.addProperty(last, f.format(new Date((long) J.d(ride, Rides.PICKUP_AT))));
                }
            }
        }
        return new ArrayList<>(byPlace.values());
    }

    private static Object recentLocations(Store st, JsonObject c) {
        JsonArray out = new JsonArray();
        for (JsonObject h : history(st, c)) {
            if (out.size() < 10) {
                out.add(J.o(h, "location"));
            }
        }
        return out;
    }

    static JsonObject tagLocation(JsonObject tag) {
        JsonObject loc = J.copy(J.o(tag, "location"));
        loc.addProperty("tag", J.s(tag, "tag"));
        // the app names a tagged place by its tag (Home, Office, ...) from location_name
        loc.addProperty("location_name", J.s(tag, "tag"));
        loc.addProperty("location_type", "TAGGED");
        loc.addProperty("instructions", J.s(tag, "instructions"));
        return loc;
    }

    private static Object taggedLocations(JsonObject c) {
        JsonArray out = new JsonArray();
        J.objs(J.a(c, "tags")).forEach(t -> out.add(tagLocation(t)));
        return out;
    }

    private static String param(Req r, String name) {
        String v = r.q(name);
        return v.equals("null") ? "" : v;
    }

    /** Suggestions around lat/lng: airports nearby, the customer's history and tags (and landmarks for the website form). */
    private static Object suggest(Req r, boolean website) {
        Store st = r.store();
        double[] p = {r.qd("lat"), r.qd("lng")};
        String query = param(r, "query");
        JsonObject c = r.me;
        if (!param(r, "customerId").isEmpty()) {
            c = AuthApi.editable(st, r.me, Integer.parseInt(param(r, "customerId")));
        } else if (!param(r, "profileId").isEmpty()) {
            c = visibleProfile(r, param(r, "profileId"));
        }
        JsonArray airports = new JsonArray(), history = new JsonArray(), tags = new JsonArray(), landmarks = new JsonArray();
        for (JsonObject a : query.isEmpty() ? st.airportsNear(p, st.set("nearby_airport_km")) : st.airports) {
            if (Store.matches(query, a, "iata", "name", "city")) {
                airports.add(st.airportJson(a));
            }
        }
        for (JsonObject h : history(st, c)) {
            if (Store.matches(query, J.o(h, "location"), "location_name", "address", "city")) {
                history.add(h);
            }
        }
        for (JsonObject t : J.objs(J.a(c, "tags"))) {
            if (Store.matches(query, J.o(t, "location"), "location_name", "address", "city") || Store.matches(query, t, "tag")) {
                tags.add(J.obj("location", tagLocation(t), "crossing", "", "instructions", J.s(t, "instructions"), "remarks", "", "tag", J.s(t, "tag")));
            }
        }
        JsonObject out = J.obj("nearby_airports", airports, "address_history_list", history, "tagged_addresses", tags);
        if (website) {
            List<JsonObject> marks = new ArrayList<>();
            for (JsonObject place : st.places) {
                if (J.b(place, "landmark") && Store.matches(query, place, "name", "street_name", "city")) {
                    marks.add(place);
                }
            }
            marks.sort(Comparator.comparingDouble(m -> Geo.meters(p, Store.point(m))));
            for (JsonObject m : marks) {
                int pu = 0, dr = 0;
                for (JsonObject ride : st.rides) {
                    pu += Geo.meters(Store.point(m), Store.point(J.o(ride, "pickup"))) < 100 ? 1 : 0;
                    dr += Geo.meters(Store.point(m), Store.point(J.o(ride, "drop_off"))) < 100 ? 1 : 0;
                }
                landmarks.add(J.obj("customer_id", J.i(c, "id"), "pu_rank", pu, "do_rank", dr, "deleted", false,
                        "location", st.placeLocation(m), "crossing", "", "instructions", "", "remarks", "", "tag", J.s(m, "name"),
                        "customer_first_name", J.s(c, "first_name"), "customer_last_name", J.s(c, "last_name"), "customer_no", J.s(c, "id")));
            }
            out.add("landmarks_list", landmarks);
        }
        return out;
    }

    /** Places and airports scored by how many words of the query they hold, best first. */
    static JsonArray search(Store st, String query) {
        List<Object[]> scored = new ArrayList<>();
        String[] words = query.toLowerCase().split("[\\s,]+");
        for (JsonObject a : st.airports) {
            scored.add(new Object[]{score(words, J.s(a, "iata") + " " + J.s(a, "name") + " " + J.s(a, "city") + " airport") + 1, st.airportJson(a)});
        }
        for (JsonObject p : st.places) {
            scored.add(new Object[]{score(words, J.s(p, "name") + " " + Store.address(p)), st.placeLocation(p)});
        }
        int best = 0;
        for (Object[] s : scored) {
            best = Math.max(best, (Integer) s[0]);
        }
        scored.sort((x, y) -> (Integer) y[0] - (Integer) x[0]);
        JsonArray out = new JsonArray();
        for (Object[] s : scored) {
            if ((Integer) s[0] >= Math.max(2, best - 1) && out.size() < 10) {
                out.add((JsonElement) s[1]);
            }
        }
        return out;
    }

    private static int score(String[] words, String text) {
        String hay = " " + text.toLowerCase().replace(",", " ") + " ";
        int n = 0;
        for (String w : words) {
            n += w.length() > 1 && hay.contains(w) ? 1 : 0;
        }
        return n;
    }

    // #### Favourite places
    // #######################################

    private static String decodeTag(String encoded) {
        try {
            return new String(Base64.getMimeDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, 15003, "The tag in the path is not Base64");
        }
    }

    static JsonObject findTag(JsonObject c, String tag) {
        for (JsonObject t : J.objs(J.a(c, "tags"))) {
            if (J.s(t, "tag").equalsIgnoreCase(tag.trim())) {
                return t;
            }
        }
        return null;
    }

    /**
     * A Location from the favourite-place keys (type, street_no, street_name, city, ...); one sent
     * with its position only, or without its street (a place the device's geocoder named), gets
     * the address found there, as a geocoder gives it.
     */
    private static JsonObject locationFrom(Store st, JsonObject b) {
        if (!Store.located(b)) {
            throw new ApiError(400, 15002, "The place needs a position");
        }
        JsonObject loc = J.copy(b);
        List<JsonObject> there = Google.near(st, Store.point(b), 1000);
        if ((J.s(b, "city").isEmpty() || J.s(b, "street_name").isEmpty()) && !there.isEmpty()) {
            for (String key : new String[]{"street_no", "street_name", "city", "state", "zip", "country"}) {
                loc.addProperty(key, J.s(there.get(0), key));
            }
        }
        String type = J.s(b, "type").isEmpty() ? J.s(b, "location_type") : J.s(b, "type");
        loc.addProperty("location_type", type.isEmpty() ? "ADDRESS" : type);
        if (J.s(loc, "address").isEmpty()) {
            // the street as sent (the app may send the whole address as the street), then what it lacks
            List<String> parts = new ArrayList<>();
            String street = (J.s(loc, "street_no") + " " + J.s(loc, "street_name")).trim();
            for (String part : new String[]{street, J.s(loc, "city"), (J.s(loc, "state") + " " + J.s(loc, "zip")).trim()}) {
                if (!part.isEmpty() && (part == street || !street.contains(part))) {
                    parts.add(part);
                }
            }
            loc.addProperty("address", String.join(", ", parts));
        }
        if (J.s(loc, "location_name").isEmpty()) {
            loc.addProperty("location_name", J.s(b, "tag"));
        }
        loc.remove("tag");
        loc.remove("type");
        return loc;
    }

    /** Creates (oldTag null) or replaces a favourite; 409 when the new name is taken by another. */
    private static Object tag(Req r, JsonObject c, String oldTag, String newTag) {
        if (newTag.trim().isEmpty()) {
            throw new ApiError(400, 15004, "The favourite needs a name");
        }
        JsonObject existing = findTag(c, newTag);
        JsonObject old = oldTag == null ? null : findTag(c, oldTag);
        if (existing != null && existing != old && (oldTag == null || !oldTag.equalsIgnoreCase(newTag))) {
            throw new ApiError(409, 15001, "A favourite named " + newTag + " exists");
        }
        JsonObject loc = locationFrom(r.store(), r.body());
        JsonArray tags = J.a(c, "tags");
        if (old != null) {
            tags.remove(old);
        }
        if (existing != null) {
            tags.remove(existing);
        }
        tags.add(J.obj("tag", newTag.trim(), "location", loc, "instructions", J.s(r.body(), "instructions")));
        return new JsonObject();
    }

    private static JsonObject tagOwner(Req r) {
        String no = param(r, "customerNo");
        return no.isEmpty() ? r.me : AuthApi.editable(r.store(), r.me, Integer.parseInt(no));
    }

    private static Object updateTag(Req r) {
        JsonObject c = tagOwner(r);
        JsonObject t = findTag(c, r.q("tag"));
        if (t == null) {
            throw new ApiError(404, 15005, "No favourite named " + r.q("tag"));
        }
        JsonObject body = r.json().isJsonObject() ? r.json().getAsJsonObject() : new JsonObject();
        t.add("location", locationFrom(r.store(), body));
        t.addProperty("instructions", J.s(body, "instructions"));
        return new JsonObject();
    }

    private static Object deleteTag(Req r) {
        JsonObject b = r.body();
        String no = J.s(b, "customerNo");
        JsonObject c = no.isEmpty() || no.equals("null") ? r.me : AuthApi.editable(r.store(), r.me, (int) Double.parseDouble(no));
        JsonObject t = findTag(c, J.s(b, "tag"));
        if (t == null) {
            throw new ApiError(404, 15005, "No favourite named " + J.s(b, "tag"));
        }
        J.a(c, "tags").remove(t);
        return new JsonObject();
    }

    private static Object favourites(Store st, JsonObject c) {
        JsonArray out = new JsonArray();
        for (JsonObject t : J.objs(J.a(c, "tags"))) {
            out.add(J.obj("customer_no", J.i(c, "id"), "pu_rank", 0, "do_rank", 0, "deleted", false, "location", tagLocation(t),
                    "crossing", "", "instructions", J.s(t, "instructions"), "remarks", "", "tag", J.s(t, "tag")));
        }
        return out;
    }

    // #### Airports and flights
    // #######################################

    static List<JsonObject> airportsAround(Store st, double[] p) {
        List<JsonObject> out = new ArrayList<>();
        st.airportsNear(p, st.set("nearby_airport_km")).forEach(a -> out.add(st.airportJson(a)));
        return out;
    }

    private static Object airportList(Store st, String query) {
        JsonArray out = new JsonArray();
        for (JsonObject a : st.airports) {
            if (Store.matches(query, a, "iata", "icao", "name", "city", "state")) {
                out.add(st.airportJson(a));
            }
        }
        return out;
    }

    private static Object airportAtPoint(Req r) {
        JsonObject a = r.store().airportAt(new double[]{r.qd("latitude"), r.qd("longitude")});
        if (a == null) {
            throw new ApiError(404, 16004, "No airport at this point");
        }
        return r.store().airportJson(a);
    }

    private static JsonObject airportOr404(Store st, String iata) {
        JsonObject a = st.airport(iata);
        if (a == null) {
            throw new ApiError(404, 16005, "No airport " + iata);
        }
        return a;
    }

    private static Object fbos(Req r) {
        JsonObject a = airportOr404(r.store(), r.g(1));
        JsonArray out = new JsonArray();
        for (JsonObject f : J.objs(J.a(a, "fbos"))) {
            out.add(J.obj("id", J.s(f, "id"), "name", J.s(f, "name"), "location", J.s(f, "location"),
                    "lat", J.d(f, "lat"), "lon", J.d(f, "lng"), "airport_iata", J.s(a, "iata")));
        }
        if (out.size() == 0) {
            throw new ApiError(404, 16006, "No FBO at " + J.s(a, "iata"));
        }
        return out;
    }

    private static Object pickupOptions(Req r) {
        JsonObject a = airportOr404(r.store(), r.g(1));
        boolean inside = false, outside = false;
        for (JsonObject t : J.objs(J.a(a, "terminals"))) {
            inside |= J.b(t, "inside");
            outside |= J.b(t, "outside");
        }
        return J.obj("inside_pickup", inside ? "Meet & greet inside the terminal" : "", "inside_price", inside ? r.store().set("meet_greet_charge") : 0,
                "outside_pickup", outside ? "Curbside pickup" : "", "outside_price", 0.0);
    }

    private static Object terminals(Req r) {
        JsonObject a = r.store().airport(r.q("iata"));
        JsonArray out = new JsonArray();
        for (JsonObject t : a == null ? new ArrayList<JsonObject>() : J.objs(J.a(a, "terminals"))) {
            out.add(J.obj("name", J.s(t, "name"), "inside_pickup_allowed", J.b(t, "inside"), "outside_pickup_allowed", J.b(t, "outside")));
        }
        return out;
    }

    private static Object airlines(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject a : r.store().airlines) {
            // the app also searches with the picked "Name (CODE)"
            if (Store.matches(r.q("query").replaceAll("[()]", " "), a, "code", "name")) {
                out.add(J.obj("name", J.s(a, "name"), "code", J.s(a, "code")));
            }
        }
        if (out.size() == 0) {
            throw new ApiError(404, 16007, "No airline matches " + r.q("query"));
        }
        return out;
    }

    private static JsonObject flightAirport(JsonObject a) {
        return J.obj("name", J.s(a, "name"), "iata_code", J.s(a, "iata"), "icao_code", J.s(a, "icao"),
                "city", J.s(a, "city"), "country", J.s(a, "country"), "state", J.s(a, "state"));
    }

    /** FlightInfo for a seeded flight departing on the local date; state (in air, landed) from now. */
    static JsonObject flightInfo(Store st, JsonObject f, LocalDate departureDate) {
        JsonObject from = st.airport(J.s(f, "from")), to = st.airport(J.s(f, "to"));
        ZoneId fromZone = ZoneId.of(J.s(from, "tz")), toZone = ZoneId.of(J.s(to, "tz"));
        ZonedDateTime dep = ZonedDateTime.of(departureDate, LocalTime.parse(J.s(f, "departs")), fromZone);
        ZonedDateTime arr = ZonedDateTime.of(departureDate, LocalTime.parse(J.s(f, "arrives")), toZone);
        while (!arr.isAfter(dep)) {
            arr = arr.plusDays(1);
        }
        DateTimeFormatter local = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        long now = st.now();
        boolean departed = dep.toInstant().toEpochMilli() <= now, landed = arr.toInstant().toEpochMilli() <= now;
        JsonObject airline = null;
        for (JsonObject a : st.airlines) {
            airline = J.s(a, "code").equals(J.s(f, "airline")) ? a : airline;
        }
        String id = J.s(f, "airline") + J.s(f, "number") + "-" + departureDate;
        return J.obj("aircraft", J.s(f, "aircraft"), "airline", J.obj("name", J.s(airline, "name"), "code", J.s(f, "airline")),
                "actual_departure_time", departed ? dep.format(local) : "", "arrival_gate", J.s(f, "arr_gate"), "arrival_terminal", J.s(f, "arr_terminal"),
                "arrival_date_time_estimated_local", arr.format(local), "arrival_date_time_scheduled_local", arr.format(local),
                "arrival_time_zone_offset", arr.getOffset().getTotalSeconds() / 3600, "cancelled", false, "delayed", false,
                "departure_airport", flightAirport(from), "origin_arrival_airport", flightAirport(to),
                "departure_date_time_estimated_local", dep.format(local), "departure_date_time_scheduled_local", dep.format(local),
                "departure_gate", J.s(f, "dep_gate"), "departure_terminal", J.s(f, "dep_terminal"),
                "departure_time_zone_offset", dep.getOffset().getTotalSeconds() / 3600, "diverted", false, "flight_id", id,
                "flight_number", J.s(f, "number"), "general_aviation", "", "holding", false, "in_air", departed && !landed,
                "landed", landed, "map", "", "provider_unigue_flight_id", id,
                "scheduled_arrival_time", arr.format(local), "scheduled_departure_time", dep.format(local));
    }

    private static Object flightStatus(Req r) {
        Store st = r.store();
        JsonObject b = r.body();
        String airline = J.s(b, "flight_airline"), number = J.s(b, "flight_number").replaceFirst("^" + airline, "").trim();
        boolean arrival = J.b(b, "flight_type_is_arrival");
        LocalDate date;
        try {
            date = LocalDate.parse(J.s(b, "flight_date"));
        } catch (RuntimeException e) {
            throw new ApiError(400, 16001, "flight_date must be yyyy-MM-dd");
        }
        for (JsonObject f : st.flights) {
            if (J.s(f, "airline").equalsIgnoreCase(airline) && J.s(f, "number").equals(number)) {
                String end = arrival ? J.s(f, "to") : J.s(f, "from");
                if (!J.s(b, "flight_airport").isEmpty() && !end.equalsIgnoreCase(J.s(b, "flight_airport"))) {
                    throw new ApiError(404, 16003, airline + number + (arrival ? " does not arrive at " : " does not depart from ") + J.s(b, "flight_airport"));
                }
                JsonObject info = flightInfo(st, f, date);
                if (arrival && !J.s(info, "arrival_date_time_scheduled_local").startsWith(date.toString())) {
                    info = flightInfo(st, f, date.minusDays(1));
                }
                return info;
            }
        }
        throw new ApiError(404, 16002, "No flight " + airline + number);
    }

    private static Object flightCheck(Req r, String airline, String number, String dep, String arr) {
        LocalDate date;
        try {
            date = LocalDate.of(Integer.parseInt(r.q("year")), Integer.parseInt(r.q("month")), Integer.parseInt(r.q("day")));
        } catch (RuntimeException e) {
            throw new ApiError(400, 16001, "year, month and day are required");
        }
        JsonArray out = new JsonArray();
        for (JsonObject f : r.store().flights) {
            if (J.s(f, "airline").equalsIgnoreCase(airline) && J.s(f, "from").equalsIgnoreCase(dep)
                    && (number == null || J.s(f, "number").equals(number)) && (arr == null || J.s(f, "to").equalsIgnoreCase(arr))) {
                out.add(flightInfo(r.store(), f, date));
            }
        }
        if (out.size() == 0) {
            throw new ApiError(404, 16002, "No such flight");
        }
        return J.obj("flight_infos", out);
    }

    static String gmt(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }
}
