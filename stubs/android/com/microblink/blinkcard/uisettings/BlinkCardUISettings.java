// Stands in for com.microblink.blinkcard.uisettings.BlinkCardUISettings of the BlinkCard SDK,
// which no registry serves.
package com.microblink.blinkcard.uisettings;

import com.microblink.blinkcard.entities.recognizers.RecognizerBundle;

/**
 * What the card scan screen runs: the bundle whose recognizers it fills.
 */
public class BlinkCardUISettings {

    final RecognizerBundle recognizerBundle;

    public BlinkCardUISettings(RecognizerBundle recognizerBundle) {
        this.recognizerBundle = recognizerBundle;
    }
}
