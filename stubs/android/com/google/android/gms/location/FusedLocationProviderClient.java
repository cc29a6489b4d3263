// Stand-in for Play services' FusedLocationProviderClient: answers from Android's LocationManager
// (GPS and network providers) instead of Google Play services.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix of the GPS and network providers; null when neither has one. */
    public Task<Location> getLastLocation() {
        try {
            Location newest = null;
            for (String provider : providers(LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            // The task is already complete when it is returned. The real client completes it
            // later, from Play services' fused location.
            return Tasks.forResult(newest);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * High accuracy listens to GPS and network, other priorities to network only; updates come at
     * most every fastest interval, on the given looper (the calling thread's when null).
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            long minTime = Math.min(request.interval, request.fastestInterval);
            for (String provider : providers(request.priority)) {
                // Each call registers a new listener, so two requests made with one callback both
                // keep delivering fixes. The real client replaces the earlier request made with
                // the same callback.
                locationManager.requestLocationUpdates(provider, minTime, 0f, listener,
                        looper != null ? looper : Looper.myLooper());
            }
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    private List<String> providers(int priority) {
        List<String> wanted = new ArrayList<>();
        List<String> existing = locationManager.getAllProviders();
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY && existing.contains(LocationManager.GPS_PROVIDER)) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (existing.contains(LocationManager.NETWORK_PROVIDER)) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        return wanted;
    }
}
