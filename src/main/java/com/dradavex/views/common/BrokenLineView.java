/*
 * Draws a column of equal filled rectangles down the horizontal center of the view, in one fixed
 * grey, with sizes set once in init. onDraw fits as many segment-plus-gap steps as the height,
 * less padding at both ends, allows. It then centers that run so the leftover space is split
 * evenly above and below.
 */
package com.dradavex.views.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dradavex.util.ViewUtil;

/**
 * Draws a vertical line of small disconnected segments
 */
public class BrokenLineView extends View {

    private Paint paint;

    private float lineWidth;    // width of an individual segment
    private float lineHeight;   // height of an individual segment
    private float lineGap;      // space between two segments, half above and half below each one
    private float padding;

    private int color;

    public BrokenLineView(Context context) {
        super(context);
        init();
    }

    public BrokenLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrokenLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float h = canvas.getHeight();
        float centerX = canvas.getWidth() / 2f;
        float left = centerX - lineWidth / 2;
        float right = centerX + lineWidth / 2;

        // Guards the division below, since a zero step would give no finite count.
        if (lineGap + lineHeight == 0) {
            return;
        }

        // Example with h 100, padding 4, segment height 4 and gap 4: (100 - 8) / 8 truncates to 11
        // segments, and gapToDraw is (100 - 88) / 2 = 6. The first segment spans 8 to 12 and the
        // last 88 to 92, so the run ends at 94 with 6 left below.
        int numLines = (int) ((h - 2 * padding) / (lineGap + lineHeight));
        float gapToDraw = (h - numLines * (lineGap + lineHeight)) / 2;

        float bottom = gapToDraw;
        while (numLines > 0) {
            float top = bottom + lineGap / 2;
            bottom = top + lineHeight;

            canvas.drawRect(left, top, right, bottom, paint);

            bottom += lineGap / 2;
            numLines--;
        }
    }

    //region Initialization
    private void init() {
        lineWidth = ViewUtil.dp2px(getContext(), 1f);
        lineHeight = ViewUtil.dp2px(getContext(), 2f);
        lineGap = ViewUtil.dp2px(getContext(), 2f);
        padding = ViewUtil.dp2px(getContext(), 2f);
        color = Color.parseColor("#757575");

        paint = new Paint();
        paint.setColor(color);
    }
    //endregion
}
