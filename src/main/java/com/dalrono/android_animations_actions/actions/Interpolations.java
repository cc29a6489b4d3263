package com.dalrono.android_animations_actions.actions;

import android.view.animation.Interpolator;

/**
 * Easing curves for the actions and for Android animations. Each maps the elapsed fraction t in
 * [0, 1] to the animated fraction.
 */
public class Interpolations {

    /** Starts slowly and speeds up: 1 - cos(t * pi / 2). */
    public static final Interpolator SineEaseIn = t -> 1f - (float) Math.cos(t * Math.PI / 2);

    /** Starts very slowly and ends fast, along a quarter circle: 1 - sqrt(1 - t^2). */
    public static final Interpolator CircularEaseIn = t -> 1f - (float) Math.sqrt(1 - t * t);

    /** Starts fast and settles slowly, along a quarter circle: sqrt(1 - (t - 1)^2). */
    public static final Interpolator CircularEaseOut = t -> (float) Math.sqrt(1 - (t - 1) * (t - 1));
}
