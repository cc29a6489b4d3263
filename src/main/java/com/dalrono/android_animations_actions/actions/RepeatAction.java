/*
 * A ValueAnimator running 0 to 1 whose cycle length equals the wrapped animator's total duration,
 * restarting that animator when it starts and on every repeat. Sets are measured by summing their
 * children, nested RepeatActions by their inner animator, and targets are pushed down to every
 * leaf animator.
 */
package com.dalrono.android_animations_actions.actions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

/**
 * Runs the wrapped animator once per repeat of this {@link android.animation.ValueAnimator}.
 */
class RepeatAction extends ValueAnimator {
    private final Animator animator;

    RepeatAction(int numberOfRepeats, Animator animator) {
        this.animator = animator;
        setDuration(countDuration(animator));
        setFloatValues(0f, 1f);
        // Three repeats gives repeat count 2, meaning three cycles; zero or fewer yields -1, which
        // is ValueAnimator.INFINITE.
        setRepeatCount(Math.max(-1, numberOfRepeats - 1));
        addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                RepeatAction.this.animator.start();
            }
        });
    }

    @Override
    public void start() {
        super.start();
        // The listener fires only on repeats, so the first run is started here.
        animator.start();
    }

    private long countDuration(Animator animator) {
        final long duration;
        if (animator instanceof AnimatorSet) {
            long sum = 0;
            for (Animator child : ((AnimatorSet) animator).getChildAnimations()) {
                sum += countDuration(child);
            }
            duration = sum;
        } else if (animator instanceof RepeatAction) {
            // Counts one cycle of the inner animator, not its repeats.
            duration = countDuration(((RepeatAction) animator).animator);
        } else {
            duration = animator.getDuration();
        }
        return Math.max(duration, 0);
    }

    @Override
    public void setTarget(Object target) {
        animator.setTarget(target);
        // Also reaches every leaf inside nested sets.
        setTargetInternal(target, animator);
    }

    private void setTargetInternal(Object target, Animator animator) {
        if (animator instanceof AnimatorSet) {
            for (Animator child : ((AnimatorSet) animator).getChildAnimations()) {
                setTargetInternal(target, child);
            }
        } else {
            animator.setTarget(target);
        }
    }
}
