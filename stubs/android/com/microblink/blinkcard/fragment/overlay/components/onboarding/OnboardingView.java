// Stands in for com.microblink.blinkcard.fragment.overlay.components.onboarding.OnboardingView of
// the BlinkCard SDK, which no registry serves.
package com.microblink.blinkcard.fragment.overlay.components.onboarding;

/**
 * Explains to the user how to scan.
 */
public interface OnboardingView {

    void showOnboarding();
}
