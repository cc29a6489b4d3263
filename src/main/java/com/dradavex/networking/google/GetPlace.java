/*
 * Reverse-geocodes a "lat,lng" string with Android's Geocoder and fires the resulting Location on
 * getPlaceSuccess on the main thread. doExecute parses the coordinate, hands the blocking lookup
 * to one shared background worker, and posts the event back through a main-looper Handler. No HTTP
 * call is made, so url() and success() are empty. For airports, an IATA code is cut from the
 * address passed to the constructor.
 */
package com.dradavex.networking.google;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.dradavex.App;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.networking.base.BaseRequest;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;

public class GetPlace extends BaseRequest {

    /** One worker for every lookup, so the answers come in the order they were asked and the last asked answers last. */
    private static final ExecutorService GEOCODING = Executors.newSingleThreadExecutor();

    private String name;
    private String latLng;
    private String type;

    public GetPlace(String name, String latLng, String placeId, String address, String type) {
        this.name = name;
        this.latLng = latLng;
        this.type = type;
        this.address = address;
    }

    /**
     * Leaves name null and type and address empty, so the airport branch never runs for objects
     * built this way.
     */
    public GetPlace(String latLng, String placeId) {
        this.latLng = latLng;
        this.type = "";
        this.address = "";
    }
    private String address;

    @Override
    protected void doExecute(Request.Builder builder) {
        String[] latLngArray = latLng.split(",");
        // Input that does not split into exactly two parts, such as "40.7" or "1,2,3", returns
        // with no event fired. A non-numeric part makes parseDouble throw on the calling thread.
        if (latLngArray.length != 2) return;
        double latitude = Double.parseDouble(latLngArray[0]);
        double longitude = Double.parseDouble(latLngArray[1]);

        // Run geocoding in background thread to prevent blocking UI
        GEOCODING.execute(() -> {
            Geocoder geocoder = new Geocoder(App.getContext(), Locale.getDefault());
            // Created before the lookup, so the no-result and error paths still fire an event,
            // carrying only a placeholder address.
            Location location = new Location();

            try {
                // getFromLocation blocks while it looks up the address, which is why it runs on
                // the worker; asking for at most one result keeps only the best match.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.name = name;
                    location.address = address.getAddressLine(0);  // Full formatted address
                    location.city = address.getLocality();         // City name
                    location.state = address.getAdminArea();       // State/Province
                    location.country = address.getCountryCode();   // Country code
                    location.latitude = latitude;
                    location.longitude = longitude;

                    // Calling equalsIgnoreCase on the literal keeps a null type from throwing, and
                    // "Airport" or "AIRPORT" also match.
                    if("airport".equalsIgnoreCase(type)){
                        location.locationType = "AIRPORT";
                        // this.address is the constructor's text, not the geocoded local address
                        // that shadows it inside the lambda.
                        location.iata = extractIata(this.address);
                    }
                } else {
                    // With no match, name and coordinates stay unset and only this placeholder
                    // address is filled.
                    location.address = "Unknown location";
                }
            } catch (IOException e) {
                e.printStackTrace();
                location.address = "Error retrieving address";
            }

            // Notify about the result on the main thread
            new Handler(Looper.getMainLooper()).post(() -> {
                NetworkEvents.getPlaceSuccess.fire(location);
            });
        });
    }

    /**
     * Returns the text between the first "(" and the first ")", so "Central Airport (ABC)" gives
     * "ABC". Null input or a missing bracket gives "".
     */
    private String extractIata(String input) {
        if (input != null && input.contains("(") && input.contains(")")) {
            int start = input.indexOf("(");
            int end = input.indexOf(")");
            return input.substring(start + 1, end); // Extract IATA
        }
        return "";
    }

    @Override
    public void success (String response) {
    }


    @Override
    protected boolean includeAuthHeaders() {
        return false;
    }

    @Override
    protected String url() {
        return "";
    }
}
