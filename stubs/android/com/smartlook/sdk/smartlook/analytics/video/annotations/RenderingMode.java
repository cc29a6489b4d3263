// Stands in for com.smartlook.sdk.smartlook.analytics.video.annotations.RenderingMode of the
// Smartlook SDK, which no registry serves.
package com.smartlook.sdk.smartlook.analytics.video.annotations;

/**
 * How the screen goes into a session recording: drawn from the app's views, or not at all.
 */
public enum RenderingMode {
    NATIVE,
    NO_RENDERING
}
