// Part of the backend replacement that stands in for the app's server and Google's web APIs:
// the WebSocket at /OnDemand/connect. It answers LOGIN and the SUBSCRIBE_* requests of the app's
// WebSocketService and pushes WebSocketData frames: the ride's dispatch status and the driver's
// position, moved one step per tick along the way to the pickup and then to the drop-off.
package com.dradavex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class Tracking {

    private static final class Session {
        JsonObject customer;
        JsonObject ride;
        ScheduledFuture<?> task;
        String last = "";
        boolean started;
    }

    private final Store store;
    private final Map<WebSocket, Session> sessions = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-tracking");
        t.setDaemon(true);
        return t;
    });

    Tracking(Store store) {
        this.store = store;
    }

    void close() {
        timer.shutdownNow();
        sessions.keySet().forEach(ws -> ws.close(1001, "Server stopping"));
    }

    WebSocketListener listener() {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                sessions.put(ws, new Session());
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                handle(ws, text);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
                stop(ws);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                stop(ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                stop(ws);
            }
        };
    }

    private void stop(WebSocket ws) {
        Session s = sessions.remove(ws);
        if (s != null && s.task != null) {
            s.task.cancel(false);
        }
    }

    private void handle(WebSocket ws, String text) {
        JsonObject m = J.parse(text).isJsonObject() ? J.parse(text).getAsJsonObject() : new JsonObject();
        Session s = sessions.computeIfAbsent(ws, k -> new Session());
        synchronized (store) {
            switch (J.s(m, "command")) {
                case "LOGIN":
                    s.customer = store.customerForTokenOrNull(BackendServer.token(J.s(m, "bearer")));
                    if (s.customer == null) {
                        ws.close(4001, "Unauthorized");
                        return;
                    }
                    // A reconnect does not re-send the ride subscription: resume the ride in progress.
                    for (JsonObject ride : store.rides) {
                        Rides.dispatch(store, ride);
                        if (Rides.visible(store, ride, s.customer) && Rides.isInProgress(Rides.phase(store, ride))) {
                            follow(ws, s, ride);
                            break;
                        }
                    }
                    return;
                case "SUBSCRIBE_RESERVATION_GPS":
                    JsonObject c = store.customerForTokenOrNull(BackendServer.token(J.s(m, "authorization")));
                    if (c == null) {
                        ws.close(4001, "Unauthorized");
                        return;
                    }
                    s.customer = c;
                    JsonObject ride = find(c, "reservation_number", J.s(m, "reservation_number"));
                    if (ride == null) {
                        // TrackingActivity opened from a job id sends that id as the reservation number.
                        ride = find(c, "job_id", J.s(m, "reservation_number"));
                    }
                    if (ride == null) {
                        ws.close(4004, "Unknown reservation " + J.s(m, "reservation_number"));
                        return;
                    }
                    follow(ws, s, ride);
                    return;
                case "SUBSCRIBE_JOB":
                    JsonObject job = s.customer == null ? null : find(s.customer, "job_id", J.s(m, "job_id"));
                    if (job == null) {
                        ws.close(s.customer == null ? 4001 : 4004, s.customer == null ? "Unauthorized" : "Unknown job");
                        return;
                    }
                    if (!m.has("subscribe") || J.b(m, "subscribe")) {
                        follow(ws, s, job);
                    } else if (s.task != null) {
                        s.task.cancel(false);
                    }
                    return;
                case "SUBSCRIBE_GPS":
                    // one "gps" message listing the free cars within the radius (none: an empty list)
                    double[] p = {J.d(m, "lat"), J.d(m, "lng")};
                    JsonArray cars = new JsonArray();
                    for (JsonObject d : Rides.freeDrivers(store)) {
                        if (Geo.meters(p, Store.point(d)) <= J.d(m, "radius_in_miles") * 1609.344) {
                            cars.add(J.obj("driver_id", J.s(d, "id"), "car_id", J.s(d, "car_id"), "latitude", J.d(d, "lat"),
                                    "longitude", J.d(d, "lng"), "gps_status", 1, "server_time", store.now(), "asap_availability", "AVAILABLE"));
                        }
                    }
                    ws.send(J.obj("status", true, "description", "gps", "data", cars).toString());
                    return;
                default:
                    ws.close(4000, "Unknown command " + J.s(m, "command"));
            }
        }
    }

    private JsonObject find(JsonObject customer, String key, String value) {
        for (JsonObject ride : store.rides) {
            if (J.s(ride, key).equalsIgnoreCase(value) && Rides.visible(store, ride, customer)) {
                return ride;
            }
        }
        return null;
    }

    /** Sends the ride's state at once, then a moved position every tick until the ride ends. */
    private void follow(WebSocket ws, Session s, JsonObject ride) {
        if (s.task != null) {
            s.task.cancel(false);
        }
        s.ride = ride;
        s.started = false;
        s.last = "";
        long tick = Math.max(100, (long) store.set("tracking_tick_ms"));
        s.task = timer.scheduleAtFixedRate(() -> {
            JsonObject frame;
            boolean done;
            synchronized (store) {
                Rides.dispatch(store, ride);
                if (s.started) {
                    step(store, ride);
                }
                s.started = true;
                frame = frame(store, ride);
                String phase = Rides.phase(store, ride);
                done = phase.equals("_7") || phase.equals("CANCELLED");
            }
            // a frame goes out when the status or the position changed
            String state = frame.deepCopy().toString().replaceAll("\"server_time\":\\d+,?", "");
            if (!state.equals(s.last) && !ws.send(frame.toString()) || done) {
                s.task.cancel(false);
            }
            s.last = state;
        }, 300, tick, TimeUnit.MILLISECONDS);
    }

    /** The driver's way to the pickup (from the dispatch point). */
    static List<double[]> approach(JsonObject ride) {
        List<double[]> path = new ArrayList<>();
        if (ride.has(Rides.START)) {
            path.add(new double[]{ride.getAsJsonArray(Rides.START).get(0).getAsDouble(), ride.getAsJsonArray(Rides.START).get(1).getAsDouble()});
        }
        path.add(Store.point(J.o(ride, "pickup")));
        return path;
    }

    /** Moves a ride in progress on by one tick: towards the pickup, waiting there, then towards the drop-off. */
    static void step(Store st, JsonObject ride) {
        String phase = Rides.phase(st, ride);
        double meters = J.d(ride, Rides.TRACK) + st.set("tracking_step_m");
        switch (phase) {
            case "_4":
                ride.addProperty(Rides.TRACK, meters);
                if (meters >= Geo.pathMeters(approach(ride))) {
                    ride.addProperty(Rides.PHASE, "_5");
                    ride.addProperty(Rides.WAIT, 0);
                }
                break;
            case "_5":
                ride.addProperty(Rides.WAIT, J.i(ride, Rides.WAIT) + 1);
                if (J.i(ride, Rides.WAIT) >= st.set("on_location_ticks")) {
                    ride.addProperty(Rides.PHASE, "_6");
                    ride.addProperty(Rides.TRACK, 0);
                }
                break;
            case "_6":
                ride.addProperty(Rides.TRACK, meters);
                if (meters >= Geo.pathMeters(Rides.path(ride))) {
                    ride.addProperty(Rides.PHASE, "_7");
                    JsonObject driver = st.driver(J.s(ride, "driver_id"));
                    double[] end = position(st, ride);
                    if (driver != null) {
                        driver.addProperty("lat", end[0]);
                        driver.addProperty("lng", end[1]);
                    }
                }
                break;
            default:
                break;
        }
    }

    /** {lat, lng, heading} of the ride's driver now. */
    static double[] position(Store st, JsonObject ride) {
        String phase = Rides.phase(st, ride);
        List<double[]> path = phase.equals("_4") || phase.equals("_5") ? approach(ride) : Rides.path(ride);
        double along = phase.equals("_5") ? Geo.pathMeters(path) : phase.equals("_7") ? Geo.pathMeters(path) : J.d(ride, Rides.TRACK);
        if (phase.equals("SCHEDULED")) {
            along = 0;
            path = approach(ride);
        }
        double[] p = Geo.along(path, along);
        return new double[]{p[0], p[1], path.size() > 1 ? Geo.headingAlong(path, along) : 0};
    }

    /** One WebSocketData frame for the ride. */
    static JsonObject frame(Store st, JsonObject ride) {
        String phase = Rides.phase(st, ride);
        String[] dispatch = Rides.dispatchStatus(phase);
        JsonObject f = J.obj("reservation_number", J.s(ride, "reservation_number"), "dispatch_status", dispatch[0],
                "dispatch_status_description", dispatch[1], "job_status", Rides.jobStatus(st, ride), "server_time", st.now(),
                "driver_id", J.s(ride, "driver_id"), "asap_availability", Rides.freeDrivers(st).isEmpty() ? "NOT_AVAILABLE" : "AVAILABLE");
        if (Rides.isInProgress(phase) || phase.equals("_7")) {
            JsonObject d = st.driver(J.s(ride, "driver_id"));
            double[] p = position(st, ride);
            f.addProperty("latitude", p[0]);
            f.addProperty("longitude", p[1]);
            f.addProperty("heading_degrees", String.format(Locale.US, "%.1f", p[2]));
            f.addProperty("car_id", J.s(d, "car_id"));
            f.addProperty("gps_status", 1);
            f.addProperty("driver_state", Integer.parseInt(phase.substring(1)));
            f.addProperty("driver_state_description", dispatch[1]);
            f.addProperty("driver_group_state_description", phase.equals("_7") ? "Available" : "On job");
        }
        return f;
    }
}
