/*
 * Compound view showing one text line for a passenger name, filled from the first attribute of the
 * PassengerFilterView styleable at inflation or later through setText.
 */
package com.dradavex.views.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

public class PassengerFilterView extends BaseCompoundView {

	private TextView passengerNameTextView;

	public PassengerFilterView(Context context) {
		super(context);
	}

	public PassengerFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PassengerFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setText(String text) {
		passengerNameTextView.setText(text);
	}

	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		// getParams and setText both write to this field, so they rely on it being bound first.
		passengerNameTextView = (TextView)view.findViewById(R.id.passenger_name);
	}

	@Override
	protected int[] getStyleableId() {
		return R.styleable.PassengerFilterView;
	}

	@Override
	protected void getParams(TypedArray a) {
		super.getParams(a);
		// Index 0 of the styleable holds the text; when the attribute is absent the layout's own
		// text stays.
		final String text = a.getString(0);
		if (text != null) {
			passengerNameTextView.setText(text);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_passenger_filter;
	}
}
