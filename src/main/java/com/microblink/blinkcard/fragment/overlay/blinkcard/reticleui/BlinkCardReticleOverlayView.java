/*
 * Drives a card-scanning camera overlay built around a reticle. It inflates the layout and wires
 * the buttons, window insets, snackbar and onboarding, then turns detection and processing
 * callbacks into BlinkCardReticleUiState values, each paired with an instruction string.
 * changeStateIfRequired filters transitions using minimum display durations and priority rules.
 * changeState records the time and posts applyUiState to a main-thread handler, which updates the
 * progress ring, inner reticle, reticle type, status text and card animation. Two-sided scanning
 * is sequenced with delayed posts on the same handler, which cleanup cancels. createLayout must
 * run before the callbacks, because it sets the views, resources and strings that most later
 * methods read.
 */
package com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui;

import static com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui.BlinkCardReticleUiState.AFTER_CARD_FLIP;
import static com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui.BlinkCardReticleUiState.CAMERA_ANGLE_TOO_STEEP;
import static com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui.BlinkCardReticleUiState.CAMERA_TOO_CLOSE;
import static com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui.BlinkCardReticleUiState.CAMERA_TOO_HIGH;
import static com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui.BlinkCardReticleUiState.DOCUMENT_NOT_FULLY_VISIBLE;
import static com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui.BlinkCardReticleUiState.DOCUMENT_TOO_CLOSE_TO_EDGE;
import static com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui.BlinkCardReticleUiState.ERROR_DIALOG;
import static com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui.BlinkCardReticleUiState.FLIP_CARD;
import static com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui.BlinkCardReticleUiState.PROCESSING;
import static com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui.BlinkCardReticleUiState.SENSING;
import static com.microblink.blinkcard.fragment.overlay.blinkcard.reticleui.BlinkCardReticleUiState.SUCCESS;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardProcessingStatus;
import com.microblink.blinkcard.fragment.overlay.blinkcard.BlinkCardOverlayView;
import com.microblink.blinkcard.fragment.overlay.components.TorchController;
import com.microblink.blinkcard.fragment.overlay.components.onboarding.OnboardingView;
import com.microblink.blinkcard.fragment.overlay.components.snackbar.SnackbarManager;
import com.microblink.blinkcard.fragment.overlay.components.statusmsg.StatusTextManager;
import com.microblink.blinkcard.fragment.overlay.reticle.InnerReticleView;
import com.microblink.blinkcard.fragment.overlay.reticle.ProgressView;
import com.microblink.blinkcard.fragment.overlay.reticle.ReticleView;
import com.microblink.blinkcard.fragment.overlay.reticle.RetryDialogStrings;
import com.microblink.blinkcard.fragment.overlay.reticle.StatusMessageMode;
import com.microblink.blinkcard.library.R;
import com.microblink.blinkcard.recognition.Right;
import com.microblink.blinkcard.recognition.RightsManager;
import com.microblink.blinkcard.resources.Layouts;
import com.microblink.blinkcard.view.recognition.DetectionStatus;
import com.microblink.blinkcard.view.recognition.RecognizerRunnerView;

/**
 * The scanning host drives this overlay through the overridden BlinkCardOverlayView callbacks. The
 * protected uiState and strings fields are also open to subclasses.
 */
public class BlinkCardReticleOverlayView implements BlinkCardOverlayView {

    /**
     * Passed as the additive argument of TextView.setLineSpacing, with a multiplier of 1, for
     * every snackbar text view.
     */
    private static final float SNACKBAR_LINE_SPACING_SP = 4.0f;

    /**
     * Bound to the main looper, so callbacks arriving on other threads can still call changeState
     * while every view update runs on the UI thread. cleanup drops everything still queued here.
     */
    private final Handler handler = new Handler( Looper.getMainLooper() );


    /**
     * torchButton is nulled when torch and back are disabled, so createTorchController then hands
     * null to TorchController.setup.
     */
    private ImageView cardAnimationView, torchButton;
    /**
     * Non-null only when the constructor got onboarding UX or the help button enabled. Every use
     * is therefore null-checked.
     */
    @Nullable
    private final BlinkCardDialogOnboardingView onboardingView;
    private ReticleView reticleView;
    private ProgressView progressView;
    private InnerReticleView innerReticleView;
    private TextView manualEntryButton;

    /**
     * Updated at once on the calling thread by changeState. The views catch up only when the
     * posted applyUiState runs, so transition decisions see the requested state and not what is on
     * screen.
     */
    protected BlinkCardReticleUiState uiState = SENSING;

    /**
     * Tells when we entered into the given state
     */
    private long lastStateChangeMillis = 0;

    /**
     * Stored by createLayout and later read for the manual entry button's offset dimension.
     */
    private Activity activity;

    // whether the back side of the card is being scanned
    private boolean isBackSide = false;

    // used only to cancel animations
    private CardAnimator cardAnimator = CardAnimator.EMPTY;

    private StatusTextManager statusTextManager;
    private SnackbarManager snackbarManager;

    /**
     * Remembered so the runnable posted in createLayout can attach the listener and replay the
     * slide-in once the overlay is attached.
     */
    private boolean manualEntryEnabled = false;
    private View.OnClickListener manualEntryListener = null;

    /**
     * May be null from the constructor, in which case createLayout fills it with defaults before
     * any setup helper reads it.
     */
    protected BlinkCardReticleOverlayStrings strings;

    private BlinkCardReticleOverlayResources resources;
    /**
     * Used only in createLayout to resolve the overlay's drawables, colours and text appearances.
     */
    private final int themeResId;

    /**
     * One flag controls both the torch button and the back button.
     */
    private final boolean torchAndBackEnabled;
    private final boolean flashlightSnackbarEnabled;

    private final boolean onboardingEnabled;

    private final boolean helpButtonEnabled;

    /**
     * Stores the feature flags. The onboarding view is built only when onboarding UX or the help
     * button is requested.
     */
    public BlinkCardReticleOverlayView(
            boolean torchAndBackEnabled,
            boolean flashlightSnackbarEnabled,
            boolean onboardingUXEnabled,
            boolean helpButtonEnabled,
            BlinkCardReticleOverlayStrings strings,
            final int themeResId) {
        this.torchAndBackEnabled = torchAndBackEnabled;
        this.flashlightSnackbarEnabled = flashlightSnackbarEnabled;
        this.onboardingEnabled = onboardingUXEnabled;
        this.helpButtonEnabled = helpButtonEnabled;
        this.strings = strings;
        this.themeResId = themeResId;
        if (onboardingUXEnabled || helpButtonEnabled) {
            onboardingView = new BlinkCardDialogOnboardingView(onboardingUXEnabled, helpButtonEnabled);
        } else {
            onboardingView = null;
        }
    }

    /**
     * Gives the top bar the top, left and right system-bar and cutout insets as margins, leaving
     * its bottom margin untouched. It does nothing if the layout has no top bar.
     */
    private static void applyTopBarInsets(@NonNull final ViewGroup rootView) {
        final View topBarView = rootView.findViewById(R.id.topBarFull);
        if (topBarView == null) {
            return;
        }

        final OnApplyWindowInsetsListener insetsListener = (v, insets) -> {
            // get all the safe insets
            Insets safeInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.systemBars());
            // add all the safe insets as margins
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // The margins are replaced, not added to, so repeated inset dispatches, such as after
            // rotation, do not pile up. Returning CONSUMED stops the insets from reaching the
            // bar's children.
            lp.topMargin = safeInsets.top;
            lp.leftMargin = safeInsets.left;
            lp.rightMargin = safeInsets.right;
            v.setLayoutParams(lp);
            // now all the insets have been applied
            return WindowInsetsCompat.CONSUMED;
        };

        ViewCompat.setOnApplyWindowInsetsListener(rootView.findViewById(R.id.topBarFull), insetsListener);
    }

    /**
     * Relies on resources and strings already being set, which createLayout does before calling
     * this.
     */
    private void setupSnackbar(@NonNull final ViewGroup viewUnderCameraOverlay) {
        ViewSwitcher snackbarViewSwitcher = viewUnderCameraOverlay.findViewById(R.id.snackbarViewSwitcher);
        snackbarManager = new SnackbarManager(
                snackbarViewSwitcher,
                strings.flashlightWarning,
                resources.snackbarBackground,
                view -> {
                    // Runs for each text view the snackbar switcher uses, so both views of the
                    // switcher share spacing and appearance.
                    view.setLineSpacing(SNACKBAR_LINE_SPACING_SP, 1f);
                    view.setTextAppearance(view.getContext(), resources.snackbarTextAppearance);
                }
        );
    }


    /**
     * When disabled, the button is hidden and the field is cleared, so the torch controller is
     * later set up without a button.
     */
    private void setupTorchButton(@NonNull final ViewGroup viewUnderCameraOverlay) {
        torchButton = viewUnderCameraOverlay.findViewById(R.id.defaultTorchButton);
        if (!torchAndBackEnabled) {
            torchButton.setVisibility(View.GONE);
            torchButton = null;
        } else {
            torchButton.setVisibility(View.VISIBLE);
        }
    }

    private static final float INSTRUCTIONS_LINE_SPACING_EXTRA = 4.0f;

    /**
     * Text changes are not animated; updateStatus and updateStatusImmediately in applyUiState
     * decide only when the new text shows.
     */
    private void setupInstructions(@NonNull final ViewGroup viewUnderCameraOverlay) {
        final TextSwitcher instructionsTextSwitcher = viewUnderCameraOverlay.findViewById(R.id.instructionsView);
        instructionsTextSwitcher.setBackground(resources.instructionsBackground);
        statusTextManager = new StatusTextManager(
                instructionsTextSwitcher,
                view -> {
                    view.setLineSpacing(INSTRUCTIONS_LINE_SPACING_EXTRA, 1f);
                    view.setTextAppearance(view.getContext(), resources.instructionsTextAppearance);
                }
        );
        statusTextManager.setShouldAnimate(false);
    }

    /**
     * Hidden and left without a listener when torch and back are disabled. Otherwise it forwards
     * to the activity's own back handling.
     */
    private void setupBackButton(@NonNull final ViewGroup viewUnderCameraOverlay, @NonNull final Activity activity) {
        final ImageView backBtn = viewUnderCameraOverlay.findViewById(R.id.defaultBackButton);
        if (!torchAndBackEnabled) {
            backBtn.setVisibility(View.GONE);
            return;
        }

        backBtn.setImageDrawable(resources.backButtonDrawable);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(view -> activity.onBackPressed());
    }

    /**
     * Set up only with the flag on and an onboarding view present. The button takes the bottom,
     * left and right insets, the complement of the top bar's, so both clear system bars and
     * cutouts.
     */
    private void setupHelpButton(@NonNull final ViewGroup viewUnderCameraOverlay) {
        if (helpButtonEnabled && onboardingView != null) {

            final ImageButton btn = viewUnderCameraOverlay.findViewById(R.id.blinkcardHelpButton);

            // set the icon
            btn.setImageDrawable(resources.helpButtonDrawable);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(view -> onboardingView.showOnboarding());

            // apply the window insets to the help button
            final OnApplyWindowInsetsListener helpBtnInsetsListener = (v, insets) -> {
                // get all the safe insets
                Insets safeInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                // add all the safe insets as margins
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.bottomMargin = safeInsets.bottom;
                lp.rightMargin = safeInsets.right;
                lp.leftMargin = safeInsets.left;
                v.setLayoutParams(lp);
                // now all the insets have been applied
                return WindowInsetsCompat.CONSUMED;
            };
            ViewCompat.setOnApplyWindowInsetsListener(btn, helpBtnInsetsListener);

            // The tooltip is optional in the layout. When present, its side margins are the inset
            // plus a fixed dimension.
            if (viewUnderCameraOverlay.findViewById(R.id.onboardingTooltip) != null) {
                OnApplyWindowInsetsListener tooltipInsetsListener = (view, insets) -> {
                    Insets safeInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    // For example, a right inset of 48 px and a dimension of 16 px give a right
                    // margin of 64 px.
                    lp.rightMargin = safeInsets.right + (int) viewUnderCameraOverlay.getContext().getResources().getDimension(R.dimen.mb_reticle_overlay_onboarding_tooltip_margin_end);
                    lp.leftMargin = safeInsets.left + (int) viewUnderCameraOverlay.getContext().getResources().getDimension(R.dimen.mb_reticle_overlay_onboarding_tooltip_margin_end);
                    view.setLayoutParams(lp);
                    return WindowInsetsCompat.CONSUMED;
                };
                ViewCompat.setOnApplyWindowInsetsListener(viewUnderCameraOverlay.findViewById(R.id.onboardingTooltip), tooltipInsetsListener);
            }
        }
    }

    /**
     * Shown whenever the rights manager is not initialised or does not grant the right. Otherwise
     * the view keeps whatever visibility the layout gives it.
     */
    private static void setupPoweredByView(@NonNull final ViewGroup viewUnderCameraOverlay) {
        final ImageView poweredByView = viewUnderCameraOverlay.findViewById(R.id.poweredByMicroblinkView);
        if (!RightsManager.isInitialized() || !RightsManager.isAllowed(Right.ALLOW_REMOVE_PRODUCTION_OVERLAY)) {
            poweredByView.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public OnboardingView getOnboardingView() {
        return onboardingView;
    }

    /**
     * Order matters here: strings and resources come first because every setup helper reads them,
     * and the tree is added to the parent only at the end.
     */
    @Override
    public ViewGroup createLayout(final Activity activity, RecognizerRunnerView parent) {
        this.activity = activity;
        // set strings
        if (this.strings == null) {
            this.strings = BlinkCardReticleOverlayStrings.createDefault(activity);
        }

        resources = new BlinkCardReticleOverlayResources(activity, themeResId);

        // Inflated against the parent for layout params but not attached; parent.addChildView
        // attaches it below.
        ViewGroup viewUnderCameraOverlay = (ViewGroup) activity.getLayoutInflater().inflate(Layouts.reticleOverlay, parent, false);

        // Initialize reticle view
        reticleView = viewUnderCameraOverlay.findViewById(R.id.reticleView);
        reticleView.setDrawables(resources.reticleDefaultDrawable, resources.reticleSuccessDrawable, resources.reticleErrorDrawable);

        // Initialize progress ring
        progressView = viewUnderCameraOverlay.findViewById(R.id.progressView);
        progressView.setup(resources.reticleColor);

        // card animation view
        cardAnimationView = viewUnderCameraOverlay.findViewById(R.id.cardAnimationView);

        // inner reticle view
        innerReticleView = viewUnderCameraOverlay.findViewById(R.id.innerReticleView);
        innerReticleView.setup(resources.reticleColor);

        setupPoweredByView(viewUnderCameraOverlay);
        setupInstructions(viewUnderCameraOverlay);
        setupBackButton(viewUnderCameraOverlay, activity);
        setupTorchButton(viewUnderCameraOverlay);
        setupHelpButton(viewUnderCameraOverlay);
        setupSnackbar(viewUnderCameraOverlay);

        applyTopBarInsets(viewUnderCameraOverlay);

        if (helpButtonEnabled || onboardingEnabled) {
            if (onboardingView != null) {
                // The cast means onboarding requires the hosting activity to be an
                // AppCompatActivity.
                onboardingView.setupOnboarding(viewUnderCameraOverlay, (AppCompatActivity) activity, resources, strings);
            }
        }


        manualEntryButton = viewUnderCameraOverlay.findViewById(R.id.manual_entry);
        manualEntryButton.setText(strings.manualEntry);
        // Deferred to the main looper, so an enableManualEntryButton call made before this runs is
        // honoured with its listener and animation.
        handler.post(() -> {
            if (manualEntryEnabled) {
                manualEntryButton.setOnClickListener(manualEntryListener);
                animateAndShowManualEntryButton();
            }
        });

        parent.addChildView(viewUnderCameraOverlay, false);

        return viewUnderCameraOverlay;
    }

    /**
     * Starts the button lower by a dimension offset and animates translationY back to 0 over 500
     * ms. The overshoot interpolator makes it slide up slightly past its place and settle.
     */
    public void animateAndShowManualEntryButton() {
        int btnOffset = (int) activity.getResources().getDimension(R.dimen.mb_margin_bottom_manual_entry_btn);
        manualEntryButton.setTranslationY(btnOffset);
        manualEntryButton
                .animate()
                .setInterpolator(new OvershootInterpolator())
                .translationY(0)
                .setDuration(500);

        // The animation starts on the next frame, so making the button visible after setting it up
        // still shows the whole slide.
        manualEntryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Applies any state without filtering. The previous state is captured here so applyUiState can
     * pick the hurried message mode when leaving a detection error.
     */
    public void changeState(BlinkCardReticleUiState state, String status) {
        lastStateChangeMillis = System.currentTimeMillis();
        final BlinkCardReticleUiState previousUiState = uiState;
        uiState = state;
        handler.post(() -> applyUiState(previousUiState, state, status));
    }

    /**
     * Filters per-frame requests. For example, if the current state has a minDurationMs of 1000
     * and was entered 400 ms ago, a plain request is dropped, while at 1000 ms or later it is
     * applied.
     */
    public void changeStateIfRequired(BlinkCardReticleUiState newState, String processingStatusText) {
        BlinkCardReticleUiState prevUiState = uiState;
        // Re-requesting the current state restarts its minimum-duration window from now.
        if (uiState == newState) {
            // just reset the timer, nothing else to do
            lastStateChangeMillis = System.currentTimeMillis();
            return;
        }
        // ERROR_DIALOG bypasses every other rule, including a held SUCCESS.
        if (newState == BlinkCardReticleUiState.ERROR_DIALOG) {
            // error dialog must be shown immediately
            changeState(newState, processingStatusText);
            return;
        }

        // Once SUCCESS is set, only ERROR_DIALOG or direct changeState calls leave it.
        if (uiState == SUCCESS) {
            // keep the success state
            return;
        }

        // A request for SUCCESS skips the duration check and always applies.
        if (newState != SUCCESS) {
            // Detection error to PROCESSING is immediate unless the current state is
            // DOCUMENT_NOT_IN_HAND.
            if (uiState.isDetectionError
                    && prevUiState != BlinkCardReticleUiState.DOCUMENT_NOT_IN_HAND
                    && newState == PROCESSING) {
                // switching from a detection error to processing is allowed immediately
                changeState(newState, processingStatusText);
                return;
            } else if (prevUiState == PROCESSING) {
                if (newState == BlinkCardReticleUiState.DOCUMENT_NOT_IN_HAND) {
                    // we always want to allow switching to this state
                    changeState(newState, processingStatusText);
                    return;
                } else if (newState.isProcessingError) {
                    // we always want to allow error messages while processing
                    changeState(newState, processingStatusText);
                    return;
                }
            }
            // Everything else must wait out the current state's minimum duration.
            if (System.currentTimeMillis() - lastStateChangeMillis < uiState.minDurationMs) {
                // prevent displaying sensing state immediately after we have just displayed an error message
                // to avoid flickering the instructions text view
                return;
            }
        }

        changeState(newState, processingStatusText);
    }

    @Override
    public long onScanSuccess() {
        if (uiState == SUCCESS) {
            // just in case scan success has already been set
            return 0L;
        }
        // do not allow displaying any other state while success
        changeState(SUCCESS, "");
        // uiState was just set to SUCCESS, so this is SUCCESS's own minimum duration.
        return uiState.minDurationMs;
    }

    @Override
    public void onCardDetectionUpdate(@NonNull final DetectionStatus detectionStatus) {
        // Unlisted statuses fall to SENSING with the current side's instructions.
        BlinkCardReticleUiState state = SENSING;
        String text = isBackSide ? strings.backSideInstructions : strings.frontSideInstructions;

        Pair<BlinkCardReticleUiState, String> nextState = null;
        switch (detectionStatus) {
            case SUCCESS:
            case FALLBACK_SUCCESS:
                // only in these cases we can start processing!
                state = PROCESSING;
                break;
            case CAMERA_TOO_FAR:
                state = CAMERA_TOO_HIGH;
                text = strings.errorMoveCloser;
                break;
            case CAMERA_TOO_CLOSE:
            // A partially visible document is treated like a camera that is too close, with the
            // same state and message.
            case DOCUMENT_PARTIALLY_VISIBLE:
                state = CAMERA_TOO_CLOSE;
                text = strings.errorMoveFarther;
                break;
            case DOCUMENT_TOO_CLOSE_TO_CAMERA_EDGE:
                state = DOCUMENT_TOO_CLOSE_TO_EDGE;
                text = strings.errorCardTooCloseToEdge;
                break;
            case CAMERA_ANGLE_TOO_STEEP:
                state = CAMERA_ANGLE_TOO_STEEP;
                text = strings.errorCameraAngleTooSteep;
                break;
            default:
                // no change
                break;
        }
        nextState = new Pair<>(state, text);
        // Routed through the filter because detection updates arrive every frame.
        changeStateIfRequired(nextState.first, nextState.second);
    }

    @Override
    public void onFrameProcessingStatus(@NonNull final BlinkCardProcessingStatus processingStatus) {
        if (processingStatus == BlinkCardProcessingStatus.FieldIdentificationFailed) {
            changeState(DOCUMENT_NOT_FULLY_VISIBLE, strings.errorCardNotFullyVisible);
        } else if (processingStatus == BlinkCardProcessingStatus.ScanningWrongSide) {
            changeState(BlinkCardReticleUiState.SCANNING_WRONG_SIDE, strings.errorScanningWrongSide);
        }
    }


    @Override
    public void onTorchStateChanged(final boolean isTorchOn) {
        // snackbarManager is created in createLayout, so this needs the layout to exist when the
        // flag is on.
        if (flashlightSnackbarEnabled) {
            if (isTorchOn) {
                snackbarManager.showSnackbar();
            } else {
                snackbarManager.hideSnackbar();
            }
        }
    }

    @Override
    public void onConfigurationChanged(final int newOrientation) {
        // The orientation value is not used. Each view recomputes from its own configuration.
        innerReticleView.onConfigurationChanged();
        progressView.onConfigurationChanged();
        if (onboardingView != null) {
            onboardingView.onConfigurationChanged();
        }
    }


    @Override
    public void onFirstSideScanStarted() {
        // Forces SENSING even out of SUCCESS, because changeState does not filter.
        isBackSide = false;
        changeState(SENSING, strings.frontSideInstructions);
    }

    @Override
    public void onSecondSideScanStarted() {
        isBackSide = true;
        if (uiState == BlinkCardReticleUiState.FLIP_CARD) {
            return;
        }
        changeState(SUCCESS, "");

        scheduleStateChange(FLIP_CARD, strings.flipCardInstructions, SUCCESS.minDurationMs);

        scheduleStateChange(
                AFTER_CARD_FLIP,
                "",
                SUCCESS.minDurationMs + FLIP_CARD.minDurationMs
        );

        // The extra gap before the back-side instructions replace the empty AFTER_CARD_FLIP text.
        long delayForManualEntry = 350;

        scheduleStateChange(
                AFTER_CARD_FLIP,
                strings.backSideInstructions,
                SUCCESS.minDurationMs + FLIP_CARD.minDurationMs + delayForManualEntry
        );
    }

    @Override
    public void onErrorDialogShown() {
        // Skips reposting when the dialog state is already requested.
        if (uiState != ERROR_DIALOG) {
            changeState(ERROR_DIALOG, "");
        }
    }

    @Override
    public void cleanup() {
        // Clearing the handler drops scheduled flip steps, pending applyUiState calls and the
        // manual entry runnable. A later changeState would still post new work.
        reticleView.clearAnimation();
        // disable animations
        innerReticleView.setAnimationEnabled(false);
        progressView.setAnimationEnabled(false);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public RetryDialogStrings getRecognitionTimeoutDialogStrings() {
        return new RetryDialogStrings(strings.recognitionTimeoutTitle, strings.recognitionTimeoutMessage, strings.retryButton);
    }

    //
    // helpers
    //

    @Override
    public TorchController createTorchController(RecognizerRunnerView recognizerRunnerView) {
        // Needs resources, so it must follow createLayout. torchButton may be null when the torch
        // is disabled.
        TorchController torchController = new TorchController();
        torchController.setup(
                torchButton,
                recognizerRunnerView,
                resources.torchOnDrawable,
                resources.torchOffDrawable
        );
        return torchController;
    }

    /**
     * Delayed steps go through changeState and not the filter, so they apply even while SUCCESS
     * holds. The delay counts from the moment of scheduling, not from the previous step.
     */
    private void scheduleStateChange(
            final BlinkCardReticleUiState state,
            final String instructions,
            long delay) {
        handler.postDelayed(() -> changeState(state, instructions), delay);
    }

    /**
     * Applies the current UI state to the views; runs on the main thread.
     */
    private void applyUiState(BlinkCardReticleUiState previous, BlinkCardReticleUiState next, String statusText) {
        // Stops the animation the previous state started before the next one takes over the same
        // view.
        cardAnimator.cancel();
        if (next.shouldShowProgress) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
        if (next.shouldShowInnerReticle) {
            innerReticleView.setVisibility(View.VISIBLE);
        } else {
            innerReticleView.setVisibility(View.GONE);
        }
        reticleView.setType(next.reticleType);
        // After a detection error, the hurried variant of the next state's mode decides whether
        // the text changes at once or after a delay. Other modes leave the text as it is.
        if (previous.isDetectionError) {
            if (next.statusMessageMode.hurried() == StatusMessageMode.IMMEDIATE) {
                statusTextManager.updateStatusImmediately(statusText);
            } else if (next.statusMessageMode.hurried() == StatusMessageMode.DELAYED) {
                statusTextManager.updateStatus(statusText);
            }
        } else {
            if (next.statusMessageMode == StatusMessageMode.IMMEDIATE) {
                statusTextManager.updateStatusImmediately(statusText);
            } else if (next.statusMessageMode == StatusMessageMode.DELAYED) {
                statusTextManager.updateStatus(statusText);
            }
        }
        // Kept only so the next applyUiState can cancel it.
        cardAnimator = next.cardAnimator;
        cardAnimator.start(cardAnimationView, resources);

        // Inner reticle and progress animations follow their visibility, so hidden views do not
        // keep animating.
        innerReticleView.setAnimationEnabled(next.shouldShowInnerReticle);

        if (next.shouldShowProgress) {
            progressView.setAnimationEnabled(true);
        } else {
            progressView.setAnimationEnabled(false);
        }
    }

    @Override
    public void disableManualEntryButton() {
        manualEntryButton.setVisibility(View.GONE);
        manualEntryEnabled = false;
    }

    @Override
    public void enableManualEntryButton(@NonNull View.OnClickListener listener) {
        // Already visible: the animation is not restarted and the listener is not replaced.
        if (manualEntryButton.getVisibility() == View.VISIBLE) {
            return;
        }
        manualEntryEnabled = true;
        animateAndShowManualEntryButton();
        // Clicks are ignored while the flashlight snackbar is shown. The wrapper is stored so the
        // createLayout runnable attaches the same guarded listener.
        View.OnClickListener safeListener = view -> {
            if (!snackbarManager.isSnackbarShown()) {
                listener.onClick(view);
            }
        };
        manualEntryButton.setOnClickListener(safeListener);
        manualEntryListener = safeListener;
    }
}
