// Part of the backend replacement that stands in for the app's server and Google's web APIs:
// what is asked about one job - status, driver, fees, edit window, receipts - plus job search,
// preferred drivers and ratings, saved rides, and reports (mails and a PDF built from the ride).
package com.dradavex.backend;

import static com.dradavex.backend.Rides.*;

import com.dradavex.backend.BackendServer.ApiError;
import com.dradavex.backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Answers job, driver, rating, mail, report and saved-ride requests from the Store's ride, driver
 * and saved-ride lists, with register binding each route to a handler. Handlers look a ride up
 * through the job or ride helpers, often call dispatch before reading its phase, and reply with
 * Gson objects or throw ApiError carrying an HTTP status and an error code. Job search and the
 * saved-ride list filter their list, then page it by the page and size query values (size 20 by
 * default, at least 1). Rating a ride changes both the ride and the driver's ratings list, then
 * recomputes the driver's average. Mails and PDFs share the text from lines(); the PDF writer
 * builds a single page in Helvetica from at most 48 lines, turns characters outside printable
 * ASCII into '?', and counts byte offsets for the xref table as it writes.
 */
final class Jobs {

    private Jobs() {
    }

    static void register(BackendServer s) {
        s.get("/pricing/job/{id}", r -> receipt(r.store(), job(r, r.gi(1))));
        s.post("/rides/receipt", Jobs::mailReceipt);
        s.post("/job/search", Jobs::jobSearch);
        s.post("/job/send-email/{id}", Jobs::mailConfirmation);
        s.get("/job/status/{id}", r -> J.obj("status", jobStatus(r.store(), job(r, r.gi(1)))));
        s.get("/job/driver/{id}", Jobs::driverDetails);
        s.get("/job/trackability", r -> isInProgress(phase(r.store(), job(r, (int) r.qd("jobId")))) ? "\"TRACKABLE\"" : "\"NON_TRACKABLE\"");
        s.get("/job/{id}/cancellation_fee", Jobs::cancellationFee);
        s.get("/job/{id}/edit_time", Jobs::editTime);
        s.get("/job/{id}/send_sms_notification", Jobs::smsNotification);
        s.get("/driver/preferred", r -> J.a(r.me, "preferred_drivers").deepCopy());
        s.post("/driver/preferred/{d}", r -> preferred(r, true));
        s.delete("/driver/preferred/{d}", r -> preferred(r, false));
        s.post("/driver/ratings", Jobs::rate);
        s.get("/driver/ratings/can_rate", r -> String.valueOf(canRate(r.store(), job(r, (int) r.qd("jobId")))));
        s.get("/driver/info/{id}", Jobs::driverInfo);
        s.post("/reports/ride-details/{id}", Jobs::pdf);
        s.post("/reports/rides-report-send-email", Jobs::mailReport);
        s.post("/reports/event-manifest/{id}", Jobs::eventManifest);
        s.get("/saved-rides", Jobs::savedRides);
        s.post("/saved-rides", Jobs::saveRide);
        s.delete("/saved-rides/{id}", Jobs::deleteSavedRide);
    }

    // #### Jobs, drivers, ratings
    // #######################################

    private static Object jobSearch(Req r) {
        Store st = r.store();
        JsonObject b = r.body();
        String criteria = J.s(b, "criteria").isEmpty() ? "ALL" : J.s(b, "criteria");
        long from = parseGmt(J.s(b, "from_date"), Long.MIN_VALUE), to = parseGmt(J.s(b, "to_date"), Long.MAX_VALUE);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject ride : st.rides) {
            if (!visible(st, ride, r.me)) {
                continue;
            }
            dispatch(st, ride);
            String phase = phase(st, ride);
            double at = J.d(ride, PICKUP_AT);
            boolean ok = at >= from && at <= to && (J.s(b, "account_id").isEmpty() || J.s(b, "account_id").equals(J.s(ride, "account_code")));
            switch (criteria) {
                case "UPCOMING": ok &= phase.equals("SCHEDULED"); break;
                case "IN_PROGRESS": ok &= isInProgress(phase); break;
                case "COMPLETED": ok &= phase.equals("_7"); break;
                case "CANCELED": case "CANCELED_NO_CHARGE": ok &= phase.equals("CANCELLED"); break;
                case "BOOKED_BY_ME": ok &= J.i(ride, BOOKER) == J.i(r.me, "id"); break;
                case "TRAVEL_ARRANGER": ok &= J.i(ride, BOOKER) == J.i(r.me, "id") && !J.s(ride, "passenger_profile_id").equals(J.s(r.me, "profile_id")); break;
                default: break;
            }
            ok &= !(J.b(b, "exclude_completed_rides") && phase.equals("_7")) && !(J.b(b, "exclude_canceled_rides") && phase.equals("CANCELLED"))
                    && !(J.b(b, "exclude_in_progress_rides") && isInProgress(phase));
            ok &= Store.matches(J.s(b, "keyword"), ride, "reservation_number", "passenger_first_name", "passenger_last_name", "pickup", "drop_off");
            if (ok) {
                hits.add(ride);
            }
        }
        boolean descending = "DESCENDING".equals(J.s(b, "order"));
        hits.sort(Comparator.comparingDouble(ride -> (descending ? -1 : 1) * J.d(ride, PICKUP_AT)));
        int page = r.q("page").isEmpty() ? 0 : Integer.parseInt(r.q("page")), size = r.q("size").isEmpty() ? 20 : Math.max(1, Integer.parseInt(r.q("size")));
        JsonArray data = new JsonArray();
        for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) {
            data.add(jobSearchJson(st, hits.get(i)));
        }
        return J.obj("data", data, "page_number", page, "page_size", size, "records_on_page", data.size(),
                "total_pages", (hits.size() + size - 1) / size, "total_records", hits.size());
    }

    private static long parseGmt(String text, long fallback) {
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("GMT"));
                return f.parse(text).getTime();
            } catch (Exception ignored) {
                // next pattern
            }
        }
        return fallback;
    }

    private static JsonObject jobSearchJson(Store st, JsonObject ride) {
        String phase = phase(st, ride);
        JsonObject vt = st.vehicle(J.s(ride, "reservation_vehicle_type"));
        JsonObject d = st.driver(J.s(ride, "driver_id"));
        List<String> stops = new ArrayList<>();
        J.objs(J.get(ride, "stops")).forEach(s -> stops.add(J.s(s, "address")));
        StringBuilder udfs = new StringBuilder();
        J.objs(J.get(ride, "ride_udflist")).forEach(u -> udfs.append(udfs.length() > 0 ? "; " : "").append(J.s(u, "name")).append(": ").append(J.s(u, "value")));
        JsonObject pu = J.o(ride, "pickup"), dr = J.o(ride, "drop_off");
        return J.obj("pax_capacity", J.i(vt, "passengers"), "luggage_capacity", J.i(vt, "luggage"), "account", J.s(ride, "account_name"),
                "airline", J.s(pu, "airline_code"), "account_requirements", udfs.toString(), "car_class", J.s(vt, "code"),
                "car_make", J.s(d, "car_make"), "car_model", J.s(d, "car_model"),
                "destination_address", Store.located(dr) ? J.s(dr, "address") : "AS DIRECTED", "destination_address_tag", J.s(dr, "tag"),
                "display_date", J.s(ride, "pickup_date_time"), "dr_id", J.s(ride, "driver_id"),
                "driver", d == null ? "" : J.s(d, "first_name") + " " + J.s(d, "last_name"), "note_to_driver", J.s(ride, "special_instructions"),
                "job_id", J.i(ride, "job_id"), "pass_first_name", J.s(ride, "passenger_first_name"), "pass_last_name", J.s(ride, "passenger_last_name"),
                "passenger_telephone", J.s(ride, "passenger_phone_number"), "pax_number", J.i(ride, "number_of_passengers"),
                "pickup_address", J.s(pu, "address"), "pickup_address_tag", J.s(pu, "tag"), "pickup_date", J.s(ride, "pickup_date_time"),
                "special_instructions", J.s(ride, "special_instructions"), "required_pickup_date", J.s(ride, "pickup_date_time"),
                "pickup_latitude", J.d(pu, "latitude"), "pickup_longitude", J.d(pu, "longitude"),
                "destination_latitude", J.d(dr, "latitude"), "destination_longitude", J.d(dr, "longitude"),
                "status", rideStatus(phase), "status_group", phase.equals("SCHEDULED") ? 1 : isInProgress(phase) ? 2 : phase.equals("_7") ? 3 : 4,
                "stop_addresses", stops, "timeZoneId", st.zoneAt(Store.point(pu)).getId(), "total_fare", J.money(J.d(ride, "ride_total")),
                "trip_id", J.i(ride, "job_id"), "child_seats", J.b(ride, "child_seat") ? "1" : "0", "drop_off_eta", "",
                "car_class_max_capacity", J.i(vt, "passengers"), "terminal", J.s(pu, "terminal"), "car_class_description", J.s(vt, "description"),
                "round_trip", J.i(ride, "linked_job_id") > 0 ? 1 : 0, "pickupAlias", J.s(pu, "tag"), "dropoffAlias", J.s(dr, "tag"),
                "merchandising_medium_image_url", J.s(vt, "image"), "job_event_type", "", "ten_minute_out",
                phase.equals("_4") && J.d(ride, PICKUP_AT) - st.now() <= 600_000);
    }

    private static Object driverDetails(Req r) {
        Store st = r.store();
        JsonObject ride = job(r, r.gi(1));
        dispatch(st, ride);
        JsonObject d = st.driver(J.s(ride, "driver_id"));
        if (d == null || !isInProgress(phase(st, ride))) {
            throw new ApiError(404, 31004, "No driver on job " + r.g(1) + " yet");
        }
        double[] pos = Tracking.position(st, ride);
        String phase = phase(st, ride);
        double toPickup = Geo.meters(new double[]{pos[0], pos[1]}, Store.point(J.o(ride, "pickup"))) / 1000;
        double toDrop = Geo.pathMeters(path(ride)) / 1000;
        double speed = st.set("average_speed_kmh");
        return J.obj("id", Integer.parseInt(J.s(d, "id").replaceAll("\\D", "")), "car_id", J.s(d, "car_id"), "job_id", J.i(ride, "job_id"),
                "accuracy", 5, "car_class", J.s(d, "car_class"), "name", J.s(d, "first_name") + " " + J.s(d, "last_name"),
                "waiting_time", phase.equals("_4") ? (int) Math.ceil(toPickup / speed * 60) : 0,
                "drop_off_time", (int) Math.ceil(toDrop / speed * 60), "direction", String.valueOf(Math.round(pos[2])),
                "distance", J.round2(phase.equals("_4") ? toPickup : toDrop), "server_time", HomeApi.gmt(st.now()),
                "roles", "DRIVER", "speed", speed, "status", Integer.parseInt(phase.substring(1)));
    }

    private static Object cancellationFee(Req r) {
        Store st = r.store();
        JsonObject ride = job(r, r.gi(1));
        JsonObject vt = st.vehicle(J.s(ride, "reservation_vehicle_type"));
        double fee = phase(st, ride).equals("CANCELLED") ? J.d(ride, CANCEL_FEE) : cancelBillable(st, ride) ? J.d(vt, "cancel_fee") : 0;
        JsonObject charges = J.obj("cancellation", charge("CANCEL", "Cancellation fee", fee, 1));
        return J.obj("id", J.i(ride, "job_id"), "car_class", J.s(vt, "code"), "job_id", J.i(ride, "job_id"), "total", J.money(fee),
                "discount", "0.00", "base_charges", charges, "additional_charges", new JsonObject(), "sorted_charges", charges.deepCopy());
    }

    static JsonObject receipt(Store st, JsonObject ride) {
        JsonObject base = new JsonObject(), extra = new JsonObject(), sorted = new JsonObject();
        for (JsonObject c : J.objs(J.o(ride, "ride_pricing").get("pricing_breakup_summary"))) {
            if (J.s(c, "item_id").equals("TOTAL")) {
                continue;
            }
            (J.s(c, "item_id").equals("BASE") ? base : extra).add(J.s(c, "item_id"), c);
            sorted.add(J.s(c, "item_id"), c.deepCopy());
        }
        double discount = Double.parseDouble(J.s(J.o(ride, "ride_pricing"), "account_discount"))
                + Double.parseDouble(J.s(J.o(ride, "ride_pricing"), "promotion_value"));
        return J.obj("id", J.i(ride, "job_id"), "car_class", J.s(ride, "reservation_vehicle_type"), "job_id", J.i(ride, "job_id"),
                "total", J.money(J.d(ride, "ride_total")), "discount", J.money(discount), "base_charges", base,
                "additional_charges", extra, "sorted_charges", sorted);
    }

    private static Object editTime(Req r) {
        Store st = r.store();
        JsonObject ride = job(r, r.gi(1));
        long until = (long) (J.d(ride, PICKUP_AT) - st.set("edit_before_pickup_minutes") * 60_000);
        return J.obj("edit_allowed", canEdit(st, ride), "edit_allowed_until_time", HomeApi.gmt(until),
                "edit_before_pickup_in_minutes", (int) st.set("edit_before_pickup_minutes"), "edit_event_job_allowed", false);
    }

    private static Object smsNotification(Req r) {
        JsonObject ride = job(r, r.gi(1));
        JsonObject pax = r.store().customerByProfile(J.s(ride, "passenger_profile_id"));
        return J.obj("job_id", J.i(ride, "job_id"), "send_sms_notification", J.b(J.o(pax == null ? r.me : pax, "notifications"), "sms_notification"));
    }

    private static Object preferred(Req r, boolean add) {
        if (r.store().driver(r.g(1)) == null) {
            throw new ApiError(404, 31004, "No driver " + r.g(1));
        }
        JsonArray list = J.a(r.me, "preferred_drivers");
        boolean had = list.remove(J.el(r.g(1)));
        if (add) {
            list.add(r.g(1));
        } else if (!had) {
            throw new ApiError(404, 31005, "Driver " + r.g(1) + " is not among your preferred drivers");
        }
        return list.deepCopy();
    }

    static boolean canRate(Store st, JsonObject ride) {
        dispatch(st, ride);
        String phase = phase(st, ride);
        return (phase.equals("_6") || phase.equals("_7")) && !ride.has(RATING) && !J.s(ride, "driver_id").isEmpty();
    }

    private static Object rate(Req r) {
        Store st = r.store();
        JsonObject b = r.body();
        JsonObject ride = job(r, J.i(b, "job_id"));
        if (ride.has(RATING)) {
            throw new ApiError(400, 22001, "This ride has been rated already");
        }
        if (!canRate(st, ride)) {
            throw new ApiError(400, 22002, "The ride has not started yet");
        }
        int rating = J.i(b, "rating");
        if (rating < 1 || rating > 5) {
            throw new ApiError(400, 22003, "The rating must be 1 to 5");
        }
        ride.add(RATING, J.obj("rating", rating, "comments", J.s(b, "comments"), "customer_id", J.i(r.me, "id")));
        JsonObject d = st.driver(J.s(ride, "driver_id"));
        J.a(d, "ratings").add(rating);
        double sum = 0;
        for (JsonElement e : J.a(d, "ratings")) {
            sum += e.getAsDouble();
        }
        d.addProperty("rating_average", J.round2(sum / J.a(d, "ratings").size()));
        return J.obj("driver_id", J.s(d, "id"), "rating_average", J.d(d, "rating_average"));
    }

    private static Object driverInfo(Req r) {
        JsonObject ride = job(r, r.gi(1));
        dispatch(r.store(), ride);
        JsonObject d = r.store().driver(J.s(ride, "driver_id"));
        if (d == null) {
            throw new ApiError(404, 31004, "No driver on job " + r.g(1) + " yet");
        }
        return J.obj("driver_id", J.s(d, "id"), "first_name", J.s(d, "first_name"), "last_name", J.s(d, "last_name"),
                "car_make", J.s(d, "car_make"), "car_model", J.s(d, "car_model"), "img_url", J.s(d, "img_url"),
                "licence_plate", J.s(d, "plate"), "nick_name", J.s(d, "nick_name"), "sort_name", J.s(d, "last_name") + ", " + J.s(d, "first_name"));
    }

    // #### Mails, reports, saved rides
    // #######################################

    /** Plain-text lines describing the ride (mails and the PDF). */
    static List<String> lines(Store st, JsonObject ride) {
        List<String> out = new ArrayList<>();
        out.add("Reservation " + J.s(ride, "reservation_number") + " (job " + J.i(ride, "job_id") + ")");
        out.add("Status: " + rideStatus(phase(st, ride)));
        out.add("Pickup time: " + J.s(ride, "pickup_date_time"));
        out.add("Passenger: " + J.s(ride, "passenger_first_name") + " " + J.s(ride, "passenger_last_name"));
        out.add("From: " + J.s(J.o(ride, "pickup"), "address"));
        J.objs(J.get(ride, "stops")).forEach(s -> out.add("Stop: " + J.s(s, "address")));
        out.add("To: " + (Store.located(J.o(ride, "drop_off")) ? J.s(J.o(ride, "drop_off"), "address") : "As directed"));
        out.add("Vehicle: " + J.s(ride, "vehicle_description") + (J.s(ride, "vehicle_details").isEmpty() ? "" : " - " + J.s(ride, "vehicle_details")));
        if (!J.s(ride, "driver_id").isEmpty()) {
            out.add("Driver: " + J.s(ride, "driver_first_name") + " " + J.s(ride, "driver_last_name"));
        }
        out.add("Account: " + J.s(ride, "account_name") + " (" + J.s(ride, "account_code") + "), paid by " + J.s(ride, "payment_method_description"));
        out.add("Distance: " + J.s(J.o(ride, "ride_pricing"), "ride_miles") + " mi");
        for (JsonObject c : J.objs(J.o(ride, "ride_pricing").get("pricing_breakup_summary"))) {
            out.add("  " + J.s(c, "caption") + ": " + J.s(c, "value") + " " + J.s(ride, "currency"));
        }
        if (J.d(ride, CANCEL_FEE) > 0) {
            out.add("Cancellation fee: " + J.money(J.d(ride, CANCEL_FEE)) + " " + J.s(ride, "currency"));
        }
        return out;
    }

    static String summary(Store st, JsonObject ride) {
        return String.join("\n", lines(st, ride));
    }

    private static String email(String address) {
        if (!AuthApi.EMAIL.matcher(address.trim()).matches()) {
            throw new ApiError(400, 11001, "Not an e-mail address: " + address);
        }
        return address.trim();
    }

    private static Object mailReceipt(Req r) {
        JsonObject b = r.body();
        JsonObject ride = ride(r, J.s(b, "reservation_number"));
        r.store().mail(email(J.s(b, "email_id")), "Ride details " + J.s(ride, "reservation_number"), summary(r.store(), ride));
        return new JsonObject();
    }

    private static Object mailConfirmation(Req r) {
        JsonObject ride = job(r, r.gi(1));
        String to = r.q("email").isEmpty() ? J.s(r.me, "email") : email(r.q("email"));
        r.store().mail(to, "Ride confirmation " + J.s(ride, "reservation_number"), summary(r.store(), ride));
        return new JsonObject();
    }

    private static Object mailReport(Req r) {
        List<JsonObject> rides = new ArrayList<>();
        for (JsonElement id : J.a(r.body(), "data")) {
            rides.add(job(r, id.getAsInt()));
        }
        if (rides.isEmpty()) {
            throw new ApiError(400, 17001, "No rides named for the report");
        }
        StringBuilder text = new StringBuilder();
        rides.forEach(ride -> text.append(summary(r.store(), ride)).append("\n\n"));
        for (String to : r.q("emails").split(",")) {
            r.store().mail(email(to), "Rides report", text.toString());
        }
        return new JsonObject();
    }

    private static Object pdf(Req r) {
        JsonObject ride = jobOrRide(r, r.g(1));
        List<String> lines = new ArrayList<>(List.of("Ride details", ""));
        lines.addAll(lines(r.store(), ride));
        return pdf(lines);
    }

    private static Object eventManifest(Req r) {
        List<String> lines = new ArrayList<>();
        for (JsonObject ride : r.store().rides) {
            if (J.s(ride, "event_code").equals(r.g(1)) && visible(r.store(), ride, r.me)) {
                lines.addAll(lines(r.store(), ride));
                lines.add("");
            }
        }
        if (lines.isEmpty()) {
            throw new ApiError(404, 17004, "No event " + r.g(1));
        }
        lines.add(0, "Event manifest " + r.g(1));
        return pdf(lines);
    }

    /** A one-page PDF 1.4 with the lines in Helvetica; the xref offsets are counted as it is written. */
    static byte[] pdf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 11 Tf 50 760 Td 15 TL\n");
        for (String line : lines.subList(0, Math.min(lines.size(), 48))) {
            String ascii = line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            content.append('(').append(ascii).append(") Tj T*\n");
        }
        content.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    private static Object savedRides(Req r) {
        Store st = r.store();
        int customer = r.q("custId").isEmpty() ? J.i(r.me, "id") : AuthApi.editable(st, r.me, Integer.parseInt(r.q("custId"))).get("id").getAsInt();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject saved : st.savedRides) {
            JsonObject ride = J.parse(J.s(saved, "ride")).isJsonObject() ? J.parse(J.s(saved, "ride")).getAsJsonObject() : null;
            if (J.i(saved, "cust_id") == customer && (r.q("accountId").isEmpty() || r.q("accountId").equals(J.s(ride, "account_code")))) {
                hits.add(saved);
            }
        }
        int page = r.q("page").isEmpty() ? 0 : Integer.parseInt(r.q("page")), size = r.q("size").isEmpty() ? 20 : Math.max(1, Integer.parseInt(r.q("size")));
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) {
            content.add(hits.get(i).deepCopy());
        }
        int pages = (hits.size() + size - 1) / size;
        return J.obj("content", content, "page_number", page, "page_size", size, "number", page, "size", size,
                "total_pages", pages, "total_elements", hits.size(), "last", page >= pages - 1);
    }

    static JsonObject saveRide(Store st, JsonObject me, JsonObject ride, int id) {
        for (JsonObject saved : st.savedRides) {
            if (J.i(saved, "id") == id) {
                throw new ApiError(409, 32009, "Ride " + id + " is saved already");
            }
        }
        JsonObject saved = J.obj("id", id, "ride", render(st, ride, me).toString(), "cust_id", J.i(me, "id"),
                "created_at", LocalDateTime.now().format(LOCAL), "created_by_customer", J.i(me, "id"));
        st.savedRides.add(saved);
        return saved;
    }

    private static Object saveRide(Req r) {
        Store st = r.store();
        JsonObject b = r.body();
        JsonObject owner = J.has(b, "cust_id") ? AuthApi.editable(st, r.me, J.i(b, "cust_id")) : r.me;
        JsonElement text = J.parse(J.s(b, "ride"));
        JsonObject ride = text.isJsonObject() && J.has(text.getAsJsonObject(), "job_id") ? job(r, J.i(text.getAsJsonObject(), "job_id")) : job(r, J.i(b, "id"));
        JsonObject saved = saveRide(st, owner, ride, J.has(b, "id") ? J.i(b, "id") : J.i(ride, "job_id"));
        // the names the app gave the pickup and drop-off stay with the saved ride
        if (text.isJsonObject()) {
            JsonObject kept = J.parse(J.s(saved, "ride")).getAsJsonObject();
            for (String alias : new String[]{"pickupAlias", "dropoffAlias"}) {
                if (J.has(text.getAsJsonObject(), alias)) {
                    kept.add(alias, text.getAsJsonObject().get(alias));
                }
            }
            saved.addProperty("ride", kept.toString());
        }
        return saved;
    }

    private static Object deleteSavedRide(Req r) {
        for (JsonObject saved : r.store().savedRides) {
            if (J.i(saved, "id") == r.gi(1) && (J.i(saved, "cust_id") == J.i(r.me, "id")
                    || AuthApi.editable(r.store(), r.me, J.i(saved, "cust_id")) != null)) {
                r.store().savedRides.remove(saved);
                return new JsonObject();
            }
        }
        throw new ApiError(404, 32004, "No saved ride " + r.g(1));
    }
}
