/*
 * Slides a subclass's inflated layout up and down inside this view as a bottom drawer. bindViews
 * keeps the inflated root as the moving content and posts postLayoutInit. After the first layout,
 * that places the content at its closed position, with getClosedScreenHeight pixels showing at the
 * bottom, and then calls the subclass's onPostLayoutInit. open and close each play a vertical move
 * of the content and set isOpen.
 */
package com.dradavex.views.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.dalrono.android_animations_actions.actions.Actions;
import com.dalrono.android_animations_actions.actions.Interpolations;

public abstract class BottomDrawerView extends BaseCompoundView {

    private View contentView;
    private boolean isOpen;

    public BottomDrawerView(Context context) {
        super(context);
    }

    public BottomDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isOpen() {
        return isOpen;
    }

    public int getVisibleHeight() {
        return getHeight();
    }

    public void open() {
        open(0.3f, Interpolations.CircularEaseOut);
    }

    protected void open(float duration, Interpolator interpolator) {
        // This bottom-aligns the content: a view 800 high with 300 of content puts its top at 500.
        // The content is measured now, so rows shown or hidden just before opening count.
        measureChild(contentView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        int openY = getHeight() - contentView.getMeasuredHeight();
        Actions.play(Actions.sequence(interpolator != null
                ? Actions.moveTo(contentView.getX(), openY, duration, interpolator)
                : Actions.moveTo(contentView.getX(), openY, duration)), contentView);

        // isOpen changes as soon as the move is started, not when it ends, so isOpen() already
        // reads true during the opening animation.
        isOpen = true;
    }

    public void close() {
        // The closed top is the height minus the closed height. In an 800-high view with a closed
        // height of 120, the content stops at 680 and leaves 120 showing; with the default 0 it
        // moves wholly below the view.
        close(0.3f, getHeight() - getClosedScreenHeight(), Interpolations.CircularEaseIn);
    }

    protected View getContentView() {
        return contentView;
    }

    protected void close(float duration, int screenHeight, Interpolator interpolator) {
        Actions.play(Actions.sequence(interpolator != null
                ? Actions.moveTo(contentView.getX(), screenHeight, duration, interpolator)
                : Actions.moveTo(contentView.getX(), screenHeight, duration)), contentView);

        isOpen = false;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        contentView = view;

        // Posted so that it runs after a layout pass, when the measured height used by
        // postLayoutInit is known.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                postLayoutInit();
            }
        });
    }

    protected void onViewHeightChanged() {
        contentView.post(new Runnable() {
            @Override
            public void run() {
                postLayoutInit();
            }
        });
    }

    protected void postLayoutInit() {
        contentView.setY(getMeasuredHeight() - getClosedScreenHeight());
        onPostLayoutInit();
    }

    protected int getClosedScreenHeight() {
        return 0;
    }

    protected abstract void onPostLayoutInit();
}
