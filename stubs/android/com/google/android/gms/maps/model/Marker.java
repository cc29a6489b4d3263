// Stand-in for Google Maps SDK's Marker: a marker kept in its map's list; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;
    final float anchorU;
    final float anchorV;
    final float zIndex;

    /** Made by GoogleMap.addMarker, which passes the id and its marker list. */
    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.id = id;
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.rotation = options.rotation;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.zIndex = options.zIndex;
        owner.add(this);
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null");
        }
        this.position = position;
    }

    // getRotation/setRotation and getPosition/setPosition are also reached through
    // android.util.Property by name.
    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        owner.remove(this);
    }
}
