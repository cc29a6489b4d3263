// Stands in for com.microblink.blinkcard.fragment.overlay.reticle.ProgressView of the BlinkCard
// SDK, which no registry serves.
package com.microblink.blinkcard.fragment.overlay.reticle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring segment that circles around the reticle while the card is being processed.
 */
public class ProgressView extends View {

    private static final long TURN_MS = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animationEnabled;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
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
        float inset = paint.getStrokeWidth();
        float angle = animationEnabled ? 360f * (SystemClock.uptimeMillis() % TURN_MS) / TURN_MS : 0;
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, angle - 90, 90, false, paint);
        if (animationEnabled) {
            postInvalidateOnAnimation();
        }
    }
}
