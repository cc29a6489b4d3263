package com.dradavex.networking.base;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.AuthData;
import com.dradavex.model.AuthError;
import com.dradavex.services.JsonService;
import com.dradavex.services.UserDefaultsService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * One request to the app's API (or, where baseApiUrl() or doExecute() is overridden, to another
 * host). execute() sends it asynchronously; success() or the failure hooks run afterwards on the
 * main thread, so subclasses may fire events that touch views.
 */
public abstract class BaseRequest implements Callback {

    /**
     * Shared by every request. Hosts.REDIRECT points all hosts at the dradavex.server setting when
     * it is set, and the logging shows the rewritten URL.
     */
    protected static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(Hosts.REDIRECT)
            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
            .build();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Error code (with a 503) that also asks the user to call customer service.
     */
    private static final int CALL_US_CODE = 90000;

    /**
     * The access token the last send carried (null when it carried none), and whether it is
     * already the one retry after a token refresh, so a 401 refreshes at most once.
     */
    private String sentToken;
    private boolean retried;

    /**
     * Adds the auth header when this request wants it and a token is stored, then hands the
     * builder to doExecute, which sets the URL and method and sends it.
     */
    public void execute() {
        Request.Builder builder = new Request.Builder();
        String accessToken = UserDefaultsService.loadAccessToken();
        sentToken = includeAuthHeaders() && !accessToken.isEmpty() ? accessToken : null;
        if (sentToken != null) {
            builder.header("Authorization", "Bearer " + accessToken);
        }
        doExecute(builder);
    }

    /**
     * The path after baseApiUrl(), e.g. "/profile/info".
     */
    protected abstract String url();

    /**
     * The query (GET, DELETE) or the JSON body (POST, PUT). Empty by default.
     */
    protected HashMap<String, Object> params() {
        return new HashMap<>();
    }

    protected String baseApiUrl() {
        return Hosts.apiBaseUrl();
    }

    protected boolean includeAuthHeaders() {
        return true;
    }

    /**
     * "?k=v&k2=v2" with URL-encoded values, or "" for an empty map. Null values are left out and
     * dates use the same format as JSON bodies.
     */
    protected String buildUrlParams(HashMap<String, Object> params) {
        if (params == null) return "";
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() == null) continue;
            Object value = param.getValue();
            String text = value instanceof Date ? new SimpleDateFormat(DATE_FORMAT).format((Date) value) : String.valueOf(value);
            query.append(query.length() == 0 ? '?' : '&').append(encode(param.getKey())).append('=').append(encode(text));
        }
        return query.toString();
    }

    /**
     * GET by default: the subclasses for other methods override this.
     */
    protected void doExecute(Request.Builder builder) {
        send(builder, "GET", params(), null);
    }

    /**
     * Sends to baseApiUrl() + url() + query, with a JSON body when body is not null.
     */
    protected void send(Request.Builder builder, String method, HashMap<String, Object> query, String body) {
        RequestBody requestBody = body == null ? null : RequestBody.create(JSON, body);
        Request request = builder.url(baseApiUrl() + url() + buildUrlParams(query)).method(method, requestBody).build();
        CLIENT.newCall(request).enqueue(this);
    }

    public void success(String response) {
    }

    /**
     * message is the error body's "message", or the whole body when it has none.
     */
    public void failure(int statusCode, String message) {
        NetworkEvents.apiFailure.fire(message);
    }

    /**
     * Called before failure() when the error body carries a "code".
     */
    public void failureWithApiCode(int apiCode, String message) {
    }

    /**
     * A 401 on a request that carried the token refreshes the tokens once (on this background
     * thread) and sends the request again; everything else is handed to the main thread. One
     * refresh at a time: a request whose token another one already replaced retries with the new
     * token, as the refresh token it would send is spent.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final int statusCode = response.code();
        final String body = response.body().string();
        if (statusCode == 401 && sentToken != null && !retried && !UserDefaultsService.loadRefreshToken().isEmpty()) {
            retried = true;
            try {
                boolean renewed;
                synchronized (BaseRequest.class) {
                    renewed = !sentToken.equals(UserDefaultsService.loadAccessToken()) || refreshTokens();
                }
                if (renewed) {
                    execute();
                } else {
                    runOnMainThread(() -> NetworkEvents.authRefreshFailure.fire(null));
                }
            } catch (IOException e) {
                onFailure(call, e);
            }
            return;
        }
        runOnMainThread(() -> dispatch(statusCode, body));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        final String message = e.getMessage();
        runOnMainThread(() -> NetworkEvents.networkFailure.fire(message));
    }

    /**
     * Stores the access token ("token") and the refresh token ("refresh_token") of a login or
     * refresh answer.
     */
    protected static void saveTokens(JsonObject json) {
        UserDefaultsService.saveAccessToken(new AuthData(json).accessToken);
        UserDefaultsService.saveRefreshToken(JsonService.asString(JsonService.getProperty(json, "refresh_token"), ""));
    }

    //----------------------------------------------------------------------------------------------
    //   P R I V A T E
    //----------------------------------------------------------------------------------------------

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * A 401 here is one no refresh can mend: after the retry it is a refresh failure, otherwise
     * (bad login, or no refresh token) an AuthFailure with the error body.
     */
    private void dispatch(int statusCode, String body) {
        if (statusCode >= 200 && statusCode < 300) {
            success(body);
            return;
        }
        if (statusCode == 401) {
            if (retried) {
                NetworkEvents.authRefreshFailure.fire(null);
            } else {
                NetworkEvents.authFailure.fire(new AuthError(JsonService.parseJsonObject(body)));
            }
            return;
        }
        JsonObject error = JsonService.parseJsonObject(body);
        Integer apiCode = JsonService.asOptInt(JsonService.getProperty(error, "code"));
        String message = JsonService.asString(JsonService.getProperty(error, "message"), body);
        if (apiCode != null) {
            failureWithApiCode(apiCode, message);
        }
        failure(statusCode, message);
        // Down for maintenance: it ends as a failure too, so any screen hides its progress.
        if (statusCode == 503 && apiCode != null && apiCode == CALL_US_CODE) {
            NetworkEvents.apiFailureCallUs.fire(null);
        }
    }

    /**
     * POST /auth/refresh with the stored refresh token; true when new tokens were stored.
     */
    private boolean refreshTokens() throws IOException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("refresh_token", UserDefaultsService.loadRefreshToken());
        Request request = new Request.Builder()
                .url(Hosts.apiBaseUrl() + "/auth/refresh")
                .post(RequestBody.create(JSON, JsonService.fromMap(params)))
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) return false;
            saveTokens(JsonService.parseJsonObject(response.body().string()));
            return true;
        }
    }

    private static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
