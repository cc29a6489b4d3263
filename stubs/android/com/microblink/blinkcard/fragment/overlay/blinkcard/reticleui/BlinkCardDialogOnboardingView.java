// Stands in for BlinkCardDialogOnboardingView of the BlinkCard SDK, which no registry serves: the
// onboarding of the reticle overlay (BlinkCardReticleOverlayView, a file of the app in this
// package).
package com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui;

import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.microblink.blinkcard.fragment.overlay.components.onboarding.OnboardingView;

/**
 * A dialog that explains the scan: shown once when the overlay is set up (if onboarding is
 * enabled) and again whenever the help button asks for it.
 */
class BlinkCardDialogOnboardingView implements OnboardingView {

    private final boolean onboardingEnabled;
    private AppCompatActivity activity;
    private BlinkCardReticleOverlayStrings strings;
    private AlertDialog dialog;

    BlinkCardDialogOnboardingView(boolean onboardingEnabled, boolean helpButtonEnabled) {
        this.onboardingEnabled = onboardingEnabled;
    }

    void setupOnboarding(ViewGroup root, AppCompatActivity activity,
                         BlinkCardReticleOverlayResources resources, BlinkCardReticleOverlayStrings strings) {
        this.activity = activity;
        this.strings = strings;
        if (onboardingEnabled) {
            showOnboarding();
        }
    }

    @Override
    public void showOnboarding() {
        if (activity == null || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(strings.onboardingTitle)
                .setMessage(strings.frontSideInstructions + "\n\n" + strings.flipCardInstructions
                        + "\n\n" + strings.backSideInstructions)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A dialog that is open is shown again, so it fits the new orientation.
     */
    void onConfigurationChanged() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            showOnboarding();
        }
    }
}
