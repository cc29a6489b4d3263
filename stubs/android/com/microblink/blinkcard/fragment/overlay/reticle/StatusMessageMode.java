// Stands in for com.microblink.blinkcard.fragment.overlay.reticle.StatusMessageMode of the
// BlinkCard SDK, which no registry serves.
package com.microblink.blinkcard.fragment.overlay.reticle;

/**
 * When a state's instruction text replaces the one on screen: at once, after a short delay, or
 * never (the old text stays).
 */
public enum StatusMessageMode {
    IMMEDIATE,
    DELAYED,
    NONE;

    /**
     * The mode to use right after an error message: a delayed text is shown at once instead, so
     * the error does not linger.
     */
    public StatusMessageMode hurried() {
        return this == DELAYED ? IMMEDIATE : this;
    }
}
