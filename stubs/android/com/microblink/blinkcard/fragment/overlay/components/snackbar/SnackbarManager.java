// Stands in for com.microblink.blinkcard.fragment.overlay.components.snackbar.SnackbarManager of
// the BlinkCard SDK, which no registry serves.
package com.microblink.blinkcard.fragment.overlay.components.snackbar;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.util.Consumer;

/**
 * Shows and hides one fixed message in the given switcher.
 */
public class SnackbarManager {

    private final ViewSwitcher switcher;

    public SnackbarManager(ViewSwitcher switcher, String message, Drawable background, Consumer<TextView> styler) {
        this.switcher = switcher;
        TextView text = new TextView(switcher.getContext());
        text.setText(message);
        text.setBackground(background);
        styler.accept(text);
        switcher.removeAllViews();
        switcher.addView(text);
        switcher.setVisibility(View.GONE);
    }

    public void showSnackbar() {
        switcher.setVisibility(View.VISIBLE);
    }

    public void hideSnackbar() {
        switcher.setVisibility(View.GONE);
    }

    public boolean isSnackbarShown() {
        return switcher.getVisibility() == View.VISIBLE;
    }
}
