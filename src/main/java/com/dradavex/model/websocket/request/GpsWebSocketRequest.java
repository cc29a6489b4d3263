/*
 * Builds a request that subscribes the socket to GPS updates around a point taken from a LatLng,
 * with a default radius of 10 miles and subscribe set to true.
 */
package com.dradavex.model.websocket.request;

import com.google.android.gms.maps.model.LatLng;

public class GpsWebSocketRequest extends BaseWebSocketRequest {

    public Double lat;
    public Double lng;
    public int radiusInMiles = 10;
    public Boolean subscribe = true;

    /**
     * Reads latitude and longitude from the LatLng, so a null argument throws
     * NullPointerException.
     */
    public GpsWebSocketRequest(LatLng pickupLatLng) {
        this.command = "SUBSCRIBE_GPS";

        this.lat = pickupLatLng.latitude;
        this.lng = pickupLatLng.longitude;
    }
}
