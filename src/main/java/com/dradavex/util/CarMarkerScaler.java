/*
 * Resizes the car marker icon to match the map zoom, rebuilding it only when the zoom differs from
 * the last one seen. Both onChange overloads share oldZoom, so after one rescales, the other skips
 * until the zoom changes again.
 */
package com.dradavex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.model.CarMarker;

import java.util.HashMap;
import java.util.Map;

public class CarMarkerScaler {
    /**
     * Starts at 0, so the first call at any nonzero zoom rescales.
     */
    private float oldZoom;
    private Bitmap carIconBitmap;

    public void onChange(HashMap<String, CarMarker> carMarkers, GoogleMap googleMap) {
        float currentZoom = googleMap.getCameraPosition().zoom;
        if (Float.compare(oldZoom, currentZoom) != 0) {
            Bitmap resizedBitmap = createScaledBitmap(currentZoom);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resizedBitmap);
            for (Map.Entry<String, CarMarker> entry : carMarkers.entrySet()) {
                entry.getValue().marker.setIcon(bitmapDescriptor);
            }
            oldZoom = currentZoom;
        }
    }

    public void onChange(Marker marker, GoogleMap googleMap) {
        float currentZoom = googleMap.getCameraPosition().zoom;
        if (Float.compare(oldZoom, currentZoom) != 0) {
            Bitmap resizedBitmap = createScaledBitmap(currentZoom);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
            oldZoom = currentZoom;
        }
    }

    private Bitmap createScaledBitmap(float currentZoom) {
        if (carIconBitmap == null) {
            // Decoded once on first use and reused as the source for every scaled copy.
            carIconBitmap = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.car_above_icon);
        }

        // Scale drops by 0.1 per zoom level below 15 and is clamped to 0.5-1, e.g. zoom 12 gives
        // 0.7, zoom 8 gives 0.5 and zoom 17 gives 1.
        float scale = 1.0f - (15 - currentZoom) * 0.1f;
        scale = Math.max(scale, 0.5f);
        scale = Math.min(scale, 1f);

        int width = (int) (carIconBitmap.getWidth() * scale);
        int height = (int) (carIconBitmap.getHeight() * scale);

        return Bitmap.createScaledBitmap(carIconBitmap, width, height, false);
    }
}
