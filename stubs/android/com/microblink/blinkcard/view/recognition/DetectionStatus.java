// Stands in for com.microblink.blinkcard.view.recognition.DetectionStatus of the BlinkCard SDK,
// which no registry serves.
package com.microblink.blinkcard.view.recognition;

/**
 * How well the card is placed in the camera picture.
 */
public enum DetectionStatus {
    SUCCESS,
    FALLBACK_SUCCESS,
    CAMERA_TOO_FAR,
    CAMERA_TOO_CLOSE,
    DOCUMENT_PARTIALLY_VISIBLE,
    DOCUMENT_TOO_CLOSE_TO_CAMERA_EDGE,
    CAMERA_ANGLE_TOO_STEEP
}
