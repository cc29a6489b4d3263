/*
 * Generic info row with a title, an optional subtitle and an optional arrow, configurable both
 * from XML attributes and from setters. bindViews caches the title and subtitle TextViews, and
 * getParams reads the SimpleInfoItemView styleable into them, so bindViews has to run before
 * getParams.
 */
package com.dradavex.views.profile;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

public class SimpleInfoItemView extends BaseCompoundView {

	private TextView titleTextView;
    private TextView subtitleTextView;
    
	public SimpleInfoItemView(Context context) {
		super(context);
	}

	public SimpleInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleInfoItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTitle(String title) {
		titleTextView.setText(title);
	}
	
	public void setSubtitle(String subtitle) {
		subtitleTextView.setText(subtitle);
	}
	
	public void setTitleColor(int textColor) {
		titleTextView.setTextColor(textColor);
	}

    public void showSubtitle(boolean isShow) {
        subtitleTextView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showArrow(boolean isShow) {
        // The arrow is looked up on each call instead of being cached in bindViews, so an arrow id
        // missing from the layout fails only here.
        findViewById(R.id.arrow).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    protected void bindViews(View view) {
    	super.bindViews(view);
    	titleTextView = (TextView)view.findViewById(R.id.title);
        subtitleTextView = (TextView)view.findViewById(R.id.subtitle);
    }

    protected int[] getStyleableId() {
    	return R.styleable.SimpleInfoItemView;		
	}

	/**
	 * An unset title or subtitle comes back from getString as null and shows as empty text. An
	 * empty subtitle is then hidden with GONE until showSubtitle(true) is called. titleColor is
	 * applied only when set, keeping the layout's color otherwise.
	 */
	protected void getParams(final TypedArray styles) {
		super.getParams(styles);
		
		titleTextView.setText(styles.getString(R.styleable.SimpleInfoItemView_title));
		if(styles.hasValue(R.styleable.SimpleInfoItemView_titleColor)) {
			titleTextView.setTextColor(styles.getColor(R.styleable.SimpleInfoItemView_titleColor, 0));
		}
		subtitleTextView.setText(styles.getString(R.styleable.SimpleInfoItemView_subtitle));
        if (0 == subtitleTextView.getText().length()) {
            subtitleTextView.setVisibility(View.GONE);
        }
	}

    protected int getLayoutId() {
        return R.layout.view_profile_simple_info_item;
    }
}
