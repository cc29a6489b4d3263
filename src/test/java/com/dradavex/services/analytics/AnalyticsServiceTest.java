/*
 * Checks analytics by reading private state with reflection instead of through any public API. It
 * reads the FirebaseAnalytics instance and static fields of the session recording library. One
 * test signs in, launches the app to Home, then reads the current screen name and the recording
 * state. The other calls AnalyticsService.instance directly, with no screen open, and inspects the
 * user id, the user properties and the queued event bundles.
 */
package com.dradavex.services.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Bundle;

import com.dradavex.AppHost;
import com.dradavex.activities.HomeActivity;
import com.dradavex.model.Customer;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.smartlook.sdk.smartlook.Smartlook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The screens named to analytics as they come to the front, the session recorded for the signed-in
 * customer, and the analytics calls reaching Firebase Analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {
    private AppHost host;
    private FirebaseAnalytics firebase;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // FirebaseAnalytics.getInstance returns the app-wide instance, so this is the object the
        // service writes to.
        firebase = FirebaseAnalytics.getInstance(host.app);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void homeIsNamedAndRecordedForTheCustomer() {
        host.signIn();
        host.launch();
        host.follow(HomeActivity.class);
        assertEquals("Home screen", ReflectionHelpers.getField(firebase, "currentScreen"));
        // Recording must be on and tied to the signed-in customer's id, here 5001.
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(Smartlook.class, "recording"));
        assertEquals("5001", ReflectionHelpers.getStaticField(Smartlook.class, "userIdentifier"));
    }

    /** Customer properties, location, events and purchases as each backend call writes them. */
    @Test
    public void callsReachFirebase() {
        JsonObject json = new JsonObject();
        json.addProperty("id", 1001);
        json.addProperty("first_name", "Anna");
        json.addProperty("email", "anna.reed@example.com");
        AnalyticsService.instance.setCustomerInfo(new Customer(json));
        // A null customer after a valid one must leave the earlier id and email in place, as the
        // asserts below require.
        AnalyticsService.instance.setCustomerInfo(null);
        AnalyticsService.instance.setLocation(new LatLng(40.75, -73.98));
        Map<String, String> properties = ReflectionHelpers.getField(firebase, "userProperties");
        assertEquals("1001", ReflectionHelpers.getField(firebase, "userId"));
        assertEquals("anna.reed@example.com", properties.get("email"));
        // The customer JSON has a first name but no last name, so no full_name property may be
        // written.
        assertFalse("full name needs both parts", properties.containsKey("full_name"));
        // The location property is latitude and longitude joined by a comma. For example, 40.75
        // and -73.98 give "40.75,-73.98".
        assertEquals("40.75,-73.98", properties.get("location"));

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("screen", "Support");
        AnalyticsService.instance.performedEvent("called_support", parameters);
        AnalyticsService.instance.performedPurchase("70002", "DV70002", "ride", 120L, new HashMap<>());
        Deque<Bundle> events = ReflectionHelpers.getField(firebase, "events");
        // The deque holds the newest bundle last. So the purchase comes off first and the custom
        // event second, and the order of these removals must match the order of the two calls
        // above.
        Bundle purchase = events.removeLast(), event = events.removeLast();
        assertEquals("called_support", event.getString("event_name"));
        assertEquals("Support", event.getString("screen"));
        assertEquals("ecommerce_purchase", purchase.getString("event_name"));
        assertEquals("DV70002", purchase.getString("transaction_id"));
        // The amount 120L arrives as the string "120". The currency "USD" appears even though the
        // call passes no currency.
        assertEquals("120", purchase.getString("value"));
        assertEquals("USD", purchase.getString("currency"));
    }
}
