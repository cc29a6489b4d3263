package com.dradavex.activities.base;

/**
 * BaseActivity calls this on every layout pass, so the same value may repeat.
 */
public interface OnKeyboardStateChangeListener {

    /**
     * Triggered to signal that the on screen keyboard has been opened, or closed
     * @param isOpened true if the keyboard has been opened, false otherwise
     */
    void onKeyboardStateChange(boolean isOpened);

}
