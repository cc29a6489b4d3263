package com.dradavex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dradavex.AppHost;
import com.dradavex.networking.authentication.Auth;
import com.dradavex.services.DataService;
import com.dradavex.services.UserDefaultsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, the version check and the routing by the stored session.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void withoutSessionOpensWelcome() {
        host.launch();
        host.follow(WelcomeActivity.class);
    }

    /** A refused location permission is not asked again on resume: the start goes on without it. */
    @Test
    public void refusedLocationIsNotAskedAgain() {
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity splash = host.launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // The system's dialog covers the splash while the user answers.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(splash);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        system.callActivityOnResume(splash);
        host.follow(WelcomeActivity.class);
    }

    @Test
    public void withSessionLoadsProfileAndOpensHome() {
        signIn(3600);
        host.launch();
        host.follow(HomeActivity.class);
        assertEquals("anna.reed@example.com", DataService.data().getCustomer().email);
    }

    @Test
    public void requiredUpdateCannotBeDismissed() {
        version().addProperty("required", "2.0");
        host.launch();
        AlertDialog dialog = latestDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().contains("com.dradavex"));
    }

    @Test
    public void recommendedUpdateCanBeLeftForLater() {
        version().addProperty("recommended", "1.1");
        host.launch();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.follow(WelcomeActivity.class);
    }

    /** Network layer: an expired access token is refreshed once with the refresh token and the request sent again. */
    @Test
    public void expiredTokenIsRefreshedAndTheProfileLoads() {
        signIn(0.001);
        String expired = UserDefaultsService.loadAccessToken();
        host.launch();
        host.follow(HomeActivity.class);
        assertNotEquals(expired, UserDefaultsService.loadAccessToken());
    }

    /** Network layer: a refused refresh ends the session (AuthRefreshFailure), and so does a refused token without one (AuthFailure). */
    @Test
    public void refusedSessionGoesBackToWelcome() {
        signIn(0.001);
        UserDefaultsService.saveRefreshToken("not-a-refresh-token");
        host.launch();
        host.follow(WelcomeActivity.class);

        UserDefaultsService.saveAccessToken("not-a-token");
        UserDefaultsService.saveRefreshToken("");
        host.launch();
        host.follow(WelcomeActivity.class);
    }

    /** Network layer: a server that can't be reached gives the network error dialog. */
    @Test
    public void unreachableServerShowsNetworkError() {
        System.setProperty("dradavex.server", "http://127.0.0.1:9");
        host.launch();
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Failed to connect"));
    }

    /** Signs in Anna through the app's Auth with tokens that live the given seconds. */
    private void signIn(double tokenSeconds) {
        host.server.seed().getAsJsonObject("settings").addProperty("token_ttl_seconds", tokenSeconds);
        host.signIn();
        host.server.seed().getAsJsonObject("settings").addProperty("token_ttl_seconds", 3600);
    }

    private com.google.gson.JsonObject version() {
        return host.server.seed().getAsJsonObject("app_versions").getAsJsonObject("1");
    }

    private static AlertDialog latestDialog() {
        return AppHost.alert();
    }
}
