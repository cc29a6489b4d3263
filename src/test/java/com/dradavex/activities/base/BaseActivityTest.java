package com.dradavex.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.activities.HomeActivity;
import com.dradavex.activities.RidesActivity;
import com.dradavex.activities.WelcomeActivity;
import com.dradavex.services.UserDefaultsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J50: the session and error handling every screen inherits from BaseActivity.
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
