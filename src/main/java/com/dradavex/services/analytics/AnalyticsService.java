/*
 * Forwards every analytics call to a fixed list of backends through one shared instance. Each
 * facade method loops over the array in order and hands the same arguments to every backend, so a
 * call reaches the Firebase backend first and then the Crashlytics backend, whose methods do
 * nothing. startupAnalytics must run before any other call, because the Firebase backend gets its
 * client only there and uses it unguarded everywhere else.
 */
package com.dradavex.services.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dradavex.model.Customer;
import com.dradavex.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsService extends BaseAnalyticsService {
    /**
     * Single shared facade; callers reach all backends through it rather than creating their own.
     */
    public static final AnalyticsService instance = new AnalyticsService();

    /**
     * Order here is the order in which every call is delivered; adding a backend needs only a new
     * entry, since each facade method loops over this array.
     */
    private BaseAnalyticsService[] services = {
            new FirebaseAnalyticsService(),
            new CrashlyticsAnalyticsService()
    };

    @Override
    public void startupAnalytics(Application application) {
        for (BaseAnalyticsService service : services) {
            service.startupAnalytics(application);
        }
    }

    @Override
    public void setLocation(LatLng location) {
        for (BaseAnalyticsService service : services) {
            service.setLocation(location);
        }
    }

    @Override
    public void setCustomerInfo(Customer customer) {
        for (BaseAnalyticsService service : services) {
            service.setCustomerInfo(customer);
        }
    }

    @Override
    public void openedScreen(Context context, String name) {
        for (BaseAnalyticsService service : services) {
            service.openedScreen(context, name);
        }
    }

    @Override
    public void performedEvent(String eventName, HashMap<String, String> parameters) {
        for (BaseAnalyticsService service : services) {
            service.performedEvent(eventName, parameters);
        }
    }

    @Override
    public void performedPurchase(String id, String affiliation, String category, Long value, HashMap<String, String> parameters) {
        for (BaseAnalyticsService service : services) {
            service.performedPurchase(id, affiliation, category, value, parameters);
        }
    }

    private static class FirebaseAnalyticsService extends BaseAnalyticsService {
        /**
         * Set in startupAnalytics and null until then, so any other method called first throws a
         * NullPointerException.
         */
        private FirebaseAnalytics instance;

        @Override
        public void startupAnalytics(Application application) {
            instance = FirebaseAnalytics.getInstance(application);
        }

        @Override
        public void setLocation(LatLng location) {
            if (location != null) {
                // Stored as one "lat,lng" text property, e.g. 40.5 and -73.9 become "40.5,-73.9";
                // a null location leaves the old value in place.
                instance.setUserProperty("location", location.latitude + "," + location.longitude);
            }
        }

        @Override
        public void setCustomerInfo(Customer customer) {
            // A null customer changes nothing, so properties from an earlier customer stay set.
            if (customer == null) return;
            instance.setUserId(String.valueOf(customer.id));
            instance.setUserProperty("first_name", customer.firstName);
            instance.setUserProperty("last_name", customer.lastName);
            // full_name is written only when both parts are non-empty; otherwise the previous
            // full_name value is kept.
            if (!TextUtils.isEmpty(customer.firstName) && !TextUtils.isEmpty(customer.lastName)) {
                instance.setUserProperty("full_name", StringUtils.fullName(customer));
            }
            String email = customer.email != null ? customer.email : null;
            instance.setUserProperty("email", email);
        }

        @Override
        public void openedScreen(Context context, String name) {
            // The screen can only be recorded against an Activity, so other contexts are ignored.
            if (context instanceof Activity) {
                instance.setCurrentScreen((Activity) context, name, null);
            }
        }

        @Override
        public void performedEvent(String eventName, HashMap<String, String> parameters) {
            // parameters must be non-null; each entry is copied as a string into the bundle under
            // its own key.
            Bundle params = new Bundle();

            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }

            instance.logEvent(eventName, params);
        }

        @Override
        public void performedPurchase(String id, String affiliation, String category, Long value, HashMap<String, String> parameters) {
            Bundle params = new Bundle();
            params.putString("transaction_id", affiliation);
            // value is sent as its decimal text, e.g. 2500 becomes "2500", and the currency is
            // always USD.
            params.putString("value", value + "");
            params.putString("currency", "USD");
            instance.logEvent("ecommerce_purchase", params);
        }
    }

    /**
     * Every method is empty, so calls routed here have no effect and only the Firebase backend
     * records data.
     */
    private static class CrashlyticsAnalyticsService extends BaseAnalyticsService {
        @Override
        public void startupAnalytics(Application application) {

        }

        @Override
        public void setLocation(LatLng location) {

        }

        @Override
        public void setCustomerInfo(Customer customer) {

        }

        @Override
        public void openedScreen(Context context, String name) {

        }

        @Override
        public void performedEvent(String eventName, HashMap<String, String> parameters) {

        }

        @Override
        public void performedPurchase(String id, String affiliation, String category, Long value, HashMap<String, String> parameters) {

        }
    }
}
