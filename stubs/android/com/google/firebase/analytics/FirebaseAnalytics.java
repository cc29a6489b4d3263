// Stand-in for Firebase Analytics: keeps the user id, user properties, current screen and the
// last events in memory on this device; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final int KEPT_EVENTS = 100;
    private static FirebaseAnalytics instance;

    private final Deque<Bundle> events = new ArrayDeque<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private String userId;
    private String currentScreen;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Each kept event is a copy of its parameters plus "event_name". */
    public synchronized void logEvent(String name, Bundle params) {
        Bundle event = params != null ? new Bundle(params) : new Bundle();
        event.putString("event_name", name);
        events.addLast(event);
        if (events.size() > KEPT_EVENTS) {
            events.removeFirst();
        }
        Log.d(TAG, "event " + name + " " + event);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    /** A null value removes the property. */
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName != null ? screenName
                : (screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName());
    }
}
