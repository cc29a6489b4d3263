/*
 * Runs a ride to its end under Robolectric and rates the driver. setUp grants location and storage
 * permissions, shortens the seeded server's tracking settings and signs in. The test then reuses
 * TrackingActivityTest.track to reach RateDriverActivity. Results are checked in the fake server's
 * seed JSON: the first customer's preferred drivers and the second driver's ratings.
 */
package com.dradavex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rating the driver when the tracked ride is completed.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDriverActivityTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The settings are changed before signIn and before tracking starts: a 100 ms tick with
        // 2000 m steps lets the simulated ride complete quickly.
        JsonObject settings = host.server.seed().getAsJsonObject("settings");
        settings.addProperty("tracking_tick_ms", 100);
        settings.addProperty("tracking_step_m", 2000);
        host.signIn();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The ride in progress is tracked until it is completed; its driver is made a preferred driver and rated, and Home follows. */
    @Test
    public void rateTheDriverOfTheCompletedRide() {
        TrackingActivityTest.track(host);
        RateDriverActivity rate = host.follow(RateDriverActivity.class);
        // the preferred drivers' answer sets the switch
        assertTrue(AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        // The name field is expected to show the driver id with a leading # and then the name.
        assertEquals("#D200 Priya", ((TextView) rate.findViewById(R.id.driver_full_name)).getText().toString());
        ((Switch) rate.findViewById(R.id.preferred_driver_switch)).setChecked(true);
        // Turning the switch on should reach the server, so this polls the customer record until
        // its list holds the driver id.
        assertTrue(AppHost.waitUntil(() -> customer().getAsJsonArray("preferred_drivers").toString().contains("D200"), 10000));
        submit(rate, 4, "Smooth ride");
        host.follow(HomeActivity.class);
        // Exactly one rating is stored, and the float 4 from submit comes back as the integer 4.
        assertEquals("[4]", driver().getAsJsonArray("ratings").toString());
    }

    private static void submit(RateDriverActivity rate, float stars, String comment) {
        // Pending work is run first so the rating and note are not overwritten by views still
        // being set up.
        AppHost.idle();
        ((RatingBar) rate.findViewById(R.id.driver_rating_view)).setRating(stars);
        ((EditText) rate.findViewById(R.id.note_edit_text)).setText(comment);
        rate.findViewById(R.id.submit_button).performClick();
    }

    private JsonObject customer() {
        return host.server.seed().getAsJsonArray("customers").get(0).getAsJsonObject();
    }

    private JsonObject driver() {
        // Index 1 is the driver of the tracked ride, the one the preferred-driver check looks for.
        return host.server.seed().getAsJsonArray("drivers").get(1).getAsJsonObject();
    }
}
