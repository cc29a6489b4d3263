// Stands in for CardAnimator of the BlinkCard SDK, which no registry serves: the card picture
// animation of the reticle overlay (BlinkCardReticleOverlayView, a file of the app in this package).
package com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui;

import android.view.View;
import android.widget.ImageView;

/**
 * EMPTY hides the card picture; FLIP shows a card turning over, asking the user to flip theirs.
 */
class CardAnimator {

    static final CardAnimator EMPTY = new CardAnimator(false);
    static final CardAnimator FLIP = new CardAnimator(true);

    private static final long FLIP_MS = 1000;

    private final boolean flips;
    private ImageView view;

    private CardAnimator(boolean flips) {
        this.flips = flips;
    }

    void start(ImageView view, BlinkCardReticleOverlayResources resources) {
        this.view = view;
        if (!flips) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setImageDrawable(resources.cardDrawable);
        view.setRotationY(0);
        view.setVisibility(View.VISIBLE);
        view.animate().rotationY(180).setDuration(FLIP_MS);
    }

    void cancel() {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setRotationY(0);
        view.setVisibility(View.GONE);
        view = null;
    }
}
