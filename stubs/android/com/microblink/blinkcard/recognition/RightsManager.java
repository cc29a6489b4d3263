// Stands in for com.microblink.blinkcard.recognition.RightsManager of the BlinkCard SDK, which no
// registry serves. The licence check stays in force: it always refuses.
package com.microblink.blinkcard.recognition;

import com.microblink.blinkcard.MicroblinkSDK;

/**
 * Answers which licensed features may be used. No licence key is valid here, so no Right is
 * ever granted, whatever key was set.
 */
public final class RightsManager {

    private RightsManager() {
    }

    /**
     * True once a licence key has been given to MicroblinkSDK and looked at.
     */
    public static boolean isInitialized() {
        return MicroblinkSDK.getLicenseKey() != null;
    }

    /**
     * Always false: the licence grants no right.
     */
    public static boolean isAllowed(Right right) {
        return false;
    }
}
