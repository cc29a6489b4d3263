// Stands in for com.microblink.blinkcard.resources.Layouts of the BlinkCard SDK, which no registry
// serves.
package com.microblink.blinkcard.resources;

/**
 * Layout ids of the SDK's screens. The SDK's layouts are not here, so the id is 0 (see
 * com.microblink.blinkcard.library.R).
 */
public final class Layouts {

    public static final int reticleOverlay = 0;

    private Layouts() {
    }
}
