// Stands in for BlinkCardReticleUiState of the BlinkCard SDK, which no registry serves: the states
// of the reticle overlay (BlinkCardReticleOverlayView, a file of the app in this package).
package com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui;

import com.microblink.blinkcard.fragment.overlay.reticle.ReticleView;
import com.microblink.blinkcard.fragment.overlay.reticle.StatusMessageMode;

/**
 * Each state says how long it stays on screen at least, what the overlay shows in it and whether
 * it reports a detection error (card badly placed) or a processing error (card unreadable).
 */
public enum BlinkCardReticleUiState {
    SENSING(0, false, true, ReticleView.Type.DEFAULT, StatusMessageMode.DELAYED, CardAnimator.EMPTY, false, false),
    PROCESSING(500, true, false, ReticleView.Type.DEFAULT, StatusMessageMode.IMMEDIATE, CardAnimator.EMPTY, false, false),
    CAMERA_TOO_HIGH(1500, false, true, ReticleView.Type.ERROR, StatusMessageMode.IMMEDIATE, CardAnimator.EMPTY, true, false),
    CAMERA_TOO_CLOSE(1500, false, true, ReticleView.Type.ERROR, StatusMessageMode.IMMEDIATE, CardAnimator.EMPTY, true, false),
    DOCUMENT_TOO_CLOSE_TO_EDGE(1500, false, true, ReticleView.Type.ERROR, StatusMessageMode.IMMEDIATE, CardAnimator.EMPTY, true, false),
    CAMERA_ANGLE_TOO_STEEP(1500, false, true, ReticleView.Type.ERROR, StatusMessageMode.IMMEDIATE, CardAnimator.EMPTY, true, false),
    DOCUMENT_NOT_IN_HAND(1500, false, true, ReticleView.Type.ERROR, StatusMessageMode.IMMEDIATE, CardAnimator.EMPTY, true, false),
    DOCUMENT_NOT_FULLY_VISIBLE(2000, false, true, ReticleView.Type.ERROR, StatusMessageMode.IMMEDIATE, CardAnimator.EMPTY, false, true),
    SCANNING_WRONG_SIDE(2000, false, true, ReticleView.Type.ERROR, StatusMessageMode.IMMEDIATE, CardAnimator.EMPTY, false, true),
    SUCCESS(1000, false, false, ReticleView.Type.SUCCESS, StatusMessageMode.NONE, CardAnimator.EMPTY, false, false),
    FLIP_CARD(2000, false, false, ReticleView.Type.DEFAULT, StatusMessageMode.IMMEDIATE, CardAnimator.FLIP, false, false),
    AFTER_CARD_FLIP(0, false, true, ReticleView.Type.DEFAULT, StatusMessageMode.IMMEDIATE, CardAnimator.EMPTY, false, false),
    ERROR_DIALOG(0, false, false, ReticleView.Type.ERROR, StatusMessageMode.NONE, CardAnimator.EMPTY, false, false);

    public final long minDurationMs;
    public final boolean shouldShowProgress;
    public final boolean shouldShowInnerReticle;
    public final ReticleView.Type reticleType;
    public final StatusMessageMode statusMessageMode;
    final CardAnimator cardAnimator;
    public final boolean isDetectionError;
    public final boolean isProcessingError;

    BlinkCardReticleUiState(long minDurationMs, boolean shouldShowProgress, boolean shouldShowInnerReticle,
                            ReticleView.Type reticleType, StatusMessageMode statusMessageMode,
                            CardAnimator cardAnimator, boolean isDetectionError, boolean isProcessingError) {
        this.minDurationMs = minDurationMs;
        this.shouldShowProgress = shouldShowProgress;
        this.shouldShowInnerReticle = shouldShowInnerReticle;
        this.reticleType = reticleType;
        this.statusMessageMode = statusMessageMode;
        this.cardAnimator = cardAnimator;
        this.isDetectionError = isDetectionError;
        this.isProcessingError = isProcessingError;
    }
}
