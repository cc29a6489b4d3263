package com.dalrono.android_animations_actions.actions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Builds view animations from short actions and plays them on a target. Durations are in
 * seconds. Each property action animates from the value the view has when it starts to the given
 * one.
 */
public class Actions {

    /**
     * Sets the target on the animator (and on every child of a set) and starts it.
     */
    public static void play(Animator animator, Object target) {
        animator.setTarget(target);
        animator.start();
    }

    public static Animator alpha(float alpha, float duration) {
        return to(duration, PropertyValuesHolder.ofFloat(View.ALPHA, alpha));
    }

    public static Animator rotateTo(float degrees, float duration) {
        return to(duration, PropertyValuesHolder.ofFloat(View.ROTATION, degrees));
    }

    /**
     * Moves the view to the absolute position x, y in its parent (View.setX/setY), as the callers
     * compute positions from getX and heights.
     */
    public static Animator moveTo(float x, float y, float duration) {
        return to(duration, PropertyValuesHolder.ofFloat(View.X, x), PropertyValuesHolder.ofFloat(View.Y, y));
    }

    public static Animator moveTo(float x, float y, float duration, Interpolator interpolator) {
        Animator animator = moveTo(x, y, duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    /**
     * Plays the animators one after the other. play sets its target on each of them.
     */
    public static Animator sequence(Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animators);
        return set;
    }

    /**
     * An animator of no length that runs the runnable when it is played, so in a sequence it runs
     * once the actions before it have ended.
     */
    public static Animator run(final Runnable runnable) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runnable.run();
            }
        });
        return animator;
    }

    private static Animator to(float duration, PropertyValuesHolder... values) {
        // One value per property: ObjectAnimator reads the start value from the target at start.
        ObjectAnimator animator = new ObjectAnimator();
        animator.setValues(values);
        animator.setDuration((long) (duration * 1000));
        return animator;
    }
}
