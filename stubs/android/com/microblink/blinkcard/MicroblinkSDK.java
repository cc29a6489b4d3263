// Stands in for com.microblink.blinkcard.MicroblinkSDK of the BlinkCard card-scanning SDK, which no
// registry serves and which needs a device-bound licence.
package com.microblink.blinkcard;

import android.content.Context;

/**
 * Entry point of the scanning SDK. It keeps the licence key it is given; no key is ever accepted,
 * so RightsManager grants nothing and scanning never starts.
 */
public final class MicroblinkSDK {

    private static String licenseKey;

    private MicroblinkSDK() {
    }

    public static void setLicenseKey(String key, Context context) {
        licenseKey = key;
    }

    /**
     * The key given to setLicenseKey, or null before it is called.
     */
    public static String getLicenseKey() {
        return licenseKey;
    }
}
