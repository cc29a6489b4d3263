// Stands in for com.microblink.blinkcard.library.R, the resource ids of the BlinkCard SDK's AAR,
// which no registry serves. With no AAR there are no such resources: every id is 0, so the
// reticle overlay's layout (Layouts.reticleOverlay) cannot be inflated. Nothing opens the scan
// screen that would build it, since the licence refuses (see ActivityRunner).
package com.microblink.blinkcard.library;

public final class R {

    public static final class id {
        public static final int topBarFull = 0;
        public static final int snackbarViewSwitcher = 0;
        public static final int defaultTorchButton = 0;
        public static final int instructionsView = 0;
        public static final int defaultBackButton = 0;
        public static final int blinkcardHelpButton = 0;
        public static final int onboardingTooltip = 0;
        public static final int poweredByMicroblinkView = 0;
        public static final int reticleView = 0;
        public static final int progressView = 0;
        public static final int cardAnimationView = 0;
        public static final int innerReticleView = 0;
        public static final int manual_entry = 0;
    }

    public static final class dimen {
        public static final int mb_reticle_overlay_onboarding_tooltip_margin_end = 0;
        public static final int mb_margin_bottom_manual_entry_btn = 0;
    }
}
