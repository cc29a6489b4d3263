package com.dradavex.networking.base;

import com.dradavex.App;
import com.dradavex.R;

/**
 * Keys for Google's web services.
 */
public class GoogleKeys {

    /**
     * Appends the API key to a "path?query" (or to a bare path), e.g.
     * "/maps/api/directions/json?mode=driving" gives "...&key=<key>".
     */
    public static String addAuthorizationToQuery(String pathAndQuery) {
        String key = App.getContext().getString(R.string.google_maps_places_key);
        return pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "key=" + key;
    }
}
