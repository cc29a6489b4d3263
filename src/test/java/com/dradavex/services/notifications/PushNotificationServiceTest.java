/*
 * Exercises the push path. FirebaseNotificationService is created with Robolectric.setupService
 * and is handed messages or tokens directly. Its effects are read from three places: the shadow
 * application's queue of started activities, the notification manager's shadow, and the customer
 * records from host.server.seed(). Before a message is sent, onTop fakes the ActivityManager task
 * list, because the service reads the top activity to decide whether to open screens. Token
 * registration is awaited by polling devices() until the customer's device list matches.
 */
package com.dradavex.services.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.activities.HomeActivity;
import com.dradavex.activities.SplashActivity;
import com.dradavex.activities.TrackingActivity;
import com.dradavex.activities.WelcomeActivity;
import com.dradavex.services.UserDefaultsService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The device's push token registered from Home, re-registered on refresh and dropped on logout;
 * a ride's data message opening Home and Tracking; the local notification that opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Every test runs signed in, including the local notification test, which never launches
        // the app.
        host.signIn();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void homeRegistersTheTokenAndARideMessageOpensTracking() {
        host.launch();
        host.follow(HomeActivity.class);
        // The token saved in UserDefaultsService must show up among the customer's devices.
        // Registration is asynchronous, so the check polls.
        assertTrue(AppHost.waitUntil(() -> devices().contains(UserDefaultsService.loadNotificationToken()), 10000));

        // With Home on top, a ride message opens screens. With Tracking on top it opens nothing,
        // as the next test shows.
        onTop(HomeActivity.class);
        Robolectric.setupService(FirebaseNotificationService.class)
                .onMessageReceived(new RemoteMessage(Map.of("jobId", "70002", "status", "DRIVER_IS_GOING_TO_PICKUP_LOCATION")));
        // Started together, Home under Tracking; the host hands out the last one first.
        Intent trackingIntent = shadowOf(host.app).getNextStartedActivity();
        host.start(shadowOf(host.app).getNextStartedActivity());
        assertTrue(host.current() instanceof HomeActivity);
        TrackingActivity tracking = (TrackingActivity) host.start(trackingIntent);
        // The job id arrives as the extra "job id key". String.valueOf compares it the same way
        // whether it is stored as a number or as a string.
        assertEquals("70002", String.valueOf(tracking.getIntent().getExtras().get("job id key")));
        TextView driver = tracking.findViewById(R.id.driver_name);
        assertTrue("the ride and its driver load", AppHost.waitUntil(() -> driver.getText().length() > 0, 10000));
    }

    /** Messages without a job id, without a ride status, or while Tracking is on top open nothing. */
    @Test
    public void messagesThatOpenNothing() {
        host.launch();
        host.follow(HomeActivity.class);
        FirebaseNotificationService service = Robolectric.setupService(FirebaseNotificationService.class);
        onTop(HomeActivity.class);
        // Has a status but no jobId.
        service.onMessageReceived(new RemoteMessage(Map.of("status", "DRIVING_PASSENGER")));
        // A jobId that is not a number.
        service.onMessageReceived(new RemoteMessage(Map.of("jobId", "not a number")));
        // CONFIRMED is a status that opens nothing.
        service.onMessageReceived(new RemoteMessage(Map.of("jobId", "70002", "status", "CONFIRMED")));
        // An empty data map.
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap()));
        onTop(TrackingActivity.class);
        // A valid ride message, but Tracking is already on top.
        service.onMessageReceived(new RemoteMessage(Map.of("jobId", "70002", "status", "DRIVING_PASSENGER")));
        // Runs posted work first, so any late activity start would already be queued.
        AppHost.idle();
        // null means none of the five messages queued an activity start.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void newTokenIsRegisteredAndLogoutUnregistersIt() {
        host.launch();
        HomeActivity home = host.follow(HomeActivity.class);
        // onNewToken both saves the token locally, checked next, and sends it to the backend,
        // which is checked by polling.
        Robolectric.setupService(FirebaseNotificationService.class).onNewToken("refreshed-token");
        assertEquals("refreshed-token", UserDefaultsService.loadNotificationToken());
        assertTrue(AppHost.waitUntil(() -> devices().contains("refreshed-token"), 10000));

        home.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow(WelcomeActivity.class);
        // After logout, the refreshed token must be gone from the customer's devices.
        assertTrue(AppHost.waitUntil(() -> !devices().contains("refreshed-token"), 10000));
    }

    @Test
    public void localNotificationOpensTheApp() {
        PushNotificationService.instance.displayLocalNotification(host.app, "Your driver is on the way", 70002, "CONFIRMED");
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service must post this notification under id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Your driver is on the way", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a PendingIntent. Its saved intent is started directly, and it
        // opens SplashActivity rather than Tracking.
        host.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(host.current() instanceof SplashActivity);
    }

    /** The device tokens the backend replacement holds for Anna. */
    private List<String> devices() {
        List<String> out = new ArrayList<>();
        // Reads the seed data again on every call, so polling sees changes. A matching customer
        // with no devices array adds nothing.
        for (JsonElement c : host.server.seed().getAsJsonArray("customers")) {
            // Matches the customer by email and skips all others.
            if (c.getAsJsonObject().get("email").getAsString().equals("anna.reed@example.com") && c.getAsJsonObject().has("devices")) {
                for (JsonElement d : (JsonArray) c.getAsJsonObject().get("devices")) out.add(d.getAsString());
            }
        }
        return out;
    }

    /** The system's view of the running task, which the service reads to see what is on top. */
    private void onTop(Class<? extends Activity> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(host.app, activity);
        // Replaces the whole task list with a single task, so each call overrides the top activity
        // set by the previous call.
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }
}
