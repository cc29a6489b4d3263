/*
 * Section header showing a single text. bindViews caches the TextView, and setTitle both sets it
 * and toggles the whole view's visibility.
 */
package com.dradavex.views.profile;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

public class HeaderItemView extends BaseCompoundView {

    private TextView textView;
    
	public HeaderItemView(Context context) {
		super(context);
	}

	public HeaderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTitle(String title) {
		textView.setText(title);
		// A null or empty title hides the header with INVISIBLE, so it still keeps its height; any
		// other title shows it again.
		setVisibility((TextUtils.isEmpty(title))?View.INVISIBLE:View.VISIBLE);
	}
	
	protected void bindViews(View view) {
    	super.bindViews(view);
    	textView = (TextView)view.findViewById(R.id.text);
    }

    protected int getLayoutId() {
        return R.layout.view_profile_header_item;
    }
}
