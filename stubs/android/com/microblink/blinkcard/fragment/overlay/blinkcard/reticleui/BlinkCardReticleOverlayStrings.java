// Stands in for BlinkCardReticleOverlayStrings of the BlinkCard SDK, which no registry serves: the
// texts of the reticle overlay (BlinkCardReticleOverlayView, a file of the app in this package).
package com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui;

import android.content.Context;

/**
 * Every text the overlay and its onboarding dialog show.
 */
public class BlinkCardReticleOverlayStrings {

    public String frontSideInstructions;
    public String backSideInstructions;
    public String flipCardInstructions;
    public String errorMoveCloser;
    public String errorMoveFarther;
    public String errorCardTooCloseToEdge;
    public String errorCameraAngleTooSteep;
    public String errorCardNotFullyVisible;
    public String errorScanningWrongSide;
    public String flashlightWarning;
    public String recognitionTimeoutTitle;
    public String recognitionTimeoutMessage;
    public String retryButton;
    public String manualEntry;
    public String onboardingTitle;

    private BlinkCardReticleOverlayStrings() {
    }

    /**
     * The SDK's English texts; the SDK has no translations here.
     */
    public static BlinkCardReticleOverlayStrings createDefault(Context context) {
        BlinkCardReticleOverlayStrings strings = new BlinkCardReticleOverlayStrings();
        strings.frontSideInstructions = "Place the front of your card in the frame";
        strings.backSideInstructions = "Place the back of your card in the frame";
        strings.flipCardInstructions = "Flip the card over";
        strings.errorMoveCloser = "Move closer";
        strings.errorMoveFarther = "Move farther";
        strings.errorCardTooCloseToEdge = "Move the card away from the edge";
        strings.errorCameraAngleTooSteep = "Keep the card parallel to the phone";
        strings.errorCardNotFullyVisible = "Keep the whole card in the frame";
        strings.errorScanningWrongSide = "Flip the card to the other side";
        strings.flashlightWarning = "The flashlight can cause glare on the card";
        strings.recognitionTimeoutTitle = "Card not read";
        strings.recognitionTimeoutMessage = "The card could not be read in time. Try again?";
        strings.retryButton = "Retry";
        strings.manualEntry = "Enter manually";
        strings.onboardingTitle = "Scan your card";
        return strings;
    }
}
