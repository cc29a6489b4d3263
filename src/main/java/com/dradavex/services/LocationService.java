/*
 * Shared location tracker that passes position updates on to subscribed listeners. start checks
 * location permission, asks a PermissionProvider when neither fine nor coarse is granted, and
 * otherwise connects a GoogleApiClient. On connection it registers for GPS provider updates
 * through LocationManager, or falls back to fused location updates when that system service is
 * unavailable. Both update paths move the current fix into previousLocation before storing the new
 * one, then give every listener the pair as LatLng values. stop disconnects the client and removes
 * the GPS listener.
 */
package com.dradavex.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.dradavex.App;

import java.util.HashMap;

public class LocationService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Eager singleton, so its locations and listener map persist across start and stop.
     */
    public static final LocationService instance = new LocationService();

    /**
     * Shared by both update paths; previousLocation stays null until a second update arrives.
     */
    private Location previousLocation;
    private Location currentLocation;

    private FusedLocationProviderClient fusedLocationProviderClient;

    private GoogleApiClient apiClient;
    /**
     * Both intervals are in milliseconds, and the distance is in meters. INTERVAL is used only by
     * the fused request, while FASTEST_INTERVAL also serves as the GPS minimum time.
     */
    private final int INTERVAL = 2000;
    private final int FASTEST_INTERVAL = 1000;
    private final int MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES = 2;

    /**
     * Keyed by subscriber, so subscribing the same object again replaces its listener, and
     * unsubscribe takes that same key.
     */
    private HashMap<Object, LocationChangeListener> listenerMap = new HashMap<>();

    private final GpsLocationListener gpsLocationListener = new GpsLocationListener();

    public void subscribe(Object object, LocationChangeListener listener) {
        listenerMap.put(object, listener);
    }

    public void unsubscribe(Object object) {
        listenerMap.remove(object);
    }

    public void start(Context context, PermissionProvider permissionProvider) {
        // Either fine or coarse permission is enough to continue. With neither, permissions are
        // requested and nothing starts, so start has to be called again once they are granted.
        if (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (permissionProvider != null) {
                permissionProvider.getPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            return;
        }
        // Returns early so repeated start calls do not build a second client while one is
        // connected or connecting.
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting()))
            return;
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Created before connect so it exists if onConnected takes the fused path.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(App.getContext());

        apiClient.connect();
    }

    public void stop() {
        if (apiClient != null)
            apiClient.disconnect();
        // Removing the GPS listener runs even when no client was ever built.
        LocationManager locationManager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null)
            locationManager.removeUpdates(gpsLocationListener);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Checked again here; without either permission, no updates are requested.
        if (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null) {
            getFusedLocationUpdates();
        }
        else {
            // Arguments are the provider, a minimum time of 1000 ms and a minimum distance of 2
            // meters between updates.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    FASTEST_INTERVAL,
                    MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES,
                    gpsLocationListener
            );
        }
    }

    private void getFusedLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Asks for high-accuracy updates every 2000 ms, at most one per 1000 ms.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Results are delivered on the Looper of the thread running this method.
        fusedLocationProviderClient.requestLocationUpdates(
                locationRequest,
                new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // Shifting before overwriting gives listeners the pair: after fixes A then
                        // B, they receive (B, A).
                        previousLocation = currentLocation;
                        currentLocation = locationResult.getLastLocation();
                        // A null fix becomes a null LatLng rather than throwing.
                        LatLng currentLatLng = currentLocation != null ? new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()) : null;
                        LatLng previousLatLng = previousLocation != null ? new LatLng(previousLocation.getLatitude(), previousLocation.getLongitude()) : null;
                        for (LocationChangeListener listener : listenerMap.values()) {
                            listener.updateLocationFrom(currentLatLng, previousLatLng);
                        }
                    }
                },
                Looper.myLooper()
        );
    }

    /**
     * Only onLocationChanged does any work; the provider status callbacks are empty.
     */
    private class GpsLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            previousLocation = currentLocation;
            currentLocation = location;
            LatLng currentLatLng = currentLocation != null ? new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()) : null;
            LatLng previousLatLng = previousLocation != null ? new LatLng(previousLocation.getLatitude(), previousLocation.getLongitude()) : null;
            for (LocationChangeListener listener : listenerMap.values()) {
                listener.updateLocationFrom(currentLatLng, previousLatLng);
            }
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
    }

    /**
     * Connection failures and suspensions are ignored, so no updates arrive and no listener is
     * told.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Implemented by callers that can request permissions; it receives the fine and coarse
     * location permission names.
     */
    public interface PermissionProvider {
        void getPermissions(String... permissions);
    }

    /**
     * currentLocation is the latest fix and previousLocation the one before; either may be null.
     */
    public interface LocationChangeListener {
        void updateLocationFrom(LatLng currentLocation, LatLng previousLocation);
    }
}
