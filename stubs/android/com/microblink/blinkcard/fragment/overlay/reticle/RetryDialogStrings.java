// Stands in for com.microblink.blinkcard.fragment.overlay.reticle.RetryDialogStrings of the
// BlinkCard SDK, which no registry serves.
package com.microblink.blinkcard.fragment.overlay.reticle;

/**
 * Texts of the dialog that offers another try after a scan timed out.
 */
public class RetryDialogStrings {

    public final String title;
    public final String message;
    public final String retryButton;

    public RetryDialogStrings(String title, String message, String retryButton) {
        this.title = title;
        this.message = message;
        this.retryButton = retryButton;
    }
}
