// Stands in for the Smartlook session-recording SDK (com.smartlook.sdk.smartlook.Smartlook), which
// no registry serves. It records nothing and sends nothing: it only keeps the session state in
// memory.
package com.smartlook.sdk.smartlook;

import com.smartlook.sdk.smartlook.analytics.identify.UserProperties;
import com.smartlook.sdk.smartlook.analytics.video.annotations.RenderingMode;

/**
 * Session state: the key given to setup, whether a recording is running, who the user is and how
 * the screen would be rendered. Recording can start only after setup.
 */
public final class Smartlook {

    private static String apiKey;
    private static boolean recording;
    private static String userIdentifier;
    private static UserProperties userProperties;
    private static RenderingMode renderingMode = RenderingMode.NATIVE;

    private Smartlook() {
    }

    public static void setup(String key) {
        apiKey = key;
    }

    /**
     * Ignored until setup has been called with a key.
     */
    public static void startRecording() {
        recording = apiKey != null;
    }

    public static void stopRecording() {
        recording = false;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserProperties(UserProperties properties) {
        userProperties = properties;
    }

    /**
     * NO_RENDERING blanks the screen in the recording, e.g. while card fields are shown.
     */
    public static void setRenderingMode(RenderingMode mode) {
        renderingMode = mode;
    }
}
