/*
 * Drives a Google Map embedded in a compound view for trip tracking. It finds the map fragment in
 * the hosting activity, styles the map, and forwards readiness and camera events to one Listener.
 * It also manages a car marker, pickup, drop-off and stop markers, and route polylines. Call
 * initializeMap first and wait for Listener.onMapReady, because the marker, route and bounds
 * methods work on the map that callback stores. Car moves and turns are animated by CarAnimator.
 * oldCarMarkerPos links the position and heading logic, and cameraBounds links route display with
 * later padding changes.
 */
package com.dradavex.views.tracking;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.util.Property;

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
import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.model.Directions;
import com.dradavex.services.UserDefaultsService;
import com.dradavex.util.CarMarkerScaler;
import com.dradavex.util.LocationUtils;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapControllerView extends BaseCompoundView {
    /**
     * Zoom clamp applied by showCurrentLocation; the map refuses to zoom outside 10 to 18.
     */
    private static final float MIN_ZOOM = 10f;
    private static final float MAX_ZOOM = 18f;

    /**
     * Milliseconds for the car's position and rotation animations, separate from the 250 ms camera
     * animations.
     */
    private static final int ANIMATION_DURATION = 2000;

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private FusedLocationProviderClient fusedLocationClient;
    private LatLng lastKnownLocation;
    /**
     * Milliseconds used for every animated camera move in this class.
     */
    private int mapAnimationDuration = 250;
    /**
     * Bottom map padding in pixels, kept so showMapInBounds can reapply it on each fit.
     */
    private int bottomOffset;

    private Polyline toPickupPolyline;
    private Polyline directionsPolyline;

    private Marker carMarker;
    private Marker pickupMarker;
    private Marker dropOffMarker;
    private Marker stopOneMarker;
    private Marker stopTwoMarker;

    /**
     * Origin for the car's heading calculation; it is replaced only when a new target differs from
     * it.
     */
    private LatLng oldCarMarkerPos;
    /**
     * Last computed fit area; null until updateBounds or showDirectionsWithPoints runs, and reused
     * by setBottomOffsetForMap to refit after padding changes.
     */
    private LatLngBounds cameraBounds;

    private CarAnimator carAnimator = new CarAnimator();

    private Listener listener;

    public MapControllerView(Context context) {
        super(context);
    }

    public MapControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_tracking_map_controller;
    }

    // MARK: - Public methods

    public void setMapControllerViewListener(Listener listener) {
        this.listener = listener;
    }

    public void initializeMap() {
        // The cast throws ClassCastException unless the view's context is a BaseActivity.
        final BaseActivity activity = (BaseActivity) getContext();
        // The fragment must exist in the activity's layout under map_fragment, otherwise
        // getMapAsync is called on null.
        mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                styleGoogleMap(googleMap);
                setupGoogleMapListener(googleMap);
                // The field is set only here, so guarded methods called before this callback do
                // nothing.
                MapControllerView.this.googleMap = googleMap;
                // Places the camera instantly at fixed starting coordinates, zoom 16, until a real
                // location is shown.
                setCameraToLocation(40.774981, -73.956464);
                int locationPermission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
                int locationCoarsePermission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION);
                // Either permission is enough. Listener.onMapReady fires on the success, failure
                // and no-permission paths alike. Without permission, lastKnownLocation stays null.
                if (locationPermission == PackageManager.PERMISSION_GRANTED || locationCoarsePermission == PackageManager.PERMISSION_GRANTED) {
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
                    fusedLocationClient.getLastLocation()
                            .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    // getLastLocation can succeed with a null Location when no fix
                                    // is cached, so the fallback chain applies here too.
                                    lastKnownLocation = getLastKnownLocationForDisplay(location);
                                    if (listener != null) {
                                        listener.onMapReady();
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            lastKnownLocation = getLastKnownLocationForDisplay(null);
                            if (listener != null) {
                                listener.onMapReady();
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onMapReady();
                    }
                }
            }
        });
    }

    private void setupGoogleMapListener(GoogleMap googleMap) {
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (listener != null) {
                    listener.onCameraIdle();
                }
            }
        });
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Any reason other than a developer animation counts as a gesture, including
                // animations started by the map's own controls.
                boolean gesture = (reason != GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                if (listener != null) {
                    listener.onCameraMoveStarted(gesture);
                }
            }
        });
    }


    public void showMyLocation(final boolean show) {
        if (googleMap != null) {
            // Runs later on the UI thread, and permission is checked at run time rather than when
            // this method was called.
            post(new Runnable() {
                @Override
                public void run() {
                    int locationPermission = ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
                    int locationCoarsePermission = ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (locationPermission != PackageManager.PERMISSION_GRANTED && locationCoarsePermission != PackageManager.PERMISSION_GRANTED)
                        return;
                    googleMap.setMyLocationEnabled(show);
                }
            });
        }
    }


    /**
     * Fallback order is the device fix, then the stored last position, then
     * LocationUtils.DEFAULT_LOCATION.
     */
    private LatLng getLastKnownLocationForDisplay(Location location) {
        LatLng lastKnownLocation = null;
        if (location != null) {
            lastKnownLocation = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            lastKnownLocation = UserDefaultsService.loadLastPosition();
            if (lastKnownLocation == null) {
                lastKnownLocation = LocationUtils.DEFAULT_LOCATION;
            }
        }
        return lastKnownLocation;
    }

    /**
     * Rotation runs before the move so the heading compares the new target with the origin
     * captured on the previous update, before updateCarMarker replaces it.
     */
    public void updateCarMarker(Float rotation, double latitude, double longitude) {
        updateCarMarkerRotation(rotation, latitude, longitude);
        updateCarMarker(latitude, longitude);
    }

    public void updateCarMarker(Double lat, Double lng) {
        if (lat == null || lng == null) {
            return;
        }

        LatLng latLng = new LatLng(lat, lng);
        // The first call seeds the origin with the target itself, so the first heading check sees
        // zero distance and is skipped.
        if (oldCarMarkerPos == null) {
            oldCarMarkerPos = latLng;
        }
        if (carMarker != null) {
            // For a new target, the marker's current position (possibly mid-animation) becomes the
            // origin for the next heading check.
            if (!oldCarMarkerPos.equals(latLng)) {
                oldCarMarkerPos = carMarker.getPosition();
            }
            // Animates from wherever the marker is now to the new point, restarting the shared
            // animator.
            carAnimator.animatePosition(carMarker, latLng);
        } else {
            // The first position creates the marker without animation and hooks up zoom scaling.
            // googleMap must already be set here.
            carMarker = googleMap.addMarker(getCarMarkerInitialOptions(latLng));
            setupZoomScaler(googleMap, carMarker);
        }
    }

    public void updateCarMarkerRotation(Float rotation, double latitude, double longitude) {
        if (carMarker == null) {
            return;
        }
        // distanceTo is in meters, so moves of 5 m or less leave the heading unchanged. For
        // example, a point 3 m from the origin does not turn the car. The origin is non-null here
        // because a car marker exists only after updateCarMarker seeded it.
        if (calculateDistanceBetween(new LatLng(latitude, longitude), oldCarMarkerPos) <= 5) {
            return;
        }
        // A supplied non-zero heading is used as is. Null or 0 falls back to a bearing computed
        // from the origin to the new point. If that bearing is null, animateRotation ignores it.
        if (rotation != null && rotation != 0) {
            carAnimator.animateRotation(carMarker, rotation);
        } else {
            carAnimator.animateRotation(carMarker, rotationBetween(oldCarMarkerPos, new LatLng(latitude, longitude)));
        }
    }

    private float calculateDistanceBetween(LatLng newPos, LatLng oldPos) {
        // Location objects are built only to use distanceTo, which returns meters between the two
        // points; the provider strings are just labels.
        Location lastCarMarkerLoc = new Location("car marker");
        lastCarMarkerLoc.setLatitude(newPos.latitude);
        lastCarMarkerLoc.setLongitude(newPos.longitude);
        Location oldLoc = new Location("old car marker");
        oldLoc.setLatitude(oldPos.latitude);
        oldLoc.setLongitude(oldPos.longitude);
        return lastCarMarkerLoc.distanceTo(oldLoc);
    }

    private MarkerOptions getCarMarkerInitialOptions(LatLng latLng) {
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        // A centered anchor makes the icon rotate about its middle. zIndex 1001 draws it above
        // markers left at the default of 0.
        options.anchor(0.5f, 0.5f);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_above_icon));
        options.zIndex(1001f);
        return options;
    }

    private void setupZoomScaler(final GoogleMap googleMap, final Marker marker) {
        if (googleMap != null && marker != null) {
            // This replaces any camera-move listener already on the map. The scaler is created
            // once per listener, so its state carries across camera moves.
            googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                CarMarkerScaler scaler = new CarMarkerScaler();

                @Override
                public void onCameraMove() {
                    scaler.onChange(marker, googleMap);
                }
            });
        }
    }

    /**
     * At least one point is required, because LatLngBounds.Builder.build throws
     * IllegalStateException when nothing was included.
     */
    public void updateBounds(LatLng... latLngs) {
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }
        cameraBounds = builder.build();
        showMapInBounds();
    }

    /**
     * Each string in directions.points is an encoded polyline decoded by PolyUtil, and the extra
     * locations are appended after the route. The polyline is created once and later only has its
     * points replaced.
     */
    public void showDirectionsWithPoints(Directions directions, LatLng... newLocations) {
        ArrayList<LatLng> allPoints = new ArrayList<>();
        for (String point : directions.points) {
            allPoints.addAll(PolyUtil.decode(point));
        }
        allPoints.addAll(Arrays.asList(newLocations)); // append the given points to the route
        if (directionsPolyline == null) {
            final PolylineOptions options = new PolylineOptions();
            options.addAll(allPoints);
            options.width(ViewUtil.dp2px(getContext(), 4));
            directionsPolyline = googleMap.addPolyline(options);
        } else {
            directionsPolyline.setPoints(allPoints);
        }
        // Only stores the fit area; this method does not move the camera, but
        // setBottomOffsetForMap will fit to it. An empty route with no drop-off marker makes build
        // throw.
        setCameraBounds(allPoints);
        updateCarMarkerWithDirectionsPoint();
    }

    private void updateCarMarkerWithDirectionsPoint() {
        if (directionsPolyline != null) {
            final List<LatLng> latLngs = directionsPolyline.getPoints();
            if (latLngs != null && !latLngs.isEmpty()) {
                // The route's first point is treated as the car's current position, so the car
                // animates there or is created there.
                updateCarMarker(latLngs.get(0).latitude, latLngs.get(0).longitude);
            }
        }
    }

    private void showMapInBounds() {
        final int padding = (int) ViewUtil.dp2px(getContext(), 16);
        // The bottom uses bottomOffset instead of 16 dp. The bounds padding passed to
        // newLatLngBounds is added inside this map padding.
        googleMap.setPadding(padding, padding, padding, bottomOffset);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(cameraBounds, padding), mapAnimationDuration, null);
    }

    public void showCurrentLocation() {
        if (googleMap == null) {
            return;
        }
        int locationPermission = ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        int locationCoarsePermission = ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (locationPermission != PackageManager.PERMISSION_GRANTED && locationCoarsePermission != PackageManager.PERMISSION_GRANTED)
            return;

        // These UI settings and zoom limits are applied only when permission is granted, and only
        // on a call to this method.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.setMinZoomPreference(MIN_ZOOM);
        googleMap.setMaxZoomPreference(MAX_ZOOM);

        LatLng lastKnownPosition = getLastKnownPosition();
        // A zero latitude or longitude is treated as an unset position and leaves the camera
        // alone.
        if (lastKnownPosition != null && lastKnownPosition.latitude != 0 && lastKnownPosition.longitude != 0) {
            setCameraToLocation(lastKnownPosition.latitude, lastKnownPosition.longitude);
        }
    }

    public void setBottomOffsetForMap(int bottomOffsetForMap) {
        bottomOffset = bottomOffsetForMap;
        int padding = (int) ViewUtil.dp2px(getContext(), 16);
        googleMap.setPadding(padding, padding, padding, bottomOffset);
        // Stops any running camera animation before refitting to the new padding. It prefers the
        // stored bounds, then centers on the pickup marker; with neither, only the padding
        // changes.
        googleMap.stopAnimation();
        if (cameraBounds != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(cameraBounds, padding), mapAnimationDuration, null);
        } else if (pickupMarker != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng( pickupMarker.getPosition()), mapAnimationDuration, null);
        }
    }

    private void setCameraBounds(ArrayList<LatLng> allPoints) {
        // The drop-off marker is included even when it lies off the decoded route.
        final LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng ll : allPoints) {
            builder.include(ll);
        }
        if (dropOffMarker != null) {
            builder.include(dropOffMarker.getPosition());
        }
        cameraBounds = builder.build();
    }

    public void clearDirections() {
        // Polylines are removed from the map and nulled, so the next showDirectionsWithPoints
        // builds a fresh one. Markers are left in place.
        if (toPickupPolyline != null) {
            toPickupPolyline.remove();
            toPickupPolyline = null;
        }
        if (directionsPolyline != null) {
            directionsPolyline.remove();
            directionsPolyline = null;
        }
    }

    public LatLng getCarMarkerPosition() {
        if (carMarker != null) {
            return carMarker.getPosition();
        }
        return null;
    }

    public void moveCameraToLocation(double lat, double lng) {
        if (googleMap == null) {
            return;
        }
        // Animated move at zoom 15, unlike setCameraToLocation's instant move at zoom 16.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(lat, lng))
                .zoom(15)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), mapAnimationDuration, null);
    }

    public void setCameraToLocation(double lat, double lng) {
        if (googleMap == null) {
            return;
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16));
    }

    public void addPickupMarker(LatLng latLng) {
        if (googleMap == null) {
            return;
        }
        final MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.input_location_a));
        // Removing the old marker first keeps at most one pickup marker on the map; the other add
        // methods follow the same pattern.
        clearPickupMarker();
        pickupMarker = googleMap.addMarker(options);
    }

    public void clearPickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.remove();
            pickupMarker = null;
        }
    }

    public void addDropOffMarker(LatLng latLng) {
        if (googleMap == null) {
            return;
        }
        final MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.input_location_b));
        clearDropOffMarker();
        dropOffMarker = googleMap.addMarker(options);
    }

    public void clearDropOffMarker() {
        if (dropOffMarker != null) {
            dropOffMarker.remove();
            dropOffMarker = null;
        }
    }

    public void addStopOneMarker(LatLng latLng) {
        if (googleMap == null) {
            return;
        }
        final MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop_icon));
        clearStopOneMarker();
        stopOneMarker = googleMap.addMarker(options);
    }

    public void clearStopOneMarker() {
        if (stopOneMarker != null) {
            stopOneMarker.remove();
            stopOneMarker = null;
        }
    }

    public void addStopTwoMarker(LatLng latLng) {
        if (googleMap == null) {
            return;
        }
        final MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop_two_icon));
        clearStopTwoMarker();
        stopTwoMarker = googleMap.addMarker(options);
    }

    public void clearStopTwoMarker() {
        if (stopTwoMarker != null) {
            stopTwoMarker.remove();
            stopTwoMarker = null;
        }
    }

    // MARK: - Private methods

    private void styleGoogleMap(GoogleMap googleMap) {
        final MapStyleOptions mapStyleOptions = MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.style);
        googleMap.setMapStyle(mapStyleOptions);
    }

    /**
     * Picks the most accurate last fix among enabled providers and caches it in lastKnownLocation.
     * With no fix at all, it returns the previously cached value, which may be null.
     */
    private LatLng getLastKnownPosition() {
        final Context context = getContext();
        int locationPermission = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int locationCoarsePermission = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (locationPermission != PackageManager.PERMISSION_GRANTED && locationCoarsePermission != PackageManager.PERMISSION_GRANTED)
            return null;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // Lower getAccuracy means a smaller error radius in meters; for example, a GPS fix at
            // 8 m beats a network fix at 30 m.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        if (bestLocation == null) {
            return lastKnownLocation;
        } else {
            lastKnownLocation = new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude());
            return lastKnownLocation;
        }
    }

    /**
     * The bearing is measured in screen pixels, so it depends on the current camera projection. It
     * returns null for null or identical points.
     */
    private Float rotationBetween(LatLng fromLatLng, LatLng toLatLng) {
        if (googleMap == null || fromLatLng == null || toLatLng == null || fromLatLng.equals(toLatLng)) {
            return null;
        }
        Point from = googleMap.getProjection().toScreenLocation(fromLatLng);
        Point to = googleMap.getProjection().toScreenLocation(toLatLng);
        // atan2 gives the angle from the +x axis with y pointing down, and adding 90 makes 0 point
        // up. For example, from (100,100) to (100,50) gives atan2(-50,0) = -90, plus 90 = 0, which
        // points up. A move to (150,100) gives 90, which points right.
        float angle = 90 + (float) Math.toDegrees(Math.atan2(to.y - from.y, to.x - from.x));
        //Keep the angle between 0 and 360
        while (angle < 0) {
            // atan2 returns at most 180 degrees either way, so the sum lies in [-90, 270] and only
            // negative values actually need wrapping.
            angle += 360;
        }
        while (angle > 360) {
            angle -= 360;
        }
        return angle;
    }


    /**
     * onMapReady fires once per initializeMap, after the last-location attempt finishes or is
     * skipped.
     */
    public interface Listener {
        void onMapReady();

        void onCameraMoveStarted(boolean gesture);

        void onCameraIdle();
    }

    /**
     * Holds one reusable animator per property. Each animator stays bound to the marker passed on
     * its first call.
     */
    private static class CarAnimator {
        ObjectAnimator positionAnimator;
        ObjectAnimator rotationAnimator;

        public void animatePosition(Marker marker, LatLng newPosition) {
            if (positionAnimator == null) {
                TypeEvaluator<LatLng> evaluator = new TypeEvaluator<LatLng>() {
                    @Override
                    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                        // Linear interpolation of latitude and longitude. For example, fraction
                        // 0.5 from (0,0) to (0,2) gives (0,1).
                        double lat = (endValue.latitude - startValue.latitude) * fraction + startValue.latitude;
                        double lng = (endValue.longitude - startValue.longitude) * fraction + startValue.longitude;
                        return new LatLng(lat, lng);
                    }
                };
                final Property<Marker, LatLng> prop = Property.of(Marker.class, LatLng.class, "position");
                positionAnimator = ObjectAnimator.ofObject(marker, prop, evaluator, newPosition);
                positionAnimator.setDuration(ANIMATION_DURATION);
                positionAnimator.start();
            } else {
                // With a single value, ObjectAnimator reads the start from the marker's current
                // position when start() runs, so a new target continues from where the car is now.
                positionAnimator.setObjectValues(newPosition);
                positionAnimator.setDuration(ANIMATION_DURATION);
                positionAnimator.start();
            }
        }

        public void animateRotation(Marker marker, Float newRotation) {
            if (newRotation == null) {
                return;
            }
            if (rotationAnimator == null) {
                TypeEvaluator<Float> evaluator = new TypeEvaluator<Float>() {
                    @Override
                    public Float evaluate(float fraction, Float startValue, Float endValue) {
                        return calculateRotation(fraction, startValue, endValue);
                    }
                };
                final Property<Marker, Float> prop = Property.of(Marker.class, Float.class, "rotation");
                //noinspection SuspiciousNameCombination
                rotationAnimator = ObjectAnimator.ofObject(marker, prop, evaluator, newRotation);
                rotationAnimator.setDuration(ANIMATION_DURATION);
                rotationAnimator.start();
            } else {
                //noinspection SuspiciousNameCombination
                rotationAnimator.setObjectValues(newRotation);
                rotationAnimator.setDuration(ANIMATION_DURATION);
                rotationAnimator.start();
            }
        }

        /**
         * Interpolates the shorter way round. For example, start 350 and end 10 gives delta -340,
         * so the result is 350 + 20 × fraction; fraction 1 gives 370, wrapped to 10. Start 10 and
         * end 350 gives 10 - 20 × fraction; fraction 1 gives -10, wrapped to 350.
         */
        private float calculateRotation(float fraction, float startValue, float endValue) {
            float delta = endValue - startValue;
            float newRotation;
            if (delta > 180f) {
                // it is shorter to rotate counter clockwise
                newRotation = startValue - (fraction * (startValue - endValue + 360f));
                if (newRotation > 360) {
                    newRotation = newRotation - 360f;
                }
                if (newRotation < 0) {
                    newRotation = newRotation + 360f;
                }
            } else if (delta < -180f) {
                // it is shorter to rotate clockwise
                newRotation = startValue - (fraction * (startValue - endValue - 360f));
                if (newRotation > 360) {
                    newRotation = newRotation - 360f;
                }
                if (newRotation < 0) {
                    newRotation = newRotation + 360f;
                }
            } else {
                // otherwise rotation in value is same as the difference
                // between start and end points
                newRotation = startValue + (fraction * delta);
            }
            return newRotation;
        }
    }

}
