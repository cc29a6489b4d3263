// Stands in for com.microblink.blinkcard.view.recognition.RecognizerRunnerView of the BlinkCard
// SDK, which no registry serves.
package com.microblink.blinkcard.view.recognition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The camera preview that recognizers run on, with overlays stacked above it. There is no camera
 * here, so the preview stays empty.
 */
public class RecognizerRunnerView extends FrameLayout {

    public RecognizerRunnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stacks the view above the preview. Overlays here do not turn with the device, so rotatable
     * has no effect.
     */
    public void addChildView(View view, boolean rotatable) {
        addView(view);
    }
}
