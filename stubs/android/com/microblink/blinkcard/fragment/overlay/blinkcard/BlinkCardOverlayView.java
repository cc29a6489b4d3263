// Stands in for com.microblink.blinkcard.fragment.overlay.blinkcard.BlinkCardOverlayView of the
// BlinkCard SDK, which no registry serves.
package com.microblink.blinkcard.fragment.overlay.blinkcard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardProcessingStatus;
import com.microblink.blinkcard.fragment.overlay.components.TorchController;
import com.microblink.blinkcard.fragment.overlay.components.onboarding.OnboardingView;
import com.microblink.blinkcard.fragment.overlay.reticle.RetryDialogStrings;
import com.microblink.blinkcard.view.recognition.DetectionStatus;
import com.microblink.blinkcard.view.recognition.RecognizerRunnerView;

/**
 * The UI drawn over the camera preview of a card scan, told by the scan screen what happens.
 */
public interface BlinkCardOverlayView {

    OnboardingView getOnboardingView();

    ViewGroup createLayout(Activity activity, RecognizerRunnerView parent);

    /**
     * Returns how long, in ms, the success state should stay on screen.
     */
    long onScanSuccess();

    void onCardDetectionUpdate(DetectionStatus detectionStatus);

    void onFrameProcessingStatus(BlinkCardProcessingStatus processingStatus);

    void onTorchStateChanged(boolean isTorchOn);

    void onConfigurationChanged(int newOrientation);

    void onFirstSideScanStarted();

    void onSecondSideScanStarted();

    void onErrorDialogShown();

    void cleanup();

    RetryDialogStrings getRecognitionTimeoutDialogStrings();

    TorchController createTorchController(RecognizerRunnerView recognizerRunnerView);

    void disableManualEntryButton();

    void enableManualEntryButton(View.OnClickListener listener);
}
