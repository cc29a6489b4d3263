/*
 * Shows a single action label in a row: bindViews caches the title TextView from the inflated
 * action-item layout, and setTitle writes into it.
 */
package com.dradavex.views.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

public class ActionItemView extends BaseCompoundView {

    private TextView textView;
    
	public ActionItemView(Context context) {
		super(context);
	}

	public ActionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Throws NullPointerException if called before bindViews has cached textView.
	 */
	public void setTitle(String title) {
		textView.setText(title);
	}
	
	protected void bindViews(View view) {
    	super.bindViews(view);
    	textView = (TextView)view.findViewById(R.id.title);
    }

    protected int getLayoutId() {
        return R.layout.view_profile_action_item;
    }
}
