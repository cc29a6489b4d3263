// Stands in for com.microblink.blinkcard.fragment.overlay.reticle.ReticleView of the BlinkCard
// SDK, which no registry serves.
package com.microblink.blinkcard.fragment.overlay.reticle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The frame the card is aimed into; its look follows the scan state.
 */
public class ReticleView extends ImageView {

    public enum Type {
        DEFAULT,
        SUCCESS,
        ERROR
    }

    private Drawable defaultDrawable, successDrawable, errorDrawable;

    public ReticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawables(Drawable defaultDrawable, Drawable successDrawable, Drawable errorDrawable) {
        this.defaultDrawable = defaultDrawable;
        this.successDrawable = successDrawable;
        this.errorDrawable = errorDrawable;
        setType(Type.DEFAULT);
    }

    public void setType(Type type) {
        setImageDrawable(type == Type.SUCCESS ? successDrawable : type == Type.ERROR ? errorDrawable : defaultDrawable);
    }
}
