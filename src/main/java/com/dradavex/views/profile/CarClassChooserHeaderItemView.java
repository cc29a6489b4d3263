/*
 * Header row for the car class chooser with three text slots (title, account name and
 * description), each filled by its own setter. bindViews caches the three TextViews, so the
 * setters need bindViews to have run first. None of the setters hides a view when given empty
 * text.
 */
package com.dradavex.views.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

public class CarClassChooserHeaderItemView extends BaseCompoundView {

    private TextView titleTextView;
    private TextView accountNameTextView;
    private TextView descriptionTextView;

	public CarClassChooserHeaderItemView(Context context) {
		super(context);
	}

	public CarClassChooserHeaderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CarClassChooserHeaderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTitle(String title) {
		titleTextView.setText(title);
	}

    public void setAccountName(String accountName) {
        accountNameTextView.setText(accountName);
    }
	
	public void setDescription(String description) {
		descriptionTextView.setText(description);
	}
	
	/**
	 * Each id must exist in the header layout; otherwise the matching field stays null and its
	 * setter fails.
	 */
	protected void bindViews(View view) {
    	super.bindViews(view);
    	titleTextView = (TextView) view.findViewById(R.id.title);
    	accountNameTextView = (TextView) view.findViewById(R.id.account_name);
        descriptionTextView = (TextView) view.findViewById(R.id.description);
    }

    protected int getLayoutId() {
        return R.layout.view_profile_car_class_chooser_header_item;
    }
}
