/*
 * Fetches a place by id and fires a Response pairing the caller's name with a Location on
 * getPlaceDetailsSuccess. doExecute goes through the Places SDK: getPlaceDetails asks for a fixed
 * field list, and its success listener hands the Place to handleSuccess, which builds the
 * Location. success() instead parses a web-service JSON reply from url() into the same Response
 * shape. An SDK failure is only logged, so no event is fired then.
 */
package com.dradavex.networking.google;

import android.util.Log;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.JsonObject;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.networking.base.BaseRequest;
import com.dradavex.services.JsonService;

import java.util.Arrays;
import java.util.List;

import okhttp3.Request;

public class GetPlaceDetails extends BaseRequest {

    private String name;
    private String placeId;
    private String type;
    private String address;

    /**
     * locationType and placeName are read only by success(); the SDK path through handleSuccess
     * does not use them.
     */
    public GetPlaceDetails(String name, String placeId, String locationType, String placeName){
        this.name = name;
        this.placeId = placeId;
        this.type = locationType;
        this.address = placeName;
    }

    public GetPlaceDetails(String name, String placeId) {
        this.name = name;
        this.placeId = placeId;
        this.type = "";
        this.address = "";
    }

    @Override
    protected void doExecute(Request.Builder builder) {
        getPlaceDetails(placeId);
    }


    @Override
    protected String url() {
        return "https://maps.googleapis.com/maps/api/place/details/json?key=" + App.getContext().getString(R.string.google_maps_places_key) + "&placeid=" + placeId;
    }

    public void getPlaceDetails(String placeId) {
        // A fresh client is created on every call, so nothing is shared between lookups.
        PlacesClient placesClient = Places.createClient(App.getContext());

        // Define place fields to retrieve
        List<Place.Field> placeFields = Arrays.asList(
                Place.Field.ID,
                Place.Field.DISPLAY_NAME,
                Place.Field.FORMATTED_ADDRESS,
                Place.Field.LOCATION,
                Place.Field.INTERNATIONAL_PHONE_NUMBER
        );

        // Create a FetchPlaceRequest
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(placeId, placeFields);

        // Use the Places SDK to fetch place details
        placesClient.fetchPlace(request)
                .addOnSuccessListener(response -> {
                    // Pass the place to handleSuccess
                    handleSuccess(response.getPlace());
                })
                .addOnFailureListener(exception -> {
                    // Log the error
                    Log.e("Error", exception.toString());
                });
    }

    @Override
    public void success(String response) {
        JsonObject obj = JsonService.parseJsonObject(response);
        Location location = new Location();
        // Missing JSON properties fall back to "" for the address and 0.0 for each coordinate.
        location.address = JsonService.asString(JsonService.getProperty(obj, "result", "formatted_address"), "");
        location.latitude = JsonService.asDouble(JsonService.getProperty(obj, "result", "geometry", "location", "lat"), 0.0);
        location.longitude = JsonService.asDouble(JsonService.getProperty(obj, "result", "geometry", "location", "lng"), 0.0);
        location.locationType = this.type;
        // The address finally stored is the constructor's address, taking the place of the
        // formatted_address read above.
        location.address = this.address;

        Response details = new Response(this.name, location);

        NetworkEvents.getPlaceDetailsSuccess.fire(details);
    }

    public void handleSuccess(Place place) {
        // A null Place ends here with no event fired.
        if (place == null) return;

        Location location = new Location();

        // Extract place details
        location.address = (place.getFormattedAddress() != null) ? place.getFormattedAddress() : "";
        // When the location is absent, both coordinates stay 0.0.
        location.latitude = place.getLocation() != null ? place.getLocation().latitude : 0.0;
        location.longitude = place.getLocation() != null ? place.getLocation().longitude : 0.0;
        // The type comes from the SDK's primary type display name, whereas success() uses the type
        // given to the constructor.
        location.locationType = place.getPrimaryTypeDisplayName();

        // Create a wrapped response object
        com.dradavex.networking.google.GetPlaceDetails.Response details = new com.dradavex.networking.google.GetPlaceDetails.Response(this.name, location);

        // Notify listeners via event system
        NetworkEvents.getPlaceDetailsSuccess.fire(details);
    }


    @Override
    protected boolean includeAuthHeaders() {
        return false;
    }

    /**
     * Event payload for getPlaceDetailsSuccess that pairs the caller-supplied name with the
     * looked-up Location; both fields are public and can be changed by listeners.
     */
    public static class Response {
        public String name;
        public com.dradavex.model.Location location;
        public Response(String name, com.dradavex.model.Location location) {
            this.name = name;
            this.location = location;
        }
    }
}
