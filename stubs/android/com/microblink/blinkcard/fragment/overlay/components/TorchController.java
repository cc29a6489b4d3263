// Stands in for com.microblink.blinkcard.fragment.overlay.components.TorchController of the
// BlinkCard SDK, which no registry serves.
package com.microblink.blinkcard.fragment.overlay.components;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.microblink.blinkcard.view.recognition.RecognizerRunnerView;

/**
 * Switches the torch with a button whose icon shows the state. There is no camera here, so only
 * the state and the icon change.
 */
public class TorchController {

    private boolean torchOn;

    /**
     * A null button leaves the torch off with no control.
     */
    public void setup(ImageView torchButton, RecognizerRunnerView recognizerRunnerView,
                      Drawable torchOnDrawable, Drawable torchOffDrawable) {
        if (torchButton == null) {
            return;
        }
        torchButton.setImageDrawable(torchOffDrawable);
        torchButton.setOnClickListener(view -> {
            torchOn = !torchOn;
            torchButton.setImageDrawable(torchOn ? torchOnDrawable : torchOffDrawable);
        });
    }
}
