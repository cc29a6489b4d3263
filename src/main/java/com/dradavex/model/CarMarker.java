/*
 * Pairs a map Marker with the Date stored alongside it, and does nothing more.
 */
package com.dradavex.model;

import com.google.android.gms.maps.model.Marker;

import java.util.Date;

public class CarMarker {
    public Marker marker;
    public Date createdAt;

    public CarMarker(Marker marker, Date createdAt) {
        this.marker = marker;
        this.createdAt = createdAt;
    }
}
