package com.dradavex.networking.base;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Where requests go. The system property dradavex.server (e.g. "http://127.0.0.1:8080", no
 * trailing slash) points the app's API and, through REDIRECT, every other host at one server.
 */
public class Hosts {

    private static final String SERVER_PROPERTY = "dradavex.server";
    private static final String DEFAULT_API_BASE_URL = "https://api.dradavex.example";

    public static String apiBaseUrl() {
        String server = server();
        return server != null ? server : DEFAULT_API_BASE_URL;
    }

    /**
     * When the setting is there, swaps scheme, host and port of each request for the setting's
     * and keeps path and query, so https://maps.googleapis.com/maps/api/directions/json?... goes
     * to <server>/maps/api/directions/json?...
     */
    public static final Interceptor REDIRECT = chain -> {
        Request request = chain.request();
        String server = server();
        if (server == null) return chain.proceed(request);
        HttpUrl target = HttpUrl.get(server);
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    };

    /**
     * The setting, or null when it is not set.
     */
    private static String server() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null || server.isEmpty() ? null : server;
    }
}
