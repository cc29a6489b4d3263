/*
 * Keeps one process-wide OkHttp WebSocket in a static field and opens it lazily when a request is
 * sent or reconnectIfNeeded is called; each request is written as JSON. Incoming text frames are
 * parsed and re-posted to the main thread, where they fire NetworkEvents as either gps data or
 * ride data. When the current socket fails, a daemon Timer waits RECONNECT_INTERVAL and opens a
 * new one, sending a login request when an access token is stored. Close and failure callbacks
 * clear the static field only while it still points at their own socket.
 */
package com.dradavex.services;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.websocket.request.BaseWebSocketRequest;
import com.dradavex.networking.base.Hosts;
import com.dradavex.model.websocket.request.GpsWebSocketRequest;
import com.dradavex.model.websocket.request.JobWebSocketRequest;
import com.dradavex.model.websocket.request.LoginWebSocketRequest;
import com.dradavex.model.websocket.request.RideWebSocketRequest;
import com.dradavex.model.websocket.response.WebSocketData;
import com.dradavex.model.websocket.response.WebSocketMessage;
import com.dradavex.model.websocket.response.WebSocketMultipleMessage;
import com.dradavex.model.websocket.response.WebSocketSingleMessage;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.ByteString;

public class WebSocketService {

    /**
     * Delay in milliseconds between a failure and the single reconnect attempt it schedules.
     */
    private final static long RECONNECT_INTERVAL = 1000L;

    /**
     * Guards cancelling reconnectTimer and creating a socket, shared between caller threads and
     * the timer thread.
     */
    private static final Object reconnectLock = new Object();
    private static Timer reconnectTimer;
    private static WebSocket webSocket;
    /**
     * Replayed by webSocketSuccess when the server answers "ok" with no data and the stored
     * request is non-null.
     */
    private static GpsWebSocketRequest lastGpsRequest;
    private static JobWebSocketRequest lastJobRequest;
    /**
     * Set only when a ride request opens a new socket while an access token is stored.
     */
    private static RideWebSocketRequest lastRideRequest;

    public static void sendGpsWebSocketRequest(LatLng location) {
        sendWebSocketRequest(new GpsWebSocketRequest(location));
    }

    public static void sendJobWebSocketRequest(int bookingId) {
        sendWebSocketRequest(new JobWebSocketRequest(bookingId));
    }

    public static void sendRideWebSocketRequest(String rideId) {
        // The access token is read at send time; with nobody logged in it is an empty string.
        sendWebSocketRequest(new RideWebSocketRequest(UserDefaultsService.loadAccessToken(), rideId));
    }

    /**
     * Cancels any pending reconnect first, since this call opens a socket itself when none exists;
     * the unlocked null check only avoids taking the lock. OkHttp's send queues the frame, so a
     * message written right after createWebSocket goes out once the handshake completes.
     */
    private static void sendWebSocketRequest(BaseWebSocketRequest request) {
        if (reconnectTimer != null) {
            synchronized (reconnectLock) {
                if (reconnectTimer != null) {
                    cancelReconnectTimer();
                }
            }
        }

        if (webSocket == null) {
            webSocket = createWebSocket();

            // Note: remember the ride request only if user is logged in
            if (!UserDefaultsService.loadAccessToken().isEmpty()) {
                if (request instanceof RideWebSocketRequest) {
                    lastRideRequest = (RideWebSocketRequest) request;
                }
            }
        }

        webSocket.send(JsonService.toJson(request));
    }

    /**
     * Callers check reconnectTimer for null first. Cancelling drops the scheduled reconnect task,
     * and nulling the field lets the next failure create a fresh timer, since a cancelled Timer
     * accepts no new tasks.
     */
    private static void cancelReconnectTimer() {
        reconnectTimer.purge();
        reconnectTimer.cancel();
        reconnectTimer = null;
    }

    /**
     * The field is cleared before cancel, so this socket's failure or close callbacks see a
     * different value: they neither clear a newer socket nor schedule a reconnect. Cancel drops
     * the connection without a close handshake.
     */
    public static void closeSocket() {
        if (webSocket == null) {
            return;
        }
        WebSocket tmpSocket = webSocket;
        webSocket = null;
        tmpSocket.cancel();
    }

    /**
     * Does nothing while a socket exists. Otherwise it cancels any pending reconnect, opens a
     * socket and, when a token is stored, logs in on it.
     */
    public static void reconnectIfNeeded() {
        if (webSocket == null) {
            synchronized (reconnectLock) {
                if (reconnectTimer != null) {
                    cancelReconnectTimer();
                }

                webSocket = createWebSocket();

                // Note: send a request only if user is logged in
                if (!UserDefaultsService.loadAccessToken().isEmpty()) {
                    LoginWebSocketRequest loginRequest = new LoginWebSocketRequest(UserDefaultsService.loadAccessToken());
                    webSocket.send(JsonService.toJson(loginRequest));
                }
            }
        }
    }

    /**
     * Wraps a frame not marked gps and fires it to the ride listeners.
     */
    private static void webSocketSuccess(JsonObject jsonData) {
        WebSocketData data = new WebSocketData(jsonData);
        NetworkEvents.rideWebSocketSuccess.fire(data);
    }

    private static void webSocketSuccess(WebSocketMessage message) {
        if (message instanceof WebSocketMultipleMessage) {
            // an "ok" reply without data resends the last gps request
            WebSocketMultipleMessage multipleMessage = (WebSocketMultipleMessage) message;
            if (multipleMessage.status && multipleMessage.description.equals("ok") && multipleMessage.data == null) {
                if (lastGpsRequest != null) {
                    webSocket.send(JsonService.toJson(lastGpsRequest));
                }
            }

            // Only gps replies with a true status reach subscribers.
            if (multipleMessage.status && multipleMessage.description.equals("gps")) {
                NetworkEvents.gpsWebSocketSuccess.fire(multipleMessage);
            }
        }

        if (message instanceof WebSocketSingleMessage) {
            // an "ok" reply without data resends the last job request
            WebSocketSingleMessage singleMessage = (WebSocketSingleMessage) message;
            if (singleMessage.status && singleMessage.description.equals("ok") && singleMessage.data == null) {
                if (lastJobRequest != null) {
                    webSocket.send(JsonService.toJson(lastJobRequest));
                }
            }

            if (message.status && message.description.equals("job")) {
                NetworkEvents.jobWebSocketSuccess.fire(message);
            }
        }
    }

    /**
     * Each call builds a new OkHttpClient, and newWebSocket starts connecting in the background
     * and returns at once. The 45-second ping makes OkHttp fail a socket whose peer stops
     * answering, which leads to onFailure and a reconnect.
     */
    private static WebSocket createWebSocket() {
        String url = "https://ondemand.example/OnDemand/connect";

        Request request = new Request.Builder()
                .url(url)
                .build();

        // Enable logging
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // build client
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(Hosts.REDIRECT)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .pingInterval(45, TimeUnit.SECONDS)
                .build();

        return client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // Do nothing
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                // OkHttp calls the listener on its own thread, so the event is fired on the main
                // thread, where the subscribers update their views. GPS frames are messages that
                // carry the cars near the pickup; the others are a ride's data.
                JsonObject data = JsonService.parseJsonObject(text);
                // A missing description reads as an empty string, so any frame not marked gps is
                // treated as ride data and passed on as raw JSON.
                if ("gps".equals(JsonService.asString(JsonService.getProperty(data, "description"), ""))) {
                    new Handler(Looper.getMainLooper()).post(() -> webSocketSuccess(new WebSocketMultipleMessage(data)));
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> webSocketSuccess(data));
                }
            }

            // Binary frames are ignored.
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
            }

            // Replies with close code 1000, normal closure, to finish a close the server started.
            // A server-initiated close schedules no reconnect; the next send or reconnectIfNeeded
            // opens a new socket.
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                webSocket.close(1000, null);
                if (WebSocketService.webSocket == webSocket) {
                    WebSocketService.webSocket = null;
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                if (WebSocketService.webSocket == webSocket) {
                    WebSocketService.webSocket = null;
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);

                // A different field value means this socket was already dropped by closeSocket or
                // a close event, so no reconnect is scheduled.
                if (WebSocketService.webSocket != webSocket) {
                    return;
                }

                WebSocketService.webSocket = null;
                synchronized (reconnectLock) {
                    if (reconnectTimer != null) {
                        cancelReconnectTimer();
                    }
                }

                // The daemon timer does not keep the process alive. It runs once after
                // RECONNECT_INTERVAL: if a send or reconnectIfNeeded already opened a socket, it
                // only disposes of itself; otherwise it opens one and logs in. A reconnect that
                // fails comes back through this method, so attempts repeat every second while the
                // server is unreachable.
                reconnectTimer = new Timer(true);
                reconnectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (reconnectLock) {
                            if (WebSocketService.webSocket == null) {
                                WebSocketService.webSocket = createWebSocket();

                                // Note: send the login request only if user is logged in
                                if (!UserDefaultsService.loadAccessToken().isEmpty()) {
                                    LoginWebSocketRequest loginRequest = new LoginWebSocketRequest(UserDefaultsService.loadAccessToken());
                                    WebSocketService.webSocket.send(JsonService.toJson(loginRequest));
                                }
                            }
                            if (reconnectTimer != null) {
                                cancelReconnectTimer();
                            }
                        }
                    }
                }, RECONNECT_INTERVAL);
            }
        });
    }
}
