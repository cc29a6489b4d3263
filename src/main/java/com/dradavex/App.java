/*
 * Holds the running Application in a static field from onCreate so that static helpers can obtain
 * a Context. It then initializes the card-scanning SDK, the Places client and analytics, and
 * offers keyboard show and hide helpers.
 */
package com.dradavex;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.libraries.places.api.Places;
import com.microblink.blinkcard.MicroblinkSDK;
import com.dradavex.services.analytics.AnalyticsService;

public class App extends Application {
    private static App CONTEXT = null;

    public static Context getContext() {
        if (CONTEXT == null) {
            // Fails fast so that early static callers get a clear error instead of a null context.
            throw new RuntimeException("getContext called before App.onCreate()");
        }
        return CONTEXT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK and analytics setup, so anything they trigger can already use
        // getContext.
        CONTEXT = this;
        MicroblinkSDK.setLicenseKey("YOUR_MICROBLINK_LICENSE_KEY", this);
        Places.initializeWithNewPlacesApiEnabled(this, "YOUR_PLACES_API_KEY");
        AnalyticsService.instance.startupAnalytics(this);
    }

    public static void closeKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard regardless of how it was shown.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }
}
