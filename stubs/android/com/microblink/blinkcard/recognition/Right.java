// Stands in for com.microblink.blinkcard.recognition.Right of the BlinkCard SDK, which no registry
// serves.
package com.microblink.blinkcard.recognition;

/**
 * Features a licence can grant.
 */
public enum Right {
    ALLOW_REMOVE_PRODUCTION_OVERLAY
}
