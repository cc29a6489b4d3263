/*
 * Hosts the home-screen Google Map and keeps the pickup, stop, drop-off and accessory markers,
 * live car markers, a route polyline and the camera state on it. The map arrives asynchronously.
 * Public calls made before then are queued in pendingMapOps and replayed, in the order they were
 * queued, once setupGoogleMap has stored the map. Car positions come in through updateCarMarkers,
 * and a repeating timer prunes stale cars. Both paths end in checkRideNowStatus, which either
 * requests directions and availability for the nearest car or hides the ride-now view.
 * showDirections stores cameraBounds, and setOffsetForMap later uses those bounds when it applies
 * screen padding.
 */
package com.dradavex.views.home;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.model.CarMarker;
import com.dradavex.model.Directions;
import com.dradavex.model.websocket.response.WebSocketData;
import com.dradavex.networking.booking.GetAsapAvailability;
import com.dradavex.networking.google.GetGoogleDirectionsForRideNow;
import com.dradavex.services.DataService;
import com.dradavex.services.UserDefaultsService;
import com.dradavex.util.CarMarkerScaler;
import com.dradavex.util.LocationUtils;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapControllerView extends BaseCompoundView {

    // Google Map
    public LatLng lastKnownLocation;
    /**
     * Stays null until getMapAsync delivers the map. Every deferrable method tests this field to
     * decide whether to queue itself or run now.
     */
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Set by showDirections to enclose the route and the end markers, reset to null by
     * clearGoogleMap, and read by setOffsetForMap to fit the camera.
     */
    private LatLngBounds cameraBounds;
    private int mapAnimationDuration = 250; // 250 milliseconds
    private int polylineColor = Color.parseColor("#7f000000"); // Black with 50% opacity
    /**
     * Holds only the most recent route; showDirections removes the previous one before it draws a
     * new line.
     */
    private Polyline directionsPolyline;

    // Pins
    private View pickupPinView;
    private View dropOffPinView;
    private View stopPinView;

    // Min and Max zoom levels for map
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 16.0f;

    // Pickup marker stuff
    private Marker pickupMarker;

    // Stop and drop off marker stuff
    private Marker stopOneMarker;
    private Marker stopTwoMarker;

    private Marker dropOffMarker;

    // Car marker stuff
    private Timer timer;
    /**
     * Keyed by driver id, so a second update for the same driver moves the existing marker instead
     * of adding another one.
     */
    private HashMap<String, CarMarker> carMarkers = new HashMap<>();

    /**
     * When true, checkRideNowStatus returns at once, so no directions or availability requests are
     * sent and the ride-now view is left alone.
     */
    private boolean rideNowDisabled = false;

    // A list of operations that are tried before the google map is loaded. Once the map is loaded, they are ran,
    // and then cleared from this list
    private ArrayList<Runnable> pendingMapOps = new ArrayList<>();

    /**
     * Accessory markers sit beside their main markers. They are the only markers whose clicks
     * reach MarkerSelectedListener.
     */
    private Marker pickupAccessoryMarker;
    private Marker dropOffAccessoryMarker;
    private Marker stopOneAccessoryMarker;
    private Marker stopTwoAccessoryMarker;

    private Listener listener;

    /**
     * Set to true by the camera-move-started callback and back to false by the camera-idle
     * callback.
     */
    private boolean isMoving = false;

    public MapControllerView(Context context) {
        super(context);
    }

    public MapControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the marker click handler only when the tapped marker is one of the four
     * accessory markers, never for the main location markers or the car markers.
     */
    public interface MarkerSelectedListener {
        void onPickupMarkerSelected();
        void onStopOneMarkerSelected();
        void onStopTwoMarkerSelected();
        void onDropoffMarkerSelected();
    }

    private MarkerSelectedListener markerSelectedListener;

    /**
     * onMapReady fires once the map is set up and, if permission allows, after the location lookup
     * ends; onCameraIdle is not called for positions near latitude 0, longitude 0.
     */
    public interface Listener {
        void onMapReady();

        void onCameraMoveStarted(boolean userInteractionStarted);

        void onCameraIdle();
    }

    public void setMapControllerViewListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Called by checkRideNowStatus whenever no car markers are left.
     */
    public interface RideNowListener {
        void hideRideNowView();
    }

    private RideNowListener rideNowListener;

    public void setRideNowListener(RideNowListener rideNowListener) {
        this.rideNowListener = rideNowListener;
    }

    public interface OnLastKnownLocationListener {
        void onLastKnownLocation(com.dradavex.model.Location location);
    }

    /**
     * Stops the pruning timer and blocks later status checks until enableRideNow is called again.
     */
    public void disableRideNow() {
        rideNowDisabled = true;
        disposeRideNowTimer();
    }

    /**
     * Safe to call repeatedly: the null check and the reset to null make a second call do nothing.
     * cancel stops future runs, and purge drops cancelled tasks from the timer's queue.
     */
    public void disposeRideNowTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Any previous timer is disposed first, so at most one pruning timer runs at a time.
     */
    public void enableRideNow() {
        rideNowDisabled = false;

        disposeRideNowTimer();

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, and Google Map markers may only
                // be touched on the main thread, so the pruning is posted to the view's UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        removeOldCarMarkers();
                    }
                });
            }
        };
        // The first prune runs 1 second after enabling, then every 45 seconds.
        timer.schedule(task, 1000, 45000);
    }

    public void setMarkerSelectedListener(MarkerSelectedListener listener) {
        this.markerSelectedListener = listener;
    }

    /**
     * Looks up the map fragment in the hosting BaseActivity, so this view's context must be that
     * activity and the fragment with id map_fragment must already be attached.
     */
    public void initializeMap() {
        final BaseActivity activity = (BaseActivity) getContext();

        mapFragment = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment));
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                // setupGoogleMap must run before executePendingMapOps. It stores the map, so each
                // replayed runnable finds googleMap set and does its work instead of queuing
                // itself again.
                setupGoogleMap(googleMap);
                styleGoogleMap(googleMap);
                executePendingMapOps();

                // Only when no location is known yet does the camera jump to the saved or default
                // position. This gives an instant first view before the asynchronous
                // fused-location lookup finishes.
                if (lastKnownLocation == null) {
                    lastKnownLocation = getLastKnownLocationForDisplay(null);
                    setCameraToLocation(
                            lastKnownLocation.latitude,
                            lastKnownLocation.longitude);
                }

                int fineLocationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                int coarseLocationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);

                // With neither location permission, there is no device location to wait for, so
                // the listener is told at once and the fused client is never created.
                if (fineLocationPermission != PackageManager.PERMISSION_GRANTED
                    && coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                    if (listener != null) {
                        listener.onMapReady();
                    }
                    return;
                }

                // Find the user's location
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // getLastLocation can succeed with a null location. In that case
                                // the display fallback chain (saved position, then default)
                                // supplies the value, and nothing is persisted.
                                lastKnownLocation = getLastKnownLocationForDisplay(location);

                                if (location != null) {
                                    UserDefaultsService.saveLastPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                                }
                                if (listener != null) {
                                    listener.onMapReady();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        // A failed lookup still ends in onMapReady, so the caller never waits
                        // forever; the position falls back to the saved one or the default.
                        lastKnownLocation = getLastKnownLocationForDisplay(null);

                        if (listener != null) {
                            listener.onMapReady();
                        }
                    }
                });
            }
        });
    }

    /**
     * Does the same map setup and style as initializeMap, but never moves the camera or queries
     * the fused location client. The listener is notified only when neither location permission is
     * granted.
     */
    public void initializeMapForReturnRide() {
        final BaseActivity activity = (BaseActivity) getContext();

        mapFragment = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment));
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                setupGoogleMap(googleMap);
                styleGoogleMap(googleMap);
                executePendingMapOps();

                int fineLocationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                int coarseLocationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);

                if (fineLocationPermission != PackageManager.PERMISSION_GRANTED && coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                    if (listener != null) {
                        listener.onMapReady();
                    }
                }
            }
        });
    }

    /**
     * Returns the first of the following that is available: the given device location, the
     * position saved by UserDefaultsService, and LocationUtils.DEFAULT_LOCATION. Example: with a
     * null argument and nothing saved, the default is returned.
     */
    private LatLng getLastKnownLocationForDisplay(Location lastKnownLocation) {
        LatLng lastKnownPosition;

        if (lastKnownLocation != null) {
            lastKnownPosition = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            return lastKnownPosition;
        } else {
            lastKnownPosition = UserDefaultsService.loadLastPosition();
            return lastKnownPosition == null ? LocationUtils.DEFAULT_LOCATION : lastKnownPosition;
        }
    }

    /**
     * Each update either moves and rotates a known driver's marker or creates a new one. An empty
     * list means no cars, so every car marker is removed. The ride-now status is rechecked in
     * every case.
     */
    public void updateCarMarkers(ArrayList<WebSocketData> carUpdates) {

        for (WebSocketData socketData : carUpdates) {
            // A missing coordinate becomes 0. For example, a null latitude and a longitude of 10
            // place the car at (0, 10).
            double lat = socketData.latitude == null ? 0 : socketData.latitude;
            double lng = socketData.longitude == null ? 0 : socketData.longitude;

            if (carMarkers.containsKey(socketData.driverId)) {
                Marker marker = carMarkers.get(socketData.driverId).marker;

                // An explicit heading from the socket takes priority. Without one, the rotation is
                // derived from the move between the old and new positions.
                if (socketData.direction != null) {
                    marker.setRotation(socketData.direction);
                } else {
                    double oldLat = marker.getPosition().latitude;
                    double oldLng = marker.getPosition().longitude;

                    double dLon = Math.toRadians(Math.abs(lng - oldLng));
                    // phi is the difference of the Mercator-stretched latitudes, old minus new.
                    // Traced: a car moving due north with unchanged longitude gives dLon = 0 and
                    // phi < 0, so atan2 returns pi and the rotation is 180 degrees.
                    double phi = Math.log(Math.tan(Math.toRadians(oldLat) / 2 + Math.PI / 4) / Math.tan(Math.toRadians(lat) / 2 + Math.PI / 4));
                    double angle = Math.atan2(dLon, phi);
                    marker.setRotation((float) (angle * (180 / Math.PI)));
                }

                // The position is updated after the rotation is computed, because the rotation
                // reads the old position from this same marker.
                marker.setPosition(new LatLng(lat, lng));
                // The timestamp used by removeOldCarMarkers is refreshed to the local time of this
                // update, so a car that keeps reporting is never pruned.
                carMarkers.get(socketData.driverId).createdAt = new Date();
            } else {
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(lat, lng));
                options.anchor(0.5f, 0.5f);

                // The 0.5, 0.5 anchor centres the car icon on its coordinate, so rotation turns it
                // in place around the car position.
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_above_icon));

                if (socketData.direction != null) {
                    options.rotation(socketData.direction);
                }

                Marker marker = googleMap.addMarker(options);

                // New markers take their age from the socket data's createdAt rather than the
                // local clock, unlike updated markers.
                carMarkers.put(socketData.driverId, new CarMarker(marker, socketData.createdAt));
            }
        }

        if (carUpdates.isEmpty()) {
            for (HashMap.Entry<String, CarMarker> entry : carMarkers.entrySet()) {
                entry.getValue().marker.remove();
                entry.getValue().marker = null;
            }
            carMarkers.clear();
        }

        checkRideNowStatus();
    }

    /**
     * Removes every car whose last timestamp is more than 30 seconds old. Keys are collected first
     * and removed after the loop, because removing from a HashMap while iterating its entry set
     * would throw ConcurrentModificationException.
     */
    public void removeOldCarMarkers() {
        ArrayList<String> markersToRemove = new ArrayList<>();
        for (HashMap.Entry<String, CarMarker> entry : carMarkers.entrySet()) {
            // Example: at 12:00:40 the cutoff is 12:00:10, so a car last stamped at 12:00:05 is
            // removed and one stamped at 12:00:15 is kept.
            Calendar nowMinusThirtySeconds = Calendar.getInstance();
            nowMinusThirtySeconds.setTime(new Date());
            nowMinusThirtySeconds.add(Calendar.SECOND, -30);

            if (entry.getValue().createdAt.before(nowMinusThirtySeconds.getTime())) {
                entry.getValue().marker.remove();
                entry.getValue().marker = null;
                markersToRemove.add(entry.getKey());
            }
        }

        for (String key : markersToRemove) {
            carMarkers.remove(key);
        }

        checkRideNowStatus();
    }

    /**
     * Finds the car nearest to the camera target by straight-line distance and starts two requests
     * built from that car and the target: a directions request and an availability check.
     * getCameraPosition dereferences googleMap, so this needs the map to be loaded whenever cars
     * are present.
     */
    private void checkRideNowStatus() {
        if (rideNowDisabled) {
            return;
        }

        // With no cars, the shared eta in DataService is set to null before the ride-now view is
        // hidden.
        if (carMarkers.size() > 0) {
            LatLng closestCar = null;
            LatLng cameraPosition = getCameraPosition();

            for (HashMap.Entry<String, CarMarker> entry : carMarkers.entrySet()) {
                LatLng carPosition = entry.getValue().marker.getPosition();

                // The first car seeds closestCar, and each later car replaces it only if it is
                // strictly closer; a tie keeps the earlier car in iteration order.
                if (closestCar == null
                        || getDistance(cameraPosition, carPosition) < getDistance(cameraPosition, closestCar)) {
                    closestCar = carPosition;
                }
            }

            GetGoogleDirectionsForRideNow getGoogleDirections = new GetGoogleDirectionsForRideNow(closestCar, cameraPosition);
            getGoogleDirections.execute();

            GetAsapAvailability getAsapAvailability = new GetAsapAvailability(cameraPosition);
            getAsapAvailability.execute();

        } else {
            // There are no cars available, no need to let the user try to book a ride
            DataService.data().eta = null;

            if (rideNowListener != null) {
                rideNowListener.hideRideNowView();
            }
        }
    }

    public void showPickupPin() {
        pickupPinView.setVisibility(VISIBLE);
    }

    public void hidePickupPin() {
        pickupPinView.setVisibility(GONE);
    }

    public void showDropOffPin() {
        dropOffPinView.setVisibility(VISIBLE);
    }

    public void hideDropOffPin() {
        dropOffPinView.setVisibility(GONE);
    }

    public void showStopPin() {
        stopPinView.setVisibility(VISIBLE);
    }

    public void hideStopPin() {
        stopPinView.setVisibility(GONE);
    }

    /**
     * True if any one of the three pin views is visible. setOffsetForMap uses this to decide
     * whether to keep the camera target fixed.
     */
    public boolean isPinVisible() {
        return pickupPinView.getVisibility() == VISIBLE
                || dropOffPinView.getVisibility() == VISIBLE
                || stopPinView.getVisibility() == VISIBLE;
    }

    public boolean isGoogleMapReady() {
        return googleMap != null;
    }

    public com.dradavex.model.Location getCurrentLocationForHome() {
        return getCurrentLocationForHome();
    }

    /**
     * Queues itself until the map is loaded; after that it runs the same lookup as
     * getLastKnownLocation.
     */
    public void showCurrentLocation(final OnLastKnownLocationListener listener) {
        if (googleMap == null) {
            pendingMapOps.add(new Runnable() {
                @Override
                public void run() {
                    showCurrentLocation(listener);
                }
            });
            return;
        }

        getLastKnownLocationImpl(listener);
    }

    /**
     * Draws the route from the pickup marker, through the decoded route points, to the drop-off
     * marker, and stores bounds around all of them for setOffsetForMap. It does not move the
     * camera itself.
     */
    public void showDirections(Directions directions) {
        ArrayList<LatLng> points = new ArrayList<>();

        if (directionsPolyline != null) {
            directionsPolyline.remove();
        }

        // With no route data at all, only the end markers define the bounds.
        // LatLngBounds.Builder.build throws IllegalStateException when nothing was included, so at
        // least one of the pickup or drop-off markers must exist here.
        if (directions.points.isEmpty() && directions.startLocation == null && directions.endLocation == null) {
            LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

            if (pickupMarker != null) {
                boundsBuilder.include(pickupMarker.getPosition());
            }

            if (dropOffMarker != null) {
                boundsBuilder.include(dropOffMarker.getPosition());
            }

            cameraBounds = boundsBuilder.build();
            return;
        }

        // Each entry is an encoded polyline string; the decoded segments are appended in order to
        // form one continuous path.
        for (String encodedPoints : directions.points) {
            points.addAll(PolyUtil.decode(encodedPoints));
        }

        PolylineOptions polylineOptions = new PolylineOptions();
        if (pickupMarker != null) {
            polylineOptions.add(pickupMarker.getPosition());
        }
        polylineOptions.addAll(points);
        if (dropOffMarker != null) {
            polylineOptions.add(dropOffMarker.getPosition());
        }
        polylineOptions.color(polylineColor);
        polylineOptions.width(ViewUtil.dp2px(getContext(), 3));

        // Requires a loaded map: unlike the marker methods, this call is not queued when googleMap
        // is null.
        directionsPolyline = googleMap.addPolyline(polylineOptions);

        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

        for (LatLng point : points) {
            boundsBuilder.include(point);
        }
        if (pickupMarker != null) {
            boundsBuilder.include(pickupMarker.getPosition());
        }
        if (dropOffMarker != null) {
            boundsBuilder.include(dropOffMarker.getPosition());
        }

        cameraBounds = boundsBuilder.build();
    }

    /**
     * GoogleMap.clear removes every marker and polyline on the map, car markers included. The car
     * markers are then redrawn from the positions and timestamps still held in carMarkers.
     */
    public void clearGoogleMap() {
        googleMap.clear();

        if (directionsPolyline != null) {
            directionsPolyline.remove();
        }
        cameraBounds = null;

        refreshCarMarkersAfterClearingMap();
    }

    /**
     * Builds a new map of freshly added markers, keeping each driver id and createdAt. The shared
     * options carry no rotation, so the redrawn cars show the icon at its default heading.
     */
    private void refreshCarMarkersAfterClearingMap() {
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 0.5f);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_above_icon));

        HashMap<String, CarMarker> newCarMarkers = new HashMap<>();

        for (HashMap.Entry<String, CarMarker> entry : carMarkers.entrySet()) {
            options.position(entry.getValue().marker.getPosition());
            Marker marker = googleMap.addMarker(options);
            newCarMarkers.put(entry.getKey(), new CarMarker(marker, entry.getValue().createdAt));
        }

        // The whole map is replaced rather than edited in place, so no entry still refers to a
        // marker that clear already removed.
        carMarkers = newCarMarkers;
    }

    public void getLastKnownLocation(OnLastKnownLocationListener listener) {
        getLastKnownLocationImpl(listener);
    }

    /**
     * The map target is the point at the centre of the padded viewport. It is used as the pickup
     * reference for ride-now checks and distances.
     */
    public LatLng getCameraPosition() {
        return googleMap.getCameraPosition().target;
    }

    public LatLng getPickupPosition() {
        if (pickupMarker != null) {
            return pickupMarker.getPosition();
        }
        return null;
    }

    /**
     * Runs the queued operations in insertion order, then empties the list, so each queued call
     * runs once.
     */
    private void executePendingMapOps() {
        for (Runnable runnable : pendingMapOps) {
            runnable.run();
        }
        pendingMapOps.clear();
    }

    public void enableGestures() {
        googleMap.getUiSettings().setAllGesturesEnabled(true);
    }

    public void disableGestures() {
        googleMap.getUiSettings().setAllGesturesEnabled(false);
    }

    /**
     * Sets the map's top and bottom padding so the visible centre sits between overlays, mirrors
     * that padding onto the pin holder, and re-aims the camera. Example: with topOffset 200 and
     * bottomOffset 600 pixels, the centre moves up by 200 pixels from the view's middle.
     */
    public void setOffsetForMap(final int topOffset, final int bottomOffset) {
        if (googleMap == null) {
            pendingMapOps.add(new Runnable() {
                @Override
                public void run() {
                    setOffsetForMap(topOffset, bottomOffset);
                }
            });
            return;
        }

        // Read before setPadding, because changing the padding shifts which coordinate lies at the
        // visible centre.
        LatLng cameraPosition = googleMap.getCameraPosition().target;

        // 32 dp keeps route bounds away from the padded edges; 4 dp is the side padding used for
        // both the map and the pins.
        int cameraPadding = (int) ViewUtil.dp2px(getContext(), 32);
        int viewPadding = (int) ViewUtil.dp2px(getContext(), 4);

        googleMap.setPadding(viewPadding, topOffset, viewPadding, bottomOffset);
        // Stops any running animation so it cannot finish after, and override, the camera update
        // that follows.
        googleMap.stopAnimation();

        if (cameraBounds != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(cameraBounds, cameraPadding), mapAnimationDuration, null);
        } else if (!isPinVisible()) {
            if (pickupMarker != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(pickupMarker.getPosition()), mapAnimationDuration, null);
            }
        }
        setPinsViewOffset(viewPadding, topOffset, viewPadding, bottomOffset);

        // When a pin is shown, the coordinate under it must not jump. The camera is moved back
        // instantly to the target captured before the padding change, keeping the current zoom.
        if (isPinVisible()) {
            // Keep the previous camera target after the padding change
            float zoom = googleMap.getCameraPosition().zoom;
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(cameraPosition).zoom(zoom).build()
            ));
        }
    }

    /**
     * The new zoom is relative. For example, a current zoom of 14 with a delta of 1.5 animates to
     * 15.5, and the map keeps it within the 2 to 16 preference range set in setupGoogleMap.
     */
    public void moveCameraToLocationWithZoomDelta(final double lat, final double lng, final float zoomDelta) {
        if (googleMap == null) {
            pendingMapOps.add(new Runnable() {
                @Override
                public void run() {
                    moveCameraToLocationWithZoomDelta(lat, lng, zoomDelta);
                }
            });
            return;
        }

        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(lat, lng))
                .zoom(googleMap.getCameraPosition().zoom + zoomDelta)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), mapAnimationDuration, null);
    }

    /**
     * Animates over mapAnimationDuration to a fixed zoom of 15, whatever the current zoom is.
     */
    public void moveCameraToLocation(final double lat, final double lng) {
        if (googleMap == null) {
            pendingMapOps.add(new Runnable() {
                @Override
                public void run() {
                    moveCameraToLocation(lat, lng);
                }
            });
            return;
        }

        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(lat, lng))
                .zoom(15)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), mapAnimationDuration, null);
    }

    /**
     * Same target and zoom as moveCameraToLocation, but the camera jumps instantly, with no
     * animation.
     */
    public void setCameraToLocation(final double lat, final double lng) {
        if (googleMap == null) {
            pendingMapOps.add(new Runnable() {
                @Override
                public void run() {
                    setCameraToLocation(lat, lng);
                }
            });
            return;
        }

        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(lat, lng))
                .zoom(15)
                .build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    /**
     * Replaces the pickup marker. clearPickupMarker also removes the pickup accessory, so
     * addPickupAccessoryMarker must be called after this method for the accessory to stay visible.
     */
    public void addPickupMarker(final LatLng position) {
        if (googleMap == null) {
            pendingMapOps.add(new Runnable() {
                @Override
                public void run() {
                    addPickupMarker(position);
                }
            });
            return;
        }

        MarkerOptions options = new MarkerOptions();
        options.position(position);
        options.anchor(0.5f, 0.5f);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.input_location_a));

        clearPickupMarker();

        pickupMarker = googleMap.addMarker(options);
    }

    /**
     * Only the accessory is replaced; the main pickup marker is left as it is.
     */
    public void addPickupAccessoryMarker(final com.dradavex.model.Location location) {
        if (googleMap == null) {
            pendingMapOps.add(new Runnable() {
                @Override
                public void run() {
                    addPickupAccessoryMarker(location);
                }
            });
            return;
        }

        if (pickupAccessoryMarker != null) {
            pickupAccessoryMarker.remove();
            pickupAccessoryMarker = null;
        }

        pickupAccessoryMarker = addAccessoryMarker(location);
    }

    /**
     * Removes both the pickup marker and its accessory and nulls the fields, so repeated calls do
     * nothing further.
     */
    public void clearPickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.remove();
            pickupMarker = null;
        }

        if (pickupAccessoryMarker != null) {
            pickupAccessoryMarker.remove();
            pickupAccessoryMarker = null;
        }
    }

    /**
     * Replaces the drop-off marker. Because clearDropoffMarker also drops the accessory, add the
     * accessory after this call.
     */
    public void addDropOffMarker(final LatLng position) {
        if (googleMap == null) {
            pendingMapOps.add(new Runnable() {
                @Override
                public void run() {
                    addDropOffMarker(position);
                }
            });
            return;
        }

        MarkerOptions options = new MarkerOptions();
        options.position(position);
        options.anchor(0.5f, 0.5f);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.input_location_b));


        clearDropoffMarker();

        dropOffMarker = googleMap.addMarker(options);
    }

    public void addDropOffAccessoryMarker(final com.dradavex.model.Location location) {
        if (googleMap == null) {
            pendingMapOps.add(new Runnable() {
                @Override
                public void run() {
                    addDropOffAccessoryMarker(location);
                }
            });
            return;
        }

        if (dropOffAccessoryMarker != null) {
            dropOffAccessoryMarker.remove();
            dropOffAccessoryMarker = null;
        }

        dropOffAccessoryMarker = addAccessoryMarker(location);
    }

    /**
     * Removes both the drop-off marker and its accessory; does nothing if neither exists.
     */
    public void clearDropoffMarker() {
        if (dropOffMarker != null) {
            dropOffMarker.remove();
            dropOffMarker = null;
        }

        if (dropOffAccessoryMarker != null) {
            dropOffAccessoryMarker.remove();
            dropOffAccessoryMarker = null;
        }
    }

    /**
     * Replaces the first stop marker together with its accessory, the same way the pickup and
     * drop-off methods do.
     */
    public void addStopOneMarker(final LatLng position) {
        if (googleMap == null) {
            pendingMapOps.add(new Runnable() {
                @Override
                public void run() {
                    addStopOneMarker(position);
                }
            });
            return;
        }

        MarkerOptions options = new MarkerOptions();
        options.position(position);
        options.anchor(0.5f, 0.5f);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop_icon));

        clearStopOneMarker();

        stopOneMarker = googleMap.addMarker(options);
    }

    public void addStopOneAccessoryMarker(final com.dradavex.model.Location location) {
        if (googleMap == null) {
            pendingMapOps.add(new Runnable() {
                @Override
                public void run() {
                    addStopOneAccessoryMarker(location);
                }
            });
            return;
        }

        if (stopOneAccessoryMarker != null) {
            stopOneAccessoryMarker.remove();
            stopOneAccessoryMarker = null;
        }

        stopOneAccessoryMarker = addAccessoryMarker(location);
    }

    public void clearStopOneMarker() {
        if (stopOneMarker != null) {
            stopOneMarker.remove();
            stopOneMarker = null;
        }

        if (stopOneAccessoryMarker != null) {
            stopOneAccessoryMarker.remove();
            stopOneAccessoryMarker = null;
        }
    }

    /**
     * When two stops exist, the second stop takes the first stop's place. The first marker keeps
     * its own icon and moves to the second stop's position, and it takes over the second stop's
     * accessory. Otherwise, the only stop is cleared.
     */
    public void removeFirstStopMarker() {
        if (stopTwoMarker != null) {
            if (stopOneAccessoryMarker != null) {
                stopOneAccessoryMarker.remove();
                // The accessory reference moves to the first-stop slot and the second slot is
                // nulled, so clearStopTwoMarker does not remove it. If the first stop had no
                // accessory, this step is skipped and the second stop's accessory is removed.
                stopOneAccessoryMarker = stopTwoAccessoryMarker;
                stopTwoAccessoryMarker = null;
            }

            stopOneMarker.setPosition(stopTwoMarker.getPosition());

            clearStopTwoMarker();
        } else {
            clearStopOneMarker();
        }
    }

    /**
     * Replaces the second stop marker with its own icon and removes any accessory it had.
     */
    public void addStopTwoMarker(final LatLng position) {
        if (googleMap == null) {
            pendingMapOps.add(new Runnable() {
                @Override
                public void run() {
                    addStopTwoMarker(position);
                }
            });
            return;
        }

        MarkerOptions options = new MarkerOptions();
        options.position(position);
        options.anchor(0.5f, 0.5f);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop_two_icon));

        clearStopTwoMarker();

        stopTwoMarker = googleMap.addMarker(options);
    }

    public void addStopTwoAccessoryMarker(final com.dradavex.model.Location location) {
        if (googleMap == null) {
            pendingMapOps.add(new Runnable() {
                @Override
                public void run() {
                    addStopTwoAccessoryMarker(location);
                }
            });
            return;
        }

        if (stopTwoAccessoryMarker != null) {
            stopTwoAccessoryMarker.remove();
            stopTwoAccessoryMarker = null;
        }

        stopTwoAccessoryMarker = addAccessoryMarker(location);
    }

    public void clearStopTwoMarker() {
        if (stopTwoMarker != null) {
            stopTwoMarker.remove();
            stopTwoMarker = null;
        }

        if (stopTwoAccessoryMarker != null) {
            stopTwoAccessoryMarker.remove();
            stopTwoAccessoryMarker = null;
        }
    }

    /**
     * Without either location permission, nothing changes, not even the gesture settings. With
     * permission, blocking turns off the my-location layer and all gestures, and unblocking turns
     * both back on.
     */
    public void blockGoogleMapInput(boolean block) {
        BaseActivity activity = (BaseActivity) getContext();
        int fineLocationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED && coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        googleMap.setMyLocationEnabled(!block);
        googleMap.getUiSettings().setAllGesturesEnabled(!block);
        // The built-in my-location button is turned off in both states.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    /**
     * Only the scroll gesture is checked; it stands for all gestures, because blockGoogleMapInput,
     * enableGestures and disableGestures always switch every gesture together.
     */
    public boolean uiGesturesEnabled() {
        return googleMap.getUiSettings().isScrollGesturesEnabled();
    }

    /**
     * Removes only the four accessory markers; the main location markers stay on the map.
     */
    public void clearAccessoryMarkers() {
        if (pickupAccessoryMarker != null) {
            pickupAccessoryMarker.remove();
            pickupAccessoryMarker = null;
        }
        if (stopOneAccessoryMarker != null) {
            stopOneAccessoryMarker.remove();
            stopOneAccessoryMarker = null;
        }
        if (stopTwoAccessoryMarker != null) {
            stopTwoAccessoryMarker.remove();
            stopTwoAccessoryMarker = null;
        }
        if (dropOffAccessoryMarker != null) {
            dropOffAccessoryMarker.remove();
            dropOffAccessoryMarker = null;
        }
    }

    public boolean isCameraMoving() {
        return isMoving;
    }

    // Private methods

    private void setupGoogleMap(GoogleMap googleMap) {
        // Stored first, because everything this method registers, and every replayed pending
        // operation, goes through this field.
        this.googleMap = googleMap;
        // Limits any zoom, including relative zoom changes, to the range 2 to 16.
        googleMap.setMinZoomPreference(MIN_ZOOM);
        googleMap.setMaxZoomPreference(MAX_ZOOM);

        enableMyLocation();

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // isMoving is cleared before the early return, so an ignored idle still marks the
                // camera as stopped.
                isMoving = false;
                LatLng cameraPosition = getCameraPosition();

                // Example: an idle at latitude 3, longitude -2 is within 5 degrees on both axes,
                // so the listener is not told; at latitude 3, longitude 8 it is told.
                if (Math.abs(0 - cameraPosition.latitude) < 5
                        && Math.abs(0 - cameraPosition.longitude) < 5) {
                    // Ignore camera positions close to latitude 0, longitude 0
                    return;
                }

                if (listener != null) {
                    listener.onCameraIdle();
                }
            }
        });

        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                isMoving = true;
                // Any reason other than a developer animation counts as user-started. This
                // includes gestures and the map's own default animations, such as zoom controls.
                boolean userInteractionStarted = reason != REASON_DEVELOPER_ANIMATION;

                if (listener != null) {
                    listener.onCameraMoveStarted(userInteractionStarted);
                }
            }
        });
        // One scaler instance lives as long as the listener. On every camera movement it gets the
        // live carMarkers map together with the map.
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            CarMarkerScaler cms = new CarMarkerScaler();

            @Override
            public void onCameraMove() {
                cms.onChange(carMarkers, googleMap);
            }
        });

        // Every click is consumed. Only the four accessory markers lead to a callback; clicks on
        // the main markers or the cars do nothing.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                if (markerSelectedListener != null) {
                    if (haveSameId(marker, pickupAccessoryMarker)) {
                        markerSelectedListener.onPickupMarkerSelected();
                    }

                    if (haveSameId(marker, stopOneAccessoryMarker)) {
                        markerSelectedListener.onStopOneMarkerSelected();
                    }

                    if (haveSameId(marker, stopTwoAccessoryMarker)) {
                        markerSelectedListener.onStopTwoMarkerSelected();
                    }

                    if (haveSameId(marker, dropOffAccessoryMarker)) {
                        markerSelectedListener.onDropoffMarkerSelected();
                    }
                }

                // Return true to consume the click so the default marker behaviour doesn't run
                return true;
            }

            // Markers are matched by their map-assigned id, with a null check because any
            // accessory slot may be empty.
            private boolean haveSameId(Marker marker, Marker markerAccessory) {
                if (marker == null || markerAccessory == null) {
                    return false;
                }

                return marker.getId().equals(markerAccessory.getId());
            }
        });
    }

    /**
     * Runs only when at least one location permission is granted. Moving the location button has
     * an effect only if that view exists and uses RelativeLayout parameters.
     */
    private void enableMyLocation() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(false);

            View locationButton = mapFragment.getView() != null ? mapFragment.getView().findViewById(2) : null;
            if (locationButton != null && locationButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                // position on right bottom
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.setMargins(0, 0, 30, 30);
                locationButton.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Uses the same margins as the map padding, so the pins stay centred on the same point the map
     * treats as its centre.
     */
    private void setPinsViewOffset(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.location_pins_holder_view).getLayoutParams();
        params.setMargins(left, top, right, bottom);
    }

    /**
     * Loads the map style from the raw resource named style on each call.
     */
    private void styleGoogleMap(GoogleMap googleMap) {
        MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.style);
        googleMap.setMapStyle(style);
    }

    private void getLastKnownLocationImpl(final OnLastKnownLocationListener listener) {
        LatLng lastKnownLocation = getLastKnownPosition();

        if (lastKnownLocation == null) {
            // If there's no location, notify the listener so that they don't wait around forever for an answer
            listener.onLastKnownLocation(null);
        }
    }

    /**
     * Returns the most accurate last fix among the enabled providers, or null without permission.
     * When no provider has a fix, it falls back to the lastKnownLocation field, which may itself
     * be null.
     */
    private LatLng getLastKnownPosition() {
        final Context context = getContext();

        int fineLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED
            && coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        Location bestLocation = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Passing true lists only the enabled providers, so disabled ones are never queried.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);

            if (location == null) {
                continue;
            }

            // Accuracy is a radius in metres, so smaller is better. Example: a 10 m fix from one
            // provider beats a 40 m fix from another.
            if (bestLocation == null
                    || location.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = location;
            }
        }

        if (bestLocation == null) {
            return lastKnownLocation;
        }

        // Side effect: the winning fix also overwrites the public lastKnownLocation field.
        lastKnownLocation = new LatLng(
                bestLocation.getLatitude(),
                bestLocation.getLongitude());
        return lastKnownLocation;
    }

    /**
     * Returns the ellipsoidal distance in metres. A one-element array is enough, because
     * distanceBetween puts the distance in the first slot and fills the bearings only when the
     * array is longer.
     */
    private double getDistance(LatLng initialLocation, LatLng targetLocation) {
        float[] results = new float[1];
        Location.distanceBetween(initialLocation.latitude, initialLocation.longitude, targetLocation.latitude, targetLocation.longitude, results);
        return results[0];
    }

    private Marker addAccessoryMarker(com.dradavex.model.Location location) {
        IconGenerator iconGen = new IconGenerator(getContext());

        //Clear the background
        iconGen.setBackground(null);

        MarkerOptions options = new MarkerOptions();
        options.position(location.getCoordinate());
        options.icon(BitmapDescriptorFactory.fromBitmap(iconGen.makeIcon()));

        // Anchor the accessory on the side facing the middle of the screen
        Point point = googleMap.getProjection().toScreenLocation(location.getCoordinate());
        // The accessory grows away from the screen edge and toward the middle. Example: on a
        // screen 1080 pixels wide, a point at x = 800 is right of 540, so anchor 1.0 pins the
        // icon's right edge to the location.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Needs the map projection, so this helper is called only from paths that have already
        // checked that googleMap is set.
        if (point.x > screenWidth / 2) {
            options.anchor(1.0f, 0.5f);
        } else {
            options.anchor(0.0f, 0.5f);
        }

        return googleMap.addMarker(options);
    }

    private View createMarkerAccessory(String text) {
        View accessory = LayoutInflater.from(getContext()).inflate(R.layout.layout_map_marker_accessory, null);

        TextView textView = accessory.findViewById(R.id.text);
        textView.setText(text);

        return accessory;
    }

    /**
     * The pin views are found here; the show, hide and isPinVisible methods dereference them and
     * so need this binding to have run first.
     */
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        pickupPinView = findViewById(R.id.pickup_pin);
        dropOffPinView = findViewById(R.id.dropoff_pin);
        stopPinView = findViewById(R.id.stop_pin);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_home_map_controller;
    }
}
