// Stands in for com.microblink.blinkcard.uisettings.ActivityRunner of the BlinkCard SDK, which no
// registry serves. The licence check stays in force and always refuses.
package com.microblink.blinkcard.uisettings;

import android.app.Activity;
import android.widget.Toast;

/**
 * Opens the card scan screen. Scanning needs a licence that RightsManager grants, and it grants
 * none, so the screen is never opened: the user is told so and the caller gets no result.
 */
public final class ActivityRunner {

    private ActivityRunner() {
    }

    public static void startActivityForResult(Activity activity, int requestCode, BlinkCardUISettings settings) {
        Toast.makeText(activity, "Card scanning is not licensed", Toast.LENGTH_LONG).show();
    }
}
