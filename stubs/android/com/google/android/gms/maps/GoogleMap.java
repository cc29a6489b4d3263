// Stand-in for Google Maps SDK's GoogleMap: keeps markers, polylines, camera, padding, style and
// settings, and calls the registered camera and marker listeners when the camera moves through the
// API or a drag/tap on its view; draws nothing.
package com.google.android.gms.maps;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final int DEFAULT_ANIMATION_MS = 250;
    private static final float MARKER_TOUCH_RADIUS_DP = 24f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private View view;
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private float minZoom = 2f;
    private float maxZoom = 21f;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private ValueAnimator animator;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(View view) {
        attach(view);
    }

    void attach(View view) {
        this.view = view;
        view.setOnTouchListener((v, event) -> onTouch(event));
    }

    // #### Content

    public Marker addMarker(MarkerOptions options) {
        return new Marker("m" + nextMarkerId++, options, markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** Keeps the style; nothing is drawn, so it always applies. */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // #### Camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(centerX(), centerY(), camera.target, scale(camera.zoom));
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        maxZoom = Math.max(maxZoom, zoom);
        camera = clamp(camera);
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        minZoom = Math.min(minZoom, zoom);
        camera = clamp(camera);
    }

    /** The map stays where it is on screen; the target becomes the point at the new padded centre. */
    public void setPadding(int left, int top, int right, int bottom) {
        Projection before = getProjection();
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        camera = new CameraPosition(before.fromScreen(centerX(), centerY()), camera.zoom);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition to = clamp(update.target.apply(this));
        if (animator == null && same(camera, to)) {
            return; // a camera that does not change reports no move
        }
        cancelMove();
        camera = to;
        mainHandler.post(() -> {
            notifyMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            notifyMove();
            idleUnlessMoving();
        });
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        final CameraPosition to = clamp(update.target.apply(this));
        if (animator == null && same(camera, to)) {
            return; // a camera that does not change reports no move
        }
        cancelMove();
        final CameraPosition from = camera;
        final ValueAnimator move = ValueAnimator.ofFloat(0f, 1f);
        // A zero or negative duration is accepted here and ends the move at once. The real map
        // throws IllegalArgumentException for a duration that is not positive.
        move.setDuration(Math.max(0, durationMs));
        move.addUpdateListener(a -> {
            camera = between(from, to, a.getAnimatedFraction());
            notifyMove();
        });
        move.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == move) {
                    animator = null;
                }
                if (!canceled) {
                    camera = to;
                    notifyIdle(); // an animation cut short by another move is not idle yet
                }
                if (callback != null) {
                    if (canceled) {
                        callback.onCancel();
                    } else {
                        callback.onFinish();
                    }
                }
            }
        });
        animator = move;
        notifyMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        move.start();
    }

    /** A stopped animation leaves the camera where it is; idle follows unless another move starts. */
    public void stopAnimation() {
        if (cancelMove()) {
            mainHandler.post(this::idleUnlessMoving);
        }
    }

    /** Idle is reported only when no move has started since: a move that follows at once is still one movement. */
    private void idleUnlessMoving() {
        if (animator == null) {
            notifyIdle();
        }
    }

    /** Cuts a running animation short without an idle report: another move follows. */
    private boolean cancelMove() {
        ValueAnimator running = animator;
        animator = null;
        if (running != null) {
            running.cancel();
        }
        return running != null;
    }

    /** Centre of the bounds, at the largest zoom that fits them padding pixels inside the padded area. */
    CameraPosition fit(LatLngBounds bounds, int padding) {
        double west = Projection.worldX(bounds.southwest);
        double east = Projection.worldX(bounds.northeast);
        double north = Projection.worldY(bounds.northeast);
        double south = Projection.worldY(bounds.southwest);
        double tile = scale(0);
        // Before layout, width() and height() fall back to the screen size. So newLatLngBounds
        // still gives a position here, where the real map throws IllegalStateException while its
        // size is zero.
        double width = Math.max(1, width() - paddingLeft - paddingRight - 2.0 * padding);
        double height = Math.max(1, height() - paddingTop - paddingBottom - 2.0 * padding);
        double zoom = Math.min(log2(width / ((east - west) * tile)), log2(height / ((south - north) * tile)));
        return new CameraPosition(Projection.fromWorld((west + east) / 2, (north + south) / 2),
                (float) Math.min(zoom, maxZoom));
    }

    // #### Listeners

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    // #### Touch: a drag scrolls the camera (when scroll gestures are on), a tap clicks the nearest marker

    private boolean onTouch(MotionEvent event) {
        // Only single-pointer drags and taps are handled, and other actions fall to the default
        // branch. So there is no pinch zoom, rotation, tilt or fling, unlike the real map.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (!uiSettings.scrollGestures
                        || (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) < slop)) {
                    return true;
                }
                if (!dragging) {
                    dragging = true;
                    cancelMove();
                    notifyMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                }
                LatLng target = getProjection().fromScreen(centerX() - (event.getX() - lastX), centerY() - (event.getY() - lastY));
                camera = new CameraPosition(target, camera.zoom);
                lastX = event.getX();
                lastY = event.getY();
                notifyMove();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    notifyIdle();
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    /** Without a listener, or when it returns false, the camera centres on the marker. */
    private void tap(float x, float y) {
        Projection projection = getProjection();
        // A fixed radius around each marker's position stands in for the icon bounds the real map
        // hit-tests. With density 2, for example, that is 48 pixels.
        double radius = MARKER_TOUCH_RADIUS_DP * metrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= radius) {
                // The default reaction here only centres the camera. The real map also opens the
                // marker's info window.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), DEFAULT_ANIMATION_MS, null);
                }
                return;
            }
        }
    }

    private static boolean same(CameraPosition a, CameraPosition b) {
        return a.target.equals(b.target) && a.zoom == b.zoom;
    }

    private void notifyMoveStarted(int reason) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void notifyMove() {
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    private void notifyIdle() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    // #### Geometry (Web Mercator, 256 dp tiles)

    private CameraPosition clamp(CameraPosition position) {
        return new CameraPosition(position.target, Math.max(minZoom, Math.min(maxZoom, position.zoom)));
    }

    private static CameraPosition between(CameraPosition from, CameraPosition to, float f) {
        double x = Projection.worldX(from.target) + (Projection.worldX(to.target) - Projection.worldX(from.target)) * f;
        double y = Projection.worldY(from.target) + (Projection.worldY(to.target) - Projection.worldY(from.target)) * f;
        return new CameraPosition(Projection.fromWorld(x, y), from.zoom + (to.zoom - from.zoom) * f);
    }

    private double scale(float zoom) {
        return 256.0 * metrics().density * Math.pow(2, zoom);
    }

    private double centerX() {
        return paddingLeft + (width() - paddingLeft - paddingRight) / 2.0;
    }

    private double centerY() {
        return paddingTop + (height() - paddingTop - paddingBottom) / 2.0;
    }

    /** Before layout the screen size stands in for the view's. */
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    private DisplayMetrics metrics() {
        return view.getResources().getDisplayMetrics();
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
