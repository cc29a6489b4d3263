// Part of the backend replacement that stands in for the app's server and Google's web APIs:
// the HTTP server (OkHttp's MockWebServer with one routing dispatcher), token checks and the
// JSON error format. Start it with BackendServer.start(port) and point the app at url() through
// the system property dradavex.server.
package com.dradavex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class BackendServer implements Closeable {

    /** Where the seed is read from, relative to the working directory (the project root). */
    public static final String SEED = "stubs/backend/seed.json";

    /** Held here: java.util.logging keeps loggers weakly, and a collected one forgets its level. */
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());

    /** A handler gets the parsed request and returns a JsonElement, a String (plain text), bytes (PDF) or a Resp. */
    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String template, boolean open, Handler handler) {
            this.method = method;
            // {name} is one path segment, {name*} the rest of the path (a Base64 tag may hold "/")
            this.pattern = Pattern.compile(template.replaceAll("\\{[a-zA-Z]+\\*\\}", "(.+)").replaceAll("\\{[a-zA-Z]+\\}", "([^/]+)"));
            this.open = open;
            this.handler = handler;
        }
    }

    /** An error answer: HTTP status with {"code", "message"} (and any extra keys). */
    static final class ApiError extends RuntimeException {
        final int status;
        final int code;
        final JsonObject extra;

        ApiError(int status, int code, String message) {
            this(status, code, message, null);
        }

        ApiError(int status, int code, String message, JsonObject extra) {
            super(message);
            this.status = status;
            this.code = code;
            this.extra = extra;
        }
    }

    /** A raw answer with its own status and content type. */
    static final class Resp {
        final int status;
        final String contentType;
        final byte[] body;

        Resp(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** One request: method, path groups, query, body and the signed-in customer. */
    static final class Req {
        String method;
        String path;
        String[] groups;
        Map<String, String> query = new LinkedHashMap<>();
        String rawBody;
        JsonObject me;
        String token;
        String forwardedFor;
        BackendServer server;

        String g(int i) {
            return groups[i - 1];
        }

        int gi(int i) {
            try {
                return Integer.parseInt(groups[i - 1].trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, 40001, "Not a number: " + groups[i - 1]);
            }
        }

        String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        double qd(String name) {
            try {
                return Double.parseDouble(q(name));
            } catch (NumberFormatException e) {
                throw new ApiError(400, 40002, "Query parameter " + name + " must be a number");
            }
        }

        JsonElement json() {
            return J.parse(rawBody);
        }

        /** The body object; for DELETE and bodiless requests the query fills in. */
        JsonObject body() {
            JsonElement e = json();
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            for (Map.Entry<String, String> q : query.entrySet()) {
                if (!o.has(q.getKey())) {
                    o.addProperty(q.getKey(), q.getValue());
                }
            }
            return o;
        }

        JsonArray bodyArray() {
            JsonElement e = json();
            if (!e.isJsonArray()) {
                throw new ApiError(400, 40003, "A JSON array body is expected");
            }
            return e.getAsJsonArray();
        }

        Store store() {
            return server.store;
        }
    }

    final Store store;
    final Tracking tracking;
    private final MockWebServer web = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();

    private BackendServer(Store store) {
        this.store = store;
        this.tracking = new Tracking(store);
        AuthApi.register(this);
        HomeApi.register(this);
        Rides.register(this);
        Jobs.register(this);
        WalletApi.register(this);
        Google.register(this);
    }

    /** Starts on 127.0.0.1 at the port (0 = any free port), seeded from SEED. */
    public static BackendServer start(int port) {
        QUIET.setLevel(Level.WARNING);
        try {
            BackendServer s = new BackendServer(Store.load(System.getProperty("dradavex.backend.seed", SEED)));
            s.web.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    // MockWebServer keeps every request for takeRequest(); drop one per call so a
                    // long run does not pile them up.
                    s.web.takeRequest(0, TimeUnit.MILLISECONDS);
                    return s.dispatch(request);
                }
            });
            s.web.start(InetAddress.getByName("127.0.0.1"), port);
            s.store.startAt(s.url());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Backend replacement could not start: " + e.getMessage(), e);
        }
    }

    /** The live seed data (settings, app versions, ...): a test may change it while the server runs. */
    public JsonObject seed() {
        return store.seed;
    }

    /** The base URL, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + web.getPort();
    }

    @Override
    public void close() {
        tracking.close();
        try {
            web.shutdown();
        } catch (IOException ignored) {
            // already closed
        }
    }

    public static void main(String[] args) throws InterruptedException {
        // the port: first argument, else -Ddradavex.backend.port (handy with mvn exec:java), else 8080
        BackendServer s = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("dradavex.backend.port", "8080")));
        System.out.println("Backend replacement listening at " + s.url());
        System.out.println("Start the app with -Ddradavex.server=" + s.url());
        Thread.currentThread().join();
    }

    // #### Routing
    // #######################################

    void get(String template, Handler h) {
        routes.add(new Route("GET", template, false, h));
    }

    void post(String template, Handler h) {
        routes.add(new Route("POST", template, false, h));
    }

    void put(String template, Handler h) {
        routes.add(new Route("PUT", template, false, h));
    }

    void delete(String template, Handler h) {
        routes.add(new Route("DELETE", template, false, h));
    }

    /** A route that needs no token (start path, sign-in, Google, IP lookup). */
    void open(String method, String template, Handler h) {
        routes.add(new Route(method, template, true, h));
    }

    private MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String encodedPath = url == null ? request.getPath() : url.encodedPath();
        if ("/OnDemand/connect".equals(encodedPath) && "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(tracking.listener());
        }
        Req r = new Req();
        r.server = this;
        r.method = request.getMethod();
        r.path = encodedPath;
        r.rawBody = request.getBody().readUtf8();
        r.forwardedFor = request.getHeader("X-Forwarded-For");
        if (url != null) {
            for (String name : url.queryParameterNames()) {
                r.query.put(name, url.queryParameter(name) == null ? "" : url.queryParameter(name));
            }
        }
        try {
            Route route = null;
            boolean pathKnown = false;
            for (Route candidate : routes) {
                Matcher m = candidate.pattern.matcher(encodedPath);
                if (m.matches()) {
                    pathKnown = true;
                    if (candidate.method.equals(r.method)) {
                        route = candidate;
                        r.groups = new String[m.groupCount()];
                        for (int i = 0; i < m.groupCount(); i++) {
                            r.groups[i] = decode(m.group(i + 1));
                        }
                        break;
                    }
                }
            }
            if (route == null) {
                throw pathKnown ? new ApiError(405, 40500, "Method " + r.method + " not allowed on " + encodedPath)
                        : new ApiError(404, 40400, "No such endpoint: " + r.method + " " + encodedPath);
            }
            Object result;
            synchronized (store) {
                r.token = token(request.getHeader("Authorization"));
                if (!route.open && J.b(store.settings, "maintenance")) {
                    // settings.maintenance: the own API is down and asks callers to phone instead
                    throw new ApiError(503, 90000, "The service is down for maintenance: please call us");
                }
                if (!route.open) {
                    r.me = store.customerForToken(r.token);
                } else if (!r.token.isEmpty()) {
                    r.me = store.customerForTokenOrNull(r.token);
                }
                result = route.handler.handle(r);
            }
            return answer(result);
        } catch (ApiError e) {
            JsonObject body = J.obj("code", e.code, "message", e.getMessage());
            if (e.extra != null) {
                for (Map.Entry<String, JsonElement> x : e.extra.entrySet()) {
                    body.add(x.getKey(), x.getValue());
                }
            }
            return json(e.status, body.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return json(500, J.obj("code", 50000, "message", "Server error: " + e).toString());
        }
    }

    /** "Bearer t", "Token t" or a raw token; "" when absent. */
    static String token(String header) {
        if (header == null) {
            return "";
        }
        String h = header.trim();
        for (String prefix : new String[]{"Bearer ", "Token "}) {
            if (h.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return h.substring(prefix.length()).trim();
            }
        }
        return h;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return s;
        }
    }

    private static MockResponse answer(Object result) {
        if (result instanceof Resp) {
            Resp resp = (Resp) result;
            return new MockResponse().setResponseCode(resp.status).setHeader("Content-Type", resp.contentType)
                    .setBody(new Buffer().write(resp.body));
        }
        if (result instanceof byte[]) {
            return new MockResponse().setHeader("Content-Type", "application/pdf").setBody(new Buffer().write((byte[]) result));
        }
        if (result instanceof String) {
            return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody((String) result);
        }
        if (result instanceof Boolean) {
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(String.valueOf(result));
        }
        return json(200, result == null ? "{}" : J.GSON.toJson((JsonElement) result));
    }

    private static MockResponse json(int status, String body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }
}
