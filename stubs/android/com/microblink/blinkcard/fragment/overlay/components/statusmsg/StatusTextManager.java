// Stands in for com.microblink.blinkcard.fragment.overlay.components.statusmsg.StatusTextManager of
// the BlinkCard SDK, which no registry serves.
package com.microblink.blinkcard.fragment.overlay.components.statusmsg;

import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.util.Consumer;

/**
 * Shows the scan instructions in a TextSwitcher, at once or after a short delay. An empty text
 * hides the switcher.
 */
public class StatusTextManager {

    private static final long DELAY_MS = 500;

    private final TextSwitcher switcher;
    private boolean shouldAnimate = true;
    private Runnable pending;

    public StatusTextManager(TextSwitcher switcher, Consumer<TextView> styler) {
        this.switcher = switcher;
        if (switcher.getChildCount() == 0) {
            switcher.setFactory(() -> {
                TextView view = new TextView(switcher.getContext());
                styler.accept(view);
                return view;
            });
        } else {
            for (int i = 0; i < switcher.getChildCount(); i++) {
                styler.accept((TextView) switcher.getChildAt(i));
            }
        }
    }

    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
    }

    public void updateStatusImmediately(String status) {
        switcher.removeCallbacks(pending);
        show(status);
    }

    /**
     * Replaces any update still waiting, so only the latest text is shown.
     */
    public void updateStatus(String status) {
        switcher.removeCallbacks(pending);
        pending = () -> show(status);
        switcher.postDelayed(pending, DELAY_MS);
    }

    private void show(String status) {
        if (status == null || status.isEmpty()) {
            switcher.setVisibility(View.INVISIBLE);
            return;
        }
        if (shouldAnimate) {
            switcher.setText(status);
        } else {
            switcher.setCurrentText(status);
        }
        switcher.setVisibility(View.VISIBLE);
    }
}
