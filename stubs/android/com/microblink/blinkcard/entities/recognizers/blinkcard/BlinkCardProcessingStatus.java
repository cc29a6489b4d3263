// Stands in for com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardProcessingStatus
// of the BlinkCard SDK, which no registry serves.
package com.microblink.blinkcard.entities.recognizers.blinkcard;

/**
 * Why processing a camera frame failed.
 */
public enum BlinkCardProcessingStatus {
    FieldIdentificationFailed,
    ScanningWrongSide
}
