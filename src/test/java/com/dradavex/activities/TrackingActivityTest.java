package com.dradavex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.views.tracking.DriverDetailsView;
import com.dradavex.views.tracking.MapControllerView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Following the ride in progress: the WebSocket's status and driver position, the job's driver, the route
 * to the destination, the details panel and the call to the driver.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingActivityTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        JsonObject settings = host.server.seed().getAsJsonObject("settings");
        settings.addProperty("tracking_tick_ms", 400);
        settings.addProperty("tracking_step_m", 700);
        host.signIn();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** From the side menu's "track my ride" to the map, the car moving as the driver comes, the driver in the panel, the passenger aboard, the route, the panel opened, the calls and the panel closed. */
    @Test
    public void trackTheRideInProgress() {
        TrackingActivity tracking = track(host);
        MapControllerView map = tracking.findViewById(R.id.map_controller_view);

        assertTrue(AppHost.waitUntil(() -> "Priya Natarajan".equals(text(tracking, R.id.driver_name)), 10000));
        assertEquals("Ride #DV70002", text(tracking, R.id.tracking_ride_number));
        assertTrue(AppHost.waitUntil(() -> "Driver on the way".equals(text(tracking, R.id.action_bar_title)) && map.getCarMarkerPosition() != null, 10000));
        // the panel shows the ride's driver as the backend knows her, with her picture
        DriverDetailsView panel = tracking.findViewById(R.id.tracking_driver_details_view);
        ImageView avatar = panel.findViewById(R.id.driver_avatar_icon);
        assertTrue(AppHost.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.driver_avatar, 10000));
        assertEquals("Priya", text(panel, R.id.driver_name));
        assertEquals("Cadillac Escalade", text(panel, R.id.driver_car_class));
        assertEquals("Plate: T702211C", text(panel, R.id.licence_plate));
        assertStripInWindow(tracking, panel);
        LatLng start = map.getCarMarkerPosition();
        assertTrue(AppHost.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !start.equals(map.getCarMarkerPosition());
        }, 10000));
        // the user's own position, as LocationService gets it
        Location me = new Location(LocationManager.GPS_PROVIDER);
        me.setLatitude(40.7539);
        me.setLongitude(-73.9792);
        me.setAccuracy(5);
        me.setTime(System.currentTimeMillis());
        me.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(me);

        assertTrue(AppHost.waitUntil(() -> "Passenger on board".equals(text(tracking, R.id.action_bar_title)), 30000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(AppHost.waitUntil(() -> ReflectionHelpers.getField(map, "directionsPolyline") != null, 10000));
        // the two-line greeting keeps the strip in the window, and a tap on its arrow opens the panel
        assertStripInWindow(tracking, panel);
        View arrow = panel.findViewById(R.id.arrow_hit_box);
        int[] closed = new int[2];
        arrow.getLocationInWindow(closed);
        tap(tracking, arrow);
        assertTrue(panel.isOpen());
        assertInWindow(tracking, panel.findViewById(R.id.tracking_ride_number));

        tracking.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals("tel:+12125550177", dial.getDataString());
        tracking.findViewById(R.id.call_driver_button).performClick();
        assertEquals("tel:+12125550177", shadowOf(host.app).getNextStartedActivity().getDataString());
        // closed again by its arrow, the panel rests where it did, shows the strip alone, and opens again
        tap(tracking, arrow);
        assertStripInWindow(tracking, panel);
        int[] at = new int[2];
        arrow.getLocationInWindow(at);
        assertEquals(closed[1], at[1]);
        assertFalse(panel.findViewById(R.id.driver_details_expanded).getGlobalVisibleRect(new Rect()));
        tap(tracking, arrow);
        assertTrue(panel.isOpen());
    }

    /** A finger's tap in the middle of the view, then the 2 s the panel takes to open or close. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View decor = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Opens the ride in progress as a user does: the side menu's "track my ride", then the ride. */
    static TrackingActivity track(AppHost host) {
        host.launch();
        Activity home = host.follow(HomeActivity.class);
        View track = home.findViewById(R.id.track_my_ride);
        assertTrue(AppHost.waitUntil(() -> track.getVisibility() == View.VISIBLE, 10000));
        track.performClick();
        RidesActivity rides = host.follow(RidesActivity.class);
        RecyclerView list = rides.findViewById(R.id.trip_info_recycler_view);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 1, 10000));
        RidesActivityTest.clickRow(list, 0);
        return host.follow(TrackingActivity.class);
    }

    /** The closed panel's strip, from the arrow down to the driver and the call button, lies inside the window. */
    private static void assertStripInWindow(TrackingActivity tracking, DriverDetailsView panel) {
        AppHost.idle();
        assertFalse(panel.isOpen());
        for (int id : new int[]{R.id.arrow_hit_box, R.id.driver_avatar_holder, R.id.driver_details_collapsed_holder, R.id.call_driver_holder}) {
            assertInWindow(tracking, panel.findViewById(id));
        }
    }

    /** The view lies inside the window, and nothing around it cuts it off. */
    private static void assertInWindow(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int window = activity.getWindow().getDecorView().getHeight();
        Rect shown = new Rect();
        assertTrue(activity.getResources().getResourceEntryName(view.getId()) + " at " + at[1] + "-" + (at[1] + view.getHeight()) + " of " + window,
                view.isShown() && at[1] >= 0 && at[1] + view.getHeight() <= window);
        assertTrue(activity.getResources().getResourceEntryName(view.getId()) + " cut off",
                view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text as it reads: the panel's word caps leave a space after the last word. */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }
}
