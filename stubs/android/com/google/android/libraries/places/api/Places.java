// Stand-in for the Places SDK's entry point: the clients it makes ask Google's Places web service
// (autocomplete and place details JSON) over HTTP, at the server named by the system property
// dradavex.server when set.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class Places {
    private static final String GOOGLE_SERVER = "https://maps.googleapis.com";
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile String apiKey;

    private Places() {
    }

    /**
     * Ignores the context, which the Places SDK uses; only the key is kept.
     */
    public static void initializeWithNewPlacesApiEnabled(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty");
        }
        Places.apiKey = apiKey;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new WebServiceClient(apiKey);
    }

    /** Tasks complete on the main thread; failures are ApiExceptions. */
    private static final class WebServiceClient implements PlacesClient {
        private final String key;

        WebServiceClient(String key) {
            this.key = key;
        }

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            HttpUrl.Builder url = url("/maps/api/place/autocomplete/json").addQueryParameter("input", request.getQuery());
            if (request.getLocationBias() != null) {
                LatLng center = request.getLocationBias().getCenter();
                url.addQueryParameter("location", center.latitude + "," + center.longitude)
                        .addQueryParameter("radius", String.valueOf(Math.round(request.getLocationBias().getRadius())));
            }
            if (request.getSessionToken() != null) {
                url.addQueryParameter("sessiontoken", request.getSessionToken().toString());
            }
            return call(url, json -> {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                JSONArray array = json.optJSONArray("predictions");
                for (int i = 0; array != null && i < array.length(); i++) {
                    predictions.add(new AutocompletePrediction(array.getJSONObject(i)));
                }
                return FindAutocompletePredictionsResponse.newInstance(predictions);
            });
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
            StringBuilder fields = new StringBuilder();
            for (Place.Field field : request.getPlaceFields()) {
                fields.append(fields.length() == 0 ? "" : ",").append(field.webServiceName);
            }
            HttpUrl.Builder url = url("/maps/api/place/details/json")
                    .addQueryParameter("place_id", request.getPlaceId())
                    .addQueryParameter("fields", fields.toString());
            return call(url, json -> {
                JSONObject result = json.optJSONObject("result");
                return FetchPlaceResponse.newInstance(new Place(result != null ? result : new JSONObject(), request.getPlaceFields()));
            });
        }

        private HttpUrl.Builder url(String path) {
            String server = System.getProperty("dradavex.server", GOOGLE_SERVER);
            return HttpUrl.parse(server + path).newBuilder();
        }

        private <T> Task<T> call(HttpUrl.Builder url, final Parser<T> parser) {
            final TaskCompletionSource<T> completion = new TaskCompletionSource<>();
            Request request = new Request.Builder().url(url.addQueryParameter("key", key).build()).build();
            HTTP.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(completion, CommonStatusCodes.NETWORK_ERROR, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String body = response.body() != null ? response.body().string() : "";
                        if (!response.isSuccessful()) {
                            fail(completion, CommonStatusCodes.ERROR, "HTTP " + response.code() + ": " + body);
                            return;
                        }
                        JSONObject json = new JSONObject(body);
                        // The web service reports errors in "status"; ZERO_RESULTS is an empty answer.
                        String status = json.optString("status", "OK");
                        if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
                            fail(completion, CommonStatusCodes.ERROR, status + ": " + json.optString("error_message"));
                            return;
                        }
                        final T result = parser.parse(json);
                        MAIN.post(() -> completion.setResult(result));
                    } catch (IOException e) {
                        fail(completion, CommonStatusCodes.NETWORK_ERROR, e.toString());
                    } catch (JSONException e) {
                        fail(completion, CommonStatusCodes.INTERNAL_ERROR, "Unreadable response: " + e.getMessage());
                    } finally {
                        response.close();
                    }
                }
            });
            return completion.getTask();
        }

        private static void fail(final TaskCompletionSource<?> completion, int code, String message) {
            MAIN.post(() -> completion.setException(new ApiException(new Status(code, message))));
        }
    }

    private interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }
}
