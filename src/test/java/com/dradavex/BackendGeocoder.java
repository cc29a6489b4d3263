/*
 * A Robolectric shadow that answers Geocoder reverse lookups over HTTP. isPresent always reports a
 * geocoder. getFromLocation sends the coordinates to the server named by the system property,
 * reads the JSON "results" array and turns each entry into an Address through address().
 */
package com.dradavex;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The device's geocoding service, as the host plays it: android.location.Geocoder answers reverse
 * lookups from the backend replacement's Geocoding web service (dradavex.server), as a phone's
 * provider would from Google's. Use with @Config(shadows = BackendGeocoder.class).
 */
@Implements(Geocoder.class)
public class BackendGeocoder {
    /**
     * Static, so one client serves every call in every test that uses this shadow.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // The coordinates are appended with Java's default double formatting, for example
        // latlng=40.78883,-73.97763.
        String url = System.getProperty("dradavex.server") + "/maps/api/geocode/json?latlng=" + latitude + "," + longitude;
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            // The body is read once, inside try-with-resources, so the response is closed even if
            // parsing throws.
            JsonArray results = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("results");
            List<Address> out = new ArrayList<>();
            for (JsonElement e : results) {
                // The loop keeps going past the limit but adds nothing more. With three results
                // and maxResults 1 the list holds one Address, and with maxResults 0 it is empty.
                if (out.size() < maxResults) {
                    out.add(address(e.getAsJsonObject()));
                }
            }
            return out;
        }
    }

    private static Address address(JsonObject r) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, r.get("formatted_address").getAsString());
        JsonObject at = r.getAsJsonObject("geometry").getAsJsonObject("location");
        a.setLatitude(at.get("lat").getAsDouble());
        a.setLongitude(at.get("lng").getAsDouble());
        a.setFeatureName(r.get("name").getAsString());
        for (JsonElement c : r.getAsJsonArray("address_components")) {
            JsonObject o = c.getAsJsonObject();
            // Only the first entry of each component's "types" picks the field, and the short_name
            // is the value stored.
            String type = o.getAsJsonArray("types").get(0).getAsString(), value = o.get("short_name").getAsString();
            switch (type) {
                case "street_number": a.setSubThoroughfare(value); break;
                case "route": a.setThoroughfare(value); break;
                case "locality": a.setLocality(value); break;
                case "administrative_area_level_1": a.setAdminArea(value); break;
                // A country fills two fields: the code from short_name and the name from
                // long_name.
                case "country": a.setCountryCode(value); a.setCountryName(o.get("long_name").getAsString()); break;
                case "postal_code": a.setPostalCode(value); break;
                default: break;
            }
        }
        return a;
    }
}
