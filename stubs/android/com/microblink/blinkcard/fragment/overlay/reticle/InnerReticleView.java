// Stands in for com.microblink.blinkcard.fragment.overlay.reticle.InnerReticleView of the
// BlinkCard SDK, which no registry serves.
package com.microblink.blinkcard.fragment.overlay.reticle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot in the middle of the reticle that pulses while the scanner is looking for a card.
 */
public class InnerReticleView extends View {

    private static final long PULSE_MS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animationEnabled;

    public InnerReticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(int color) {
        paint.setColor(color);
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
        invalidate();
    }

    public void onConfigurationChanged() {
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        if (animationEnabled) {
            // Grows from half to full radius and back once per pulse.
            float phase = (SystemClock.uptimeMillis() % PULSE_MS) / (float) PULSE_MS;
            radius *= 0.5f + 0.5f * (float) Math.sin(Math.PI * phase);
            postInvalidateOnAnimation();
        }
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
