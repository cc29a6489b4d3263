// Part of the backend replacement that stands in for the app's server and Google's web APIs:
// vehicle types with the car and driver pictures, pricing (distance, hourly, promo codes), lead
// time, bookings and the rides lists, with the ride's phase (scheduled, driver on the way, on
// location, on board, done).
package com.dradavex.backend;

import com.dradavex.backend.BackendServer.ApiError;
import com.dradavex.backend.BackendServer.Req;
import com.dradavex.backend.BackendServer.Resp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Rides {

    // Keys the store keeps on a ride but never sends (render() drops every key starting with "_").
    static final String BOOKER = "_booker", PICKUP_AT = "_pickup_at", PHASE = "_phase", TRACK = "_track_m", WAIT = "_wait",
            START = "_driver_start", RATING = "_rating", CANCEL_FEE = "_cancel_fee";

    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Rides() {
    }

    static void register(BackendServer s) {
        s.get("/booking/vehicle-types", r -> vehicleTypes(r.store()));
        s.open("GET", "/images/{path*}", Rides::picture);
        s.post("/pricing", r -> pricing(r, false));
        s.post("/pricing/p2p/asap", r -> pricing(r, false));
        s.post("/pricing/p2p/linked", r -> pricing(r, false));
        s.post("/pricing/bth", r -> pricing(r, true));
        s.post("/promocode/check", Rides::checkPromo);
        s.post("/booking/lead-time", Rides::leadTime);
        s.get("/booking/asap-availability", Rides::asapAvailability);
        s.post("/booking", r -> render(r.store(), save(r, null), r.me));
        s.put("/booking", r -> render(r.store(), save(r, ride(r, J.s(r.body(), "reservation_number"))), r.me));
        s.delete("/booking/{res}", Rides::cancel);
        s.get("/booking/job/{id}/linked", Rides::linked);
        s.get("/booking/job/{id}", r -> render(r.store(), job(r, r.gi(1)), r.me));
        s.get("/rides/tracking", r -> list(r, ride -> isInProgress(phase(r.store(), ride)), true));
        s.get("/rides/cancelled", r -> list(r, ride -> "CANCELLED".equals(phase(r.store(), ride)), false));
        s.get("/rides/days/{n}", Rides::ridesForDays);
        // Tracking asks by reservation number or, opened from a job (push message, event trip, booking), by job id.
        s.get("/rides/{res}", r -> render(r.store(), jobOrRide(r, r.g(1)), r.me));
    }

    // #### Vehicle types and pricing
    // #######################################

    private static Object vehicleTypes(Store st) {
        JsonArray out = new JsonArray();
        for (JsonObject v : st.vehicles) {
            out.add(J.obj("vehicle_type_code", J.s(v, "code"), "vehicle_type_description", J.s(v, "description"),
                    "passenger_capacity", J.i(v, "passengers"), "luggage_capacity", J.i(v, "luggage"),
                    "number_of_child_seats", J.i(v, "child_seats"), "image_url", J.s(v, "image"), "medium_image_url", J.s(v, "image"),
                    "vehicle_type_description_long", J.s(v, "long")));
        }
        return out;
    }

    /** A plain placeholder PNG for each picture the car classes and drivers name. */
    private static Object picture(Req r) {
        String url = r.server.url() + r.path;
        for (JsonObject o : r.store().vehicles) {
            if (url.equals(J.s(o, "image"))) {
                return png(0x9AA4AE);
            }
        }
        for (JsonObject o : r.store().drivers) {
            if (url.equals(J.s(o, "img_url"))) {
                return png(0xC8CDD2);
            }
        }
        throw new ApiError(404, 40400, "No such picture: " + r.path);
    }

    private static Resp png(int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Resp(200, "image/png", out.toByteArray());
    }

    /** pickup, a round trip's turn-around point, stops, drop-off (when located) as points. */
    static List<double[]> path(JsonObject trip) {
        List<double[]> path = new ArrayList<>();
        path.add(Store.point(J.o(trip, "pickup")));
        if (Store.located(J.o(trip, "destination_location"))) {
            path.add(Store.point(J.o(trip, "destination_location")));
        }
        for (JsonObject stop : J.objs(J.get(trip, "stops"))) {
            if (Store.located(stop)) {
                path.add(Store.point(stop));
            }
        }
        if (Store.located(J.o(trip, "drop_off"))) {
            path.add(Store.point(J.o(trip, "drop_off")));
        }
        return path;
    }

    static double roadKm(Store st, List<double[]> path) {
        return Geo.pathMeters(path) * st.set("road_factor") / 1000;
    }

    static boolean airportEnd(Store st, JsonObject loc) {
        return Store.located(loc) && ("AIRPORT".equalsIgnoreCase(J.s(loc, "location_type")) || st.airportAt(Store.point(loc)) != null);
    }

    static int passengers(JsonObject trip) {
        return Math.max(1, J.has(trip, "no_of_passengers") ? J.i(trip, "no_of_passengers") : J.i(trip, "number_of_passengers"));
    }

    static String accountCode(JsonObject trip) {
        return J.s(trip, "account_code").isEmpty() ? J.s(trip, "account_id") : J.s(trip, "account_code");
    }

    static JsonObject charge(String id, String caption, double value, int order) {
        return J.obj("item_id", id, "caption", caption, "value_text", "$" + J.money(value), "display_order", order,
                "sequence_number", order, "value", J.money(value));
    }

    /** How much the promo code takes off the amount; 400 when the code cannot be used at all. */
    static double promoDiscount(Store st, JsonObject me, String code, double amount, boolean airportTrip) {
        if (code == null || code.trim().isEmpty()) {
            return 0;
        }
        JsonObject promo = st.promo(code);
        if (promo == null) {
            throw new ApiError(400, 20010, "The promo code " + code + " is not valid");
        }
        int used = 0;
        for (JsonObject ride : st.rides) {
            if (J.i(ride, BOOKER) == J.i(me, "id") && code.equalsIgnoreCase(J.s(ride, "promo_code")) && !"CANCELLED".equals(phase(st, ride))) {
                used++;
            }
        }
        if (J.has(promo, "uses_per_customer") && used >= J.i(promo, "uses_per_customer")) {
            throw new ApiError(400, 20011, "The promo code " + code + " has been used up");
        }
        if (J.b(promo, "airport_only") && !airportTrip) {
            throw new ApiError(400, 20012, "The promo code " + code + " is for airport rides only");
        }
        if (amount < J.d(promo, "min_total")) {
            return 0;
        }
        return Math.min(amount, J.has(promo, "percent") ? amount * J.d(promo, "percent") / 100 : J.d(promo, "amount"));
    }

    /** The Price of one vehicle type for the trip (point to point, or hourly). */
    static JsonObject price(Store st, JsonObject me, JsonObject vt, JsonObject trip, boolean hourly) {
        List<double[]> path = path(trip);
        double km = roadKm(st, path), minutes = km / st.set("average_speed_kmh") * 60;
        boolean puAirport = airportEnd(st, J.o(trip, "pickup")), doAirport = airportEnd(st, J.o(trip, "drop_off"));
        int seats = 0;
        for (JsonObject seat : J.objs(J.get(trip, "child_seats"))) {
            seats += J.i(seat, "quantity");
        }
        int stops = path.size() - (Store.located(J.o(trip, "drop_off")) ? 2 : 1);
        JsonObject account = st.account(accountCode(trip));
        double hours = Math.max(J.d(vt, "min_hours"), Math.ceil(J.d(trip, "ride_duration_minutes") / 30.0) / 2);
        double base = hourly ? J.d(vt, "hourly") * hours : J.d(vt, "base") + J.d(vt, "per_km") * km;
        double stopCharge = hourly ? 0 : stops * st.set("stop_charge");
        double seatCharge = seats == 0 ? 0 : st.set("child_seat_price") + (seats - 1) * st.set("additional_child_seat_price");
        double airportFee = ((puAirport ? 1 : 0) + (doAirport ? 1 : 0)) * st.set("airport_fee");
        double meet = puAirport && "IN".equals(J.s(trip, "pickup_option")) ? st.set("meet_greet_charge") : 0;
        double subtotal = J.round2(base) + stopCharge + seatCharge + airportFee + meet;
        double discountPct = account == null ? 0 : J.d(account, "discount_pct");
        double accountDiscount = J.round2(subtotal * discountPct / 100);
        double promo = J.round2(promoDiscount(st, me, J.s(trip, "promo_code"), subtotal - accountDiscount, puAirport || doAirport));
        double total = J.round2(subtotal - accountDiscount - promo);
        String problem = "";
        List<String> allowed = account == null ? new ArrayList<>() : J.strings(account.get("allowed_car_classes"));
        if (passengers(trip) > J.i(vt, "passengers")) {
            problem = J.s(vt, "description") + " seats up to " + J.i(vt, "passengers") + " passengers";
        } else if (seats > J.i(vt, "child_seats")) {
            problem = J.s(vt, "description") + " takes up to " + J.i(vt, "child_seats") + " child seats";
        } else if (!allowed.isEmpty() && !allowed.contains(J.s(vt, "code"))) {
            problem = J.s(vt, "description") + " is not allowed on account " + J.s(account, "code");
        }
        JsonArray summary = new JsonArray();
        summary.add(charge("BASE", hourly ? "Hourly rate x " + hours + " h" : "Base fare + " + J.money(km) + " km", J.round2(base), 1));
        if (stopCharge > 0) {
            summary.add(charge("STOPS", stops + " stop(s)", stopCharge, 2));
        }
        if (seatCharge > 0) {
            summary.add(charge("CHILD_SEATS", seats + " child seat(s)", seatCharge, 3));
        }
        if (airportFee > 0) {
            summary.add(charge("AIRPORT_FEE", "Airport fee", airportFee, 4));
        }
        if (meet > 0) {
            summary.add(charge("MEET_GREET", "Meet & greet", meet, 5));
        }
        if (accountDiscount > 0) {
            summary.add(charge("ACCOUNT_DISCOUNT", "Account discount " + discountPct + "%", -accountDiscount, 6));
        }
        if (promo > 0) {
            summary.add(charge("PROMO", "Promo " + J.s(trip, "promo_code").toUpperCase(), -promo, 7));
        }
        summary.add(charge("TOTAL", "Total", total, 9));
        JsonArray stopLocations = new JsonArray();
        J.objs(J.get(trip, "stops")).forEach(stopLocations::add);
        return J.obj("vehicle_type", J.s(vt, "code"), "response_status", problem.isEmpty() ? "S" : "F", "response_message", problem,
                "account_discount", J.money(accountDiscount), "account_discount_pct", J.money(discountPct), "acct_svc_chg", "0.00",
                "additional_passenger_charge", "0.00", "airport_fee", J.money(airportFee), "base_charge", J.money(base),
                "extra_svc_chg_total", J.money(seatCharge), "hourly_ride_minutes_requested", hourly ? String.valueOf((int) (hours * 60)) : "",
                "invoice_total", total, "meet_greet_chg", J.money(meet), "pricing_method", hourly ? "HOURLY" : "DISTANCE",
                "ride_duration_actual", String.valueOf(Math.round(minutes)), "ride_miles", J.money(km / 1.609344),
                "stop_chg_total", J.money(stopCharge), "vehicle_hourly_rate", J.money(J.d(vt, "hourly")), "voucher_rate", "0.00",
                "voucher_total", "0.00", "cancellation_charge", J.money(J.d(vt, "cancel_fee")), "currency_code", st.settings.get("currency"),
                "minimum_hours", String.valueOf(J.i(vt, "min_hours")),
                "pricing_disclaimer", "Estimate from a " + J.money(km) + " km route; tolls and waiting time are extra.",
                "promotion_value", J.money(promo), "udfchg_total", "0.00", "company_phone", st.settings.get("company_phone"),
                "stops", stopLocations, "pricing_breakup_summary", summary);
    }

    private static Object pricing(Req r, boolean hourly) {
        Store st = r.store();
        JsonObject trip = r.body();
        // A trip sent with a duration is an hourly ride wherever it is priced (Home sends it here).
        hourly = hourly || J.d(trip, "ride_duration_minutes") > 0;
        if (!Store.located(J.o(trip, "pickup"))) {
            throw new ApiError(400, 20001, "A pickup location is required");
        }
        if (!hourly && !Store.located(J.o(trip, "drop_off"))) {
            throw new ApiError(400, 20002, "A drop-off location is required");
        }
        if (hourly && J.d(trip, "ride_duration_minutes") <= 0) {
            throw new ApiError(400, 20004, "The ride duration is required for an hourly ride");
        }
        if (!accountCode(trip).isEmpty()) {
            st.memberAccount(accountCode(trip), r.me);
        }
        List<String> codes = Arrays.asList(J.s(trip, "vehicle_type").split("\\s*,\\s*"));
        JsonArray out = new JsonArray();
        for (JsonObject vt : st.vehicles) {
            if (J.s(trip, "vehicle_type").isEmpty() || codes.contains(J.s(vt, "code"))) {
                out.add(price(st, r.me, vt, trip, hourly));
            }
        }
        return out;
    }

    private static Object checkPromo(Req r) {
        Store st = r.store();
        JsonObject b = r.body();
        JsonObject promo = st.promo(J.s(b, "promo_code"));
        boolean airport = st.airportAt(new double[]{J.d(b, "latitude"), J.d(b, "longitude")}) != null
                || st.airportAt(new double[]{J.d(b, "drop_off_latitude"), J.d(b, "drop_off_longitude")}) != null;
        try {
            promoDiscount(st, r.me, J.s(b, "promo_code"), 1e6, airport || !J.has(b, "latitude"));
        } catch (ApiError e) {
            return J.obj("valid", false, "reason", e.getMessage());
        }
        int used = 0;
        for (JsonObject ride : st.rides) {
            used += J.i(ride, BOOKER) == J.i(r.me, "id") && J.s(b, "promo_code").equalsIgnoreCase(J.s(ride, "promo_code")) ? 1 : 0;
        }
        return J.obj("valid", true, "reason", J.s(promo, "reason"), "available_usages", J.i(promo, "uses_per_customer") - used);
    }

    /** Drivers not on a ride in progress. */
    static List<JsonObject> freeDrivers(Store st) {
        List<JsonObject> out = new ArrayList<>(st.drivers);
        for (JsonObject ride : st.rides) {
            if (isInProgress(J.s(ride, PHASE))) {
                out.remove(st.driver(J.s(ride, "driver_id")));
            }
        }
        return out;
    }

    static JsonObject nearestDriver(Store st, double[] p, String carClass, List<String> preferred) {
        List<JsonObject> free = freeDrivers(st);
        if (free.isEmpty()) {
            free = new ArrayList<>(st.drivers);
        }
        free.sort(Comparator.comparingDouble(d -> (J.s(d, "car_class").equals(carClass) ? 0 : 1e9)
                + (preferred.contains(J.s(d, "id")) ? 0 : 1e8) + Geo.meters(p, Store.point(d))));
        return free.isEmpty() ? null : free.get(0);
    }

    private static Object leadTime(Req r) {
        Store st = r.store();
        JsonObject b = r.body();
        String vehicle = J.s(b, "vehicle_type");
        int lead = (int) st.set("lead_base_minutes");
        JsonObject pickup = J.o(b, "pickup");
        if (Store.located(pickup)) {
            JsonObject d = nearestDriver(st, Store.point(pickup), vehicle, J.strings(r.me.get("preferred_drivers")));
            if (d != null) {
                double km = Geo.meters(Store.point(d), Store.point(pickup)) * st.set("road_factor") / 1000;
                lead += (int) Math.ceil(km / st.set("average_speed_kmh") * 60);
                vehicle = vehicle.isEmpty() ? J.s(d, "car_class") : vehicle;
            }
            if (airportEnd(st, pickup)) {
                lead += 15;
            }
        }
        lead = (lead + 4) / 5 * 5;
        return J.obj("vehicle_type", vehicle, "current_time", HomeApi.gmt(st.now()), "lead_time", lead);
    }

    private static Object asapAvailability(Req r) {
        double[] p = {r.qd("latitude"), r.qd("longitude")};
        for (JsonObject d : freeDrivers(r.store())) {
            if (Geo.meters(p, Store.point(d)) <= r.store().set("approach_km") * 1000 * 3) {
                return "true";
            }
        }
        return "false";
    }

    // #### Bookings
    // #######################################

    static boolean isInProgress(String phase) {
        return "_4".equals(phase) || "_5".equals(phase) || "_6".equals(phase);
    }

    /** Where the ride stands: SCHEDULED, _4 (driver on the way), _5 (on location), _6 (on board), _7 (done), CANCELLED. */
    static String phase(Store st, JsonObject ride) {
        String p = J.s(ride, PHASE);
        long at = (long) J.d(ride, PICKUP_AT), now = st.now();
        double minutes = Math.max(J.d(ride, "ride_duration_minutes"), roadKm(st, path(ride)) / st.set("average_speed_kmh") * 60);
        // an hour after its planned end a ride is over, watched or not
        boolean over = now > at + (long) ((minutes + 60) * 60_000);
        if (!p.isEmpty()) {
            return isInProgress(p) && over ? "_7" : p;
        }
        if (now < at - (long) (st.set("dispatch_before_minutes") * 60_000)) {
            return "SCHEDULED";
        }
        return over ? "_7" : "_4";
    }

    /** Once its time has come, a ride gets its phase stored and a driver assigned. */
    static void dispatch(Store st, JsonObject ride) {
        String p = phase(st, ride);
        if (!J.s(ride, PHASE).isEmpty() || p.equals("SCHEDULED")) {
            return;
        }
        double[] pickup = Store.point(J.o(ride, "pickup"));
        JsonObject booker = st.customer(J.i(ride, BOOKER));
        JsonObject d = nearestDriver(st, pickup, J.s(ride, "reservation_vehicle_type"),
                booker == null ? new ArrayList<>() : J.strings(booker.get("preferred_drivers")));
        ride.addProperty(PHASE, p);
        ride.addProperty(TRACK, 0);
        if (d != null) {
            double[] from = Store.point(d);
            double limit = st.set("approach_km") * 1000;
            if (Geo.meters(pickup, from) > limit || Geo.meters(pickup, from) < 200) {
                from = Geo.offset(pickup, Geo.meters(pickup, from) < 200 ? 225 : Geo.bearing(pickup, from), limit);
            }
            ride.add(START, J.el(Arrays.asList(from[0], from[1])));
            ride.addProperty("driver_id", J.s(d, "id"));
            ride.addProperty("driver_first_name", J.s(d, "first_name"));
            ride.addProperty("driver_last_name", J.s(d, "last_name"));
            ride.addProperty("driver_phone", J.s(d, "phone"));
            ride.addProperty("vehicle_details", J.s(d, "car_make") + " " + J.s(d, "car_model") + " " + J.s(d, "plate"));
            ride.addProperty("driver_details", J.s(d, "first_name") + " " + J.s(d, "last_name") + ", " + J.s(d, "phone"));
        }
    }

    static String rideStatus(String phase) {
        switch (phase) {
            case "_4": return "DRIVER_IS_GOING_TO_PICKUP_LOCATION";
            case "_5": return "DRIVER_IS_ON_LOCATION";
            case "_6": return "DRIVING_PASSENGER";
            case "_7": return "CLOSED";
            case "CANCELLED": return "CANCELED";
            default: return "SCHEDULED";
        }
    }

    static String jobStatus(Store st, JsonObject ride) {
        String phase = phase(st, ride);
        return phase.equals("SCHEDULED") ? "WAITING_FOR_ASSIGNMENT" : rideStatus(phase);
    }

    static String[] dispatchStatus(String phase) {
        switch (phase) {
            case "_4": return new String[]{"_4", "Driver on the way"};
            case "_5": return new String[]{"_5", "Driver on location"};
            case "_6": return new String[]{"_6", "Passenger on board"};
            case "_7": return new String[]{"_7", "Ride completed"};
            case "CANCELLED": return new String[]{"_8", "Ride cancelled"};
            default: return new String[]{"_1", "Ride scheduled"};
        }
    }

    static boolean canEdit(Store st, JsonObject ride) {
        return phase(st, ride).equals("SCHEDULED")
                && J.d(ride, PICKUP_AT) - st.now() > st.set("edit_before_pickup_minutes") * 60_000;
    }

    static boolean cancelBillable(Store st, JsonObject ride) {
        return J.d(ride, PICKUP_AT) - st.now() < st.set("free_cancel_minutes") * 60_000;
    }

    /** A ride the caller may see: booked by them, for them, or on an account they administer. */
    static boolean visible(Store st, JsonObject ride, JsonObject me) {
        if (J.i(ride, BOOKER) == J.i(me, "id") || J.s(ride, "passenger_profile_id").equals(J.s(me, "profile_id"))) {
            return true;
        }
        JsonObject account = st.account(J.s(ride, "account_code"));
        return account != null && st.isAdmin(account, me);
    }

    /** The BookingResponse the app reads. */
    static JsonObject render(Store st, JsonObject ride, JsonObject me) {
        dispatch(st, ride);
        String phase = phase(st, ride);
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : ride.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        String[] dispatch = dispatchStatus(phase);
        String status = phase.equals("_7") ? "COMPLETE" : phase.equals("CANCELLED") ? "CANCELLED" : "OPEN";
        boolean own = J.i(ride, BOOKER) == J.i(me, "id") || J.s(ride, "passenger_profile_id").equals(J.s(me, "profile_id"));
        o.addProperty("ride_status", rideStatus(phase));
        o.addProperty("dispatch_status", dispatch[0]);
        o.addProperty("dispatch_status_description", dispatch[1]);
        o.addProperty("status", status);
        o.addProperty("reservation_status", status);
        o.addProperty("reservation_status_description", phase.equals("_7") ? "Completed" : phase.equals("CANCELLED") ? "Cancelled" : "Confirmed");
        o.addProperty("can_edit", canEdit(st, ride));
        o.addProperty("can_cancel", phase.equals("SCHEDULED") || phase.equals("_4") || phase.equals("_5"));
        o.addProperty("cancel_billable", phase.equals("CANCELLED") ? J.d(ride, CANCEL_FEE) > 0 : cancelBillable(st, ride));
        o.addProperty("trackable", isInProgress(phase));
        o.addProperty("can_generate_ride_receipt", phase.equals("_7"));
        o.addProperty("is_view_only_ride", !own);
        if (!o.has("vehicle_details")) {
            o.addProperty("vehicle_details", "");
        }
        if (phase.equals("CANCELLED") && J.d(ride, CANCEL_FEE) > 0) {
            o.addProperty("ride_total", J.d(ride, CANCEL_FEE));
        }
        return o;
    }

    /** The ride with this reservation number, visible to the caller, or 404. */
    static JsonObject ride(Req r, String reservationNumber) {
        for (JsonObject ride : r.store().rides) {
            if (J.s(ride, "reservation_number").equalsIgnoreCase(reservationNumber.trim()) && visible(r.store(), ride, r.me)) {
                return ride;
            }
        }
        throw new ApiError(404, 30404, "No ride " + reservationNumber);
    }

    static JsonObject job(Req r, int jobId) {
        for (JsonObject ride : r.store().rides) {
            if (J.i(ride, "job_id") == jobId && visible(r.store(), ride, r.me)) {
                return ride;
            }
        }
        throw new ApiError(404, 30404, "No job " + jobId);
    }

    /** A job id or a reservation number in a path. */
    static JsonObject jobOrRide(Req r, String id) {
        try {
            return job(r, Integer.parseInt(id.trim()));
        } catch (NumberFormatException | ApiError e) {
            return ride(r, id);
        }
    }

    /** The zone pickup_date_time is written in: the pickup's (a server knows nothing of the phone's zone). */
    static ZoneId pickupZone(Store st, JsonObject body) {
        return st.zoneAt(Store.point(J.o(body, "pickup")));
    }

    private static JsonObject save(Req r, JsonObject existing) {
        if (existing != null && !canEdit(r.store(), existing)) {
            throw new ApiError(409, 20060, "The ride can no longer be changed");
        }
        JsonObject body = r.body();
        long at;
        try {
            at = LocalDateTime.parse(J.s(body, "pickup_date_time").replace('T', ' ').replaceAll("\\.\\d+$", ""), LOCAL)
                    .atZone(pickupZone(r.store(), body)).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new ApiError(400, 20021, "pickup_date_time must be yyyy-MM-dd HH:mm:ss");
        }
        if (at < r.store().now() - 5 * 60_000) {
            throw new ApiError(400, 20020, "The pickup time is in the past");
        }
        return build(r.store(), r.me, body, existing, at);
    }

    /**
     * The app may send a whole address as the street ("20 W 34th St, New York, NY 10001, USA"),
     * while its lists put street number, street name and city together: the street keeps its first
     * part, its number going to street_no.
     */
    private static void street(JsonObject loc) {
        String name = J.s(loc, "street_name");
        if (name.contains(",")) {
            String street = name.substring(0, name.indexOf(',')).trim();
            Matcher m = Pattern.compile("(\\d[\\w-]*) (.+)").matcher(street);
            if (m.matches()) {
                loc.addProperty("street_no", m.group(1));
            }
            loc.addProperty("street_name", m.matches() ? m.group(2) : street);
        }
    }

    /** Checks the booking and stores it as a ride (new, or replacing the fields of the existing one). */
    static JsonObject build(Store st, JsonObject me, JsonObject b, JsonObject existing, long pickupAt) {
        JsonObject account = st.memberAccount(accountCode(b), me);
        JsonObject vt = st.vehicle(J.s(b, "reservation_vehicle_type"));
        if (vt == null) {
            throw new ApiError(400, 20003, "Unknown vehicle type " + J.s(b, "reservation_vehicle_type"));
        }
        if (!Store.located(J.o(b, "pickup"))) {
            throw new ApiError(400, 20001, "A pickup location is required");
        }
        boolean hourly = J.b(b, "is_ride_true_hourly") || !Store.located(J.o(b, "drop_off"));
        if (hourly && J.d(b, "ride_duration_minutes") <= 0) {
            throw new ApiError(400, 20002, "A drop-off location is required");
        }
        JsonObject pax = J.s(b, "passenger_profile_id").isEmpty() ? me : st.customerByProfile(J.s(b, "passenger_profile_id"));
        if (pax != null && pax != me && !st.isAdmin(account, me)) {
            throw new ApiError(403, 20005, "You may only book for yourself on account " + J.s(account, "code"));
        }
        // account requirements: the values sent, else the saved ones
        Map<Integer, String> sent = new HashMap<>();
        for (JsonObject u : J.objs(J.get(b, "udf_list"))) {
            sent.put(J.has(u, "id") ? J.i(u, "id") : J.i(u, "udf_id"), J.s(u, "value"));
        }
        JsonArray udfs = HomeApi.requirementsOf(st, account, pax == null ? me : pax);
        for (JsonObject u : J.objs(udfs)) {
            if (sent.containsKey(J.i(u, "id"))) {
                u.addProperty("value", sent.get(J.i(u, "id")));
            }
            String[] error = HomeApi.udfError(u, J.s(u, "value"));
            if (error != null) {
                throw new ApiError(400, 20030, error[1]);
            }
        }
        // payment
        String method = J.s(b, "payment_method");
        JsonObject card = null;
        if (method.equalsIgnoreCase("CREDIT_CARD")) {
            JsonObject info = J.o(b, "credit_card_info");
            if (info == null) {
                throw new ApiError(400, 20041, "A credit card is required");
            }
            card = WalletApi.findCard(st, me, pax, account, J.s(info, "payment_method_id"));
            if (card == null) {
                throw new ApiError(400, 20040, "The card is not on file");
            }
        } else if (method.equalsIgnoreCase("DIRECT_BILLING")) {
            if (!J.s(account, "payment_method").equals("DIRECT_BILLING")) {
                throw new ApiError(400, 20042, "Account " + J.s(account, "code") + " is not billed directly");
            }
        } else {
            throw new ApiError(400, 20043, "Payment method " + method + " is not accepted");
        }
        JsonObject price = price(st, me, vt, b, hourly);
        if (!J.s(price, "response_status").equals("S")) {
            throw new ApiError(400, 20050, J.s(price, "response_message"));
        }
        JsonObject ride = existing == null ? new JsonObject() : existing;
        if (existing == null) {
            int jobId = st.nextJobId++;
            ride.addProperty("job_id", jobId);
            ride.addProperty("reservation_number", "DV" + jobId);
            ride.addProperty("booked_date", LocalDateTime.now().format(LOCAL));
            ride.addProperty("booked_by", J.s(me, "first_name") + " " + J.s(me, "last_name"));
            ride.addProperty("booker_profile_id", J.s(me, "profile_id"));
            ride.addProperty(BOOKER, J.i(me, "id"));
            ride.addProperty("version", 1);
            ride.addProperty("source", 2);
            st.rides.add(ride);
        } else {
            ride.addProperty("version", J.i(ride, "version") + 1);
        }
        ZoneId zone = st.zoneAt(Store.point(J.o(b, "pickup")));
        LocalDateTime local = LocalDateTime.ofInstant(new Date(pickupAt).toInstant(), zone);
        JsonObject pickup = J.copy(J.o(b, "pickup")), drop = J.copy(J.o(b, "drop_off"));
        JsonArray stops = J.get(b, "stops") == null ? new JsonArray() : J.a(b, "stops").deepCopy();
        J.objs(stops).forEach(Rides::street);
        for (JsonObject loc : new JsonObject[]{pickup, drop}) {
            street(loc);
            JsonObject airport = Store.located(loc) ? st.airportAt(Store.point(loc)) : null;
            if (airport != null && J.s(loc, "location_type").isEmpty()) {
                loc.addProperty("location_type", "AIRPORT");
                loc.addProperty("iata", J.s(airport, "iata"));
            }
        }
        // a guest rides under the booker's profile with the guest's own name and e-mail
        JsonObject named = J.b(b, "is_guest_booking") ? null : pax;
        String passengerFirst = named == null ? J.s(b, "passenger_first_name") : J.s(named, "first_name");
        String passengerLast = named == null ? J.s(b, "passenger_last_name") : J.s(named, "last_name");
        JsonObject bookerJson = J.obj("customer_id", J.i(me, "id"), "email", J.s(me, "email"), "first_name", J.s(me, "first_name"),
                "last_name", J.s(me, "last_name"), "telephone", J.s(me, "phone"));
        JsonObject vals = J.obj(PICKUP_AT, pickupAt, "pickup_date_time", local.format(LOCAL), "schedule", local.format(LOCAL),
                "pickup_date_time_offset_minutes", J.i(b, "pickup_date_time_offset_minutes"),
                // GMT with a literal Z: the form the app's e-mail (TripIt) parser reads; the tracking reader takes it too
                "actual_pickup_time", DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a 'Z'", Locale.US).withZone(ZoneId.of("GMT")).format(new Date(pickupAt).toInstant()),
                "type", hourly ? "BY_THE_HOUR" : "POINT_TO_POINT", "is_ride_hourly", hourly,
                "ride_duration_minutes", hourly ? J.i(b, "ride_duration_minutes") : 0,
                "pickup", pickup, "drop_off", drop, "destination", Store.located(drop) ? drop : null,
                "stops", stops,
                "reservation_vehicle_type", J.s(vt, "code"), "vehicle_description", J.s(vt, "description"),
                "merchandising_id", J.s(vt, "code"), "merchandising_car_class_description", J.s(vt, "description"),
                "image_url", J.s(vt, "image"), "pax_capacity", J.i(vt, "passengers"), "luggage_capacity", J.i(vt, "luggage"),
                "number_of_passengers", passengers(b), "passenger_profile_id", pax == null ? "" : J.s(pax, "profile_id"),
                "passenger_first_name", passengerFirst, "passenger_last_name", passengerLast,
                "passenger_email", named == null ? J.s(b, "passenger_email") : J.s(named, "email"),
                "passenger_phone_number", J.s(b, "passenger_phone").isEmpty() && pax != null ? J.s(pax, "phone") : J.s(b, "passenger_phone"),
                "passengers", J.arr(List.of(HomeApi.passengerJson(st, account, pax == null ? me : pax, me))),
                "account_code", J.s(account, "code"), "account_name", J.s(account, "name"), "account_id", J.s(account, "code"),
                "authorized_wait_applicable", J.b(b, "authorized_wait_applicable"), "is_guest_booking", J.b(b, "is_guest_booking"),
                "special_instructions", J.s(b, "special_instructions"), "note_to_driver", !J.s(b, "special_instructions").isEmpty(),
                "payment_method", method.toUpperCase(), "payment_method_description", card == null ? "Direct billing to " + J.s(account, "name")
                        : WalletApi.cardName(card),
                "credit_card_info", card == null ? null : WalletApi.creditCard(card, account),
                "payment_response", J.obj("account_code", J.s(account, "code"), "account_name", J.s(account, "name"),
                        "payment_method", method.toUpperCase(), "default_payment_method", true),
                "ride_udflist", udfs, "extra_services", J.get(b, "extra_services") == null ? new JsonArray() : J.get(b, "extra_services").deepCopy(),
                "promo_code", J.s(b, "promo_code"), "promotion_code", J.s(b, "promo_code"),
                "child_seat", Double.parseDouble(J.s(price, "extra_svc_chg_total")) > 0,
                "ride_pricing", price, "ride_total", J.d(price, "invoice_total"), "estimated_total_charge", J.money(J.d(price, "invoice_total")),
                "estimated_rate_per_hour", J.s(price, "vehicle_hourly_rate"), "hourly_ride_min_minutes", String.valueOf(J.i(vt, "min_hours") * 60),
                "rate_summary_items", price.get("pricing_breakup_summary").deepCopy(), "currency", J.s(price, "currency_code"),
                "minutes_ahead_for_non_bill_cancel", (int) st.set("free_cancel_minutes"),
                "cancel_billable_disclaimer", "Cancelling less than " + (int) st.set("free_cancel_minutes") + " minutes before pickup costs "
                        + J.money(J.d(vt, "cancel_fee")) + " " + J.s(price, "currency_code"),
                "disclaimer", J.s(price, "pricing_disclaimer"), "session_id", J.s(b, "session_id"),
                "booker", bookerJson, "res_by", bookerJson.deepCopy(), "round_trip", false, "use_credits", false);
        ride.remove("credit_card_info");
        for (Map.Entry<String, JsonElement> e : vals.entrySet()) {
            ride.add(e.getKey(), e.getValue());
        }
        if (!Store.located(drop)) {
            ride.remove("destination");
        }
        int linked = J.i(b, "linked_job_id");
        if (linked > 0) {
            for (JsonObject other : st.rides) {
                if (J.i(other, "job_id") == linked && visible(st, other, me)) {
                    ride.addProperty("linked_job_id", linked);
                    ride.addProperty("job_link_type", "RETURN_TRIP");
                    other.addProperty("linked_job_id", J.i(ride, "job_id"));
                    other.addProperty("job_link_type", "RETURN_TRIP");
                }
            }
            if (!ride.has("linked_job_id")) {
                throw new ApiError(404, 30404, "No job " + linked + " to link to");
            }
        }
        JsonObject prefs = J.o(me, "notifications");
        if (prefs == null || J.b(prefs, "confirmation_email")) {
            st.mail(J.s(me, "email"), (existing == null ? "Ride booked " : "Ride changed ") + J.s(ride, "reservation_number"), Jobs.summary(st, ride));
        }
        return ride;
    }

    private static Object cancel(Req r) {
        Store st = r.store();
        JsonObject ride = ride(r, r.g(1));
        String phase = phase(st, ride);
        if (!(phase.equals("SCHEDULED") || phase.equals("_4") || phase.equals("_5"))) {
            throw new ApiError(409, 20061, "The ride can no longer be cancelled");
        }
        double fee = cancelBillable(st, ride) ? J.d(st.vehicle(J.s(ride, "reservation_vehicle_type")), "cancel_fee") : 0;
        ride.addProperty(CANCEL_FEE, fee);
        ride.addProperty(PHASE, "CANCELLED");
        st.mail(J.s(r.me, "email"), "Ride cancelled " + J.s(ride, "reservation_number"),
                fee > 0 ? "A cancellation fee of " + J.money(fee) + " applies." : "No cancellation fee applies.");
        return J.obj("reservation_number", J.s(ride, "reservation_number"), "cancellation_fee", fee);
    }

    private static Object linked(Req r) {
        JsonObject ride = job(r, r.gi(1));
        List<Integer> ids = new ArrayList<>(List.of(J.i(ride, "job_id")));
        if (J.i(ride, "linked_job_id") > 0) {
            ids.add(J.i(ride, "linked_job_id"));
        }
        return J.obj("data", ids);
    }

    interface RideFilter {
        boolean test(JsonObject ride);
    }

    private static Object list(Req r, RideFilter filter, boolean ascending) {
        Store st = r.store();
        List<JsonObject> rides = new ArrayList<>();
        for (JsonObject ride : st.rides) {
            if (visible(st, ride, r.me)) {
                dispatch(st, ride);
                if (filter.test(ride)) {
                    rides.add(ride);
                }
            }
        }
        rides.sort(Comparator.comparingDouble(ride -> (ascending ? 1 : -1) * J.d(ride, PICKUP_AT)));
        JsonArray out = new JsonArray();
        rides.forEach(ride -> out.add(render(st, ride, r.me)));
        return out;
    }

    /** n > 0: rides not done within the next n days; n < 0: rides done or past within the last n days. */
    private static Object ridesForDays(Req r) {
        int n = r.gi(1);
        long now = r.store().now(), span = Math.abs(n) * 86_400_000L;
        return list(r, ride -> {
            String phase = phase(r.store(), ride);
            double at = J.d(ride, PICKUP_AT);
            if (phase.equals("CANCELLED")) {
                return false;
            }
            return n >= 0 ? !phase.equals("_7") && at <= now + span : phase.equals("_7") && at >= now - span;
        }, n >= 0);
    }

    // #### Seed
    // #######################################

    /** Books the seeded rides through the same checks as the app's bookings. */
    static void seed(Store st, List<JsonObject> seeds) {
        for (JsonObject s : seeds) {
            JsonObject me = st.customer(J.i(s, "customer"));
            JsonObject body = J.obj("account_code", J.s(s, "account"), "reservation_vehicle_type", J.s(s, "vehicle"),
                    "pickup", seedLocation(st, J.s(s, "pickup")), "drop_off", seedLocation(st, J.s(s, "drop_off")),
                    "number_of_passengers", Math.max(1, J.i(s, "passengers")), "payment_method", J.s(s, "payment"),
                    "special_instructions", J.s(s, "note"), "passenger_profile_id", J.s(me, "profile_id"));
            JsonArray stops = new JsonArray();
            J.strings(s.get("stops")).forEach(p -> stops.add(seedLocation(st, p)));
            body.add("stops", stops);
            if (J.has(s, "card")) {
                body.add("credit_card_info", J.obj("payment_method_id", J.s(s, "card")));
            }
            JsonArray udfs = new JsonArray();
            JsonObject udf = J.o(s, "udf");
            if (udf != null) {
                udf.entrySet().forEach(e -> udfs.add(J.obj("id", Integer.parseInt(e.getKey()), "value", e.getValue().getAsString())));
            }
            body.add("udf_list", udfs);
            long at = (st.now() + (long) (J.d(s, "pickup_in_minutes") * 60_000)) / 300_000 * 300_000;
            JsonObject ride = build(st, me, body, null, at);
            if (J.b(s, "cancelled")) {
                ride.addProperty(PHASE, "CANCELLED");
            }
            if (J.has(s, "event")) {
                ride.addProperty("event_code", J.s(s, "event"));
            }
            if (J.b(s, "save_as")) {
                Jobs.saveRide(st, me, ride, J.i(ride, "job_id"));
            }
        }
        st.outbox.clear();
    }

    private static JsonObject seedLocation(Store st, String ref) {
        if (ref.startsWith("airport:")) {
            return st.airportJson(st.airport(ref.substring("airport:".length())));
        }
        JsonObject place = st.place(ref);
        if (place == null) {
            throw new IllegalStateException("Seed names an unknown place " + ref);
        }
        return st.placeLocation(place);
    }
}
