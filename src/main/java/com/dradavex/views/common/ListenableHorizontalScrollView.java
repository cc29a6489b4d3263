/*
 * A horizontal scroll view that forwards each scroll-offset change to one optional listener after
 * the platform has handled it.
 */
package com.dradavex.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ListenableHorizontalScrollView extends HorizontalScrollView {

	public interface ScrollChangeListener {
		void onScrollChanged(int x, int y, int oldX, int oldY);
	}
	
	/**
	 * Only one listener is held; setting another replaces it, and null stops the forwarding.
	 */
	private ScrollChangeListener listener;
	
	public ListenableHorizontalScrollView(Context context) {
		super(context);
	}
	
	public ListenableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListenableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setScrollChangeListener(ScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first so the view's own scroll handling is done before the listener sees the
		// new offsets.
		super.onScrollChanged(l, t, oldl, oldt);
		if (this.listener != null) {
			this.listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
	
}
