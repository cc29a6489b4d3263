package com.dradavex.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.activities.HomeActivity;
import com.dradavex.activities.RidesActivity;
import com.dradavex.activities.WelcomeActivity;
import com.dradavex.networking.authentication.Auth;
import com.dradavex.services.UserDefaultsService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The session and error handling every screen inherits from BaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        host.signIn();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** A token the server no longer takes, with a refused refresh, ends the session on the rides screen. */
    @Test
    public void refusedTokenOnAnyScreenGoesToWelcome() {
        host.launch();
        HomeActivity home = host.follow(HomeActivity.class);
        UserDefaultsService.saveAccessToken("revoked-token");
        UserDefaultsService.saveRefreshToken("revoked-refresh-token");
        home.findViewById(R.id.rides_past_30_days).performClick();
        host.follow(RidesActivity.class);
        host.follow(WelcomeActivity.class);
        assertTrue(UserDefaultsService.loadAccessToken().isEmpty());
        assertTrue(UserDefaultsService.loadRefreshToken().isEmpty());
    }

    /** Rides asks for the vehicle types and the rides at once: both refused with one expired token share one refresh. */
    @Test
    public void twoRequestsWithOneExpiredTokenShareOneRefresh() {
        host.launch();
        HomeActivity home = host.follow(HomeActivity.class);
        // Home's loads are done (the passengers come last) before the token changes
        RecyclerView passengers = home.findViewById(R.id.passenger_recycler_view);
        assertTrue(AppHost.waitUntil(() -> passengers.getAdapter().getItemCount() >= 2, 20000));
        AppHost.waitUntil(() -> false, 1000);
        // Anna signs in again and gets a token that runs out at once; the old one serves until then
        JsonObject settings = host.server.seed().getAsJsonObject("settings");
        settings.addProperty("token_ttl_seconds", 0.001);
        String valid = UserDefaultsService.loadAccessToken();
        new Auth("anna.reed@example.com", "Secret123").execute();
        assertTrue(AppHost.waitUntil(() -> !UserDefaultsService.loadAccessToken().equals(valid), 20000));
        settings.addProperty("token_ttl_seconds", 3600);
        home.findViewById(R.id.rides_next_30_days).performClick();
        RidesActivity rides = host.follow(RidesActivity.class);
        RecyclerView list = rides.findViewById(R.id.trip_info_recycler_view);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 10000));
        assertFalse(AppHost.waitUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null, 2000));
        assertFalse(UserDefaultsService.loadAccessToken().isEmpty());
    }

    /** Down for maintenance on a screen other than Splash: the requests end as failures, so the spinner goes and the message shows. */
    @Test
    public void maintenanceOnAnyScreenEndsTheRequest() {
        host.launch();
        HomeActivity home = host.follow(HomeActivity.class);
        host.server.seed().getAsJsonObject("settings").addProperty("maintenance", true);
        home.findViewById(R.id.rides_next_30_days).performClick();
        RidesActivity rides = host.follow(RidesActivity.class);
        assertEquals("The service is down for maintenance: please call us", message(alert()));
        // Rides' spinner is down (Home's, behind it, may still wait for Home's own requests)
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof AlertDialog || !dialog.isShowing() || ((ContextWrapper) dialog.getContext()).getBaseContext() != rides);
        }
    }

    /** A server that can't be reached gives the network dialog; one down for maintenance the "call us" dialog that dials. */
    @Test
    public void networkAndCallUsDialogs() {
        host.launch();
        HomeActivity home = host.follow(HomeActivity.class);
        System.setProperty("dradavex.server", "http://127.0.0.1:9");
        home.findViewById(R.id.rides_next_30_days).performClick();
        host.follow(RidesActivity.class);
        assertTrue(message(alert()).contains("Failed to connect"));

        System.setProperty("dradavex.server", host.server.url());
        host.server.seed().getAsJsonObject("settings").addProperty("maintenance", true);
        host.launch();
        AlertDialog callUs = alert();
        assertEquals(host.app.getString(R.string.call_us), message(callUs));
        callUs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1800-555-0100", dial.getDataString());
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static AlertDialog alert() {
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
