/*
 * Looks up address predictions for a typed query near a coordinate and fires them as a list of
 * Prediction on getAutocompleteAddressesSuccess. doExecute goes through the Places SDK client
 * built in the constructor, biasing results to a circle of RADIUS around the coordinate. SDK
 * failure also fires the success event, with an empty list. url() and success() instead build and
 * parse a web-service autocomplete reply, and that path drops predictions typed "airport".
 */
package com.dradavex.networking.google;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.CircularBounds;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Prediction;
import com.dradavex.networking.base.BaseRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

import okhttp3.Request;

public class GetAutocompleteAddresses extends BaseRequest {

    // #### Constants
    // #######################################
    private static final String TYPES = "geocode|establishment";
    /**
     * Radius in metres of the bias circle around the given coordinate, used both in the SDK
     * request and in url().
     */
    private static final int RADIUS = 50000;


    // #### Instance Variables
    // #######################################
    private String query;
    private double latitude;
    private double longitude;

    // New Places API client and session token
    private final PlacesClient placesClient;
    /**
     * Made once per instance, so every query sent by the same object falls into one Places
     * autocomplete session.
     */
    private final AutocompleteSessionToken sessionToken;

    // #### Constructors
    // #######################################
    public GetAutocompleteAddresses(String query, double latitude, double longitude) {
        this.query = query;
        this.latitude = latitude;
        this.longitude = longitude;

        // The check comes before Places.createClient, so Places.initialize must have run before
        // any instance is built, or the constructor throws IllegalStateException.
        if (!Places.isInitialized()) {
            throw new IllegalStateException("Places SDK not initialized. Call Places.initialize() before using GetAutocompleteAddresses.");
        }

        // Initialize the new Places client and session token
        placesClient = Places.createClient(App.getContext());
        sessionToken = AutocompleteSessionToken.newInstance();
    }

    @Override
    protected void doExecute(Request.Builder builder) {
        // Only the query text is passed on; latitude and longitude for the bias circle come from
        // the fields set in the constructor.
        getAutocompleteAddresses(query);
    }

    public void getAutocompleteAddresses(String query) {
        // A null or blank query, such as "   ", which trims to empty, fires an empty list at once
        // and never reaches the API.
        if (query == null || query.trim().isEmpty()) {
            NetworkEvents.getAutocompleteAddressesSuccess.fire(new ArrayList<Prediction>());
            return;
        }

        // Build the request for the Places API
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setQuery(query)
                .setLocationBias(CircularBounds.newInstance(new LatLng(latitude, longitude), RADIUS))
                .setSessionToken(sessionToken)
                .build();

        // Call the Places API
        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(response -> {
                    ArrayList<Prediction> predictions = new ArrayList<>();
                    for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                        // The Prediction starts from an empty JsonObject, and its fields are then
                        // filled straight from the SDK prediction.
                        JsonObject predictionJson = new JsonObject();

                        // Map Places SDK prediction to your Prediction object
                        Prediction currentPrediction = new Prediction(predictionJson);
                        // Passing null as the character style returns the text without highlight
                        // spans, so toString gives plain text.
                        currentPrediction.description = prediction.getFullText(null).toString();
                        currentPrediction.placeId = prediction.getPlaceId();
                        currentPrediction.mainText = prediction.getPrimaryText(null).toString();
                        currentPrediction.secondaryText = prediction.getSecondaryText(null).toString();

                        //get the first type (if supported types exist), else empty string
                        currentPrediction.type = prediction.getTypes().isEmpty()
                                ? ""
                                : prediction.getTypes().get(0).toString();

                        predictions.add(currentPrediction);
                    }
                    NetworkEvents.getAutocompleteAddressesSuccess.fire(predictions);
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // Handle failure
                        NetworkEvents.getAutocompleteAddressesSuccess.fire(new ArrayList<>());
                    }
                });
    }

    @Override
    protected String url() {
        // Builds the web-service address: the key read from a string resource, the coordinate as
        // "lat,lng", RADIUS and the pipe-separated TYPES.
        return "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + query +
                "&key=" + App.getContext().getResources().getString(R.string.google_maps_places_key) +
                "&location=" + latitude + "," + longitude +
                "&radius=" + RADIUS +
                "&types=" + TYPES;
    }

    @Override
    public void success (String response) {
        JsonObject obj = JsonService.parseJsonObject(response);
        // Each array element is cast to JsonObject and wrapped in a Prediction. Any whose type
        // equals "airport" ignoring case, for example "Airport", is left out of the fired list.
        JsonArray predictions = JsonService.asJsonArray(obj.get("predictions"));
        ArrayList<Prediction> results = new ArrayList<>();

        for (int i = 0; i < predictions.size(); i++) {
            Prediction prediction = new Prediction((JsonObject)predictions.get(i));
            if (! prediction.type.equalsIgnoreCase("airport")) {
                results.add(prediction);
            }
        }

        NetworkEvents.getAutocompleteAddressesSuccess.fire(results);
    }

    @Override
    protected boolean includeAuthHeaders() {
        return false;
    }
}
