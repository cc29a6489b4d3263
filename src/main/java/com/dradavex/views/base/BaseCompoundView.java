package com.dradavex.views.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base class of custom views that inflate their own layout on creation
 */

public abstract class BaseCompoundView extends FrameLayout {

    /**
     * The constructors run during subclass construction, so bindViews and getParams execute before
     * subclass field initializers. Fields set there must not have initializers, or they will be
     * overwritten. The single-argument constructor never reads styled attributes.
     */
    public BaseCompoundView(Context context) {
        super(context);
        inflateView(context);
    }

    public BaseCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
        getParams(attrs);
    }

    public BaseCompoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
        getParams(attrs);
    }

    private void inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so the layout gets layout params from this parent. It is then
        // added as the only child, and the inflated root is what bindViews receives.
        View view = inflater.inflate(getLayoutId(), this, false);
        addView(view);
        bindViews(view);
    }

    private void getParams(AttributeSet attrs) {
        int[] styleableId = getStyleableId();
        if (styleableId != null) {
            // The TypedArray is only valid until recycled, so subclasses must not keep it past
            // getParams(TypedArray).
            TypedArray ta = getContext().obtainStyledAttributes(attrs, styleableId);

            getParams(ta);

            ta.recycle();
        }
    }

    /**
     * Reads the view's styled attributes; called after {@link #bindViews(View)}
     * @param ta type array with passed parameters
     */
    protected void getParams(TypedArray ta) {

    }

    /**
     * Binds the children of the inflated layout
     * No need to call super
     */
    protected void bindViews(View view) {

    }

    /**
     * @return int[] for style attribute or null if no param retrieval is needed
     */
    protected int[] getStyleableId() {
        return null;
    }

    /**
     * @return layout id for inflation
     */
    protected abstract int getLayoutId();

    /**
     * @return the name of the view for analytics tracking
     */
    public String getAnalyticsViewName() {
        return null;
    }
}
