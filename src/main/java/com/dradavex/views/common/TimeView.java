/*
 * Compound view showing a time as clock text, an AM/PM marker and a time-zone line, with bold and
 * colour taken from TimeView attributes.
 */
package com.dradavex.views.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.Location;
import com.dradavex.util.DateUtils;
import com.dradavex.views.base.BaseCompoundView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeView extends BaseCompoundView {

	private TextView timeTextView;
	private TextView amPmTextView;
	private TextView timeZoneTextView;
	
	public TimeView(Context context) {
		super(context);
	}	

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The time and AM/PM text are formatted in the location's time zone and the device's locale.
	 * For example, 14:05 shows "02:05" and "PM".
	 */
	public void setTime(Date date, Location location) {
		// The quoted colon is a literal and hh is the 12-hour clock from 01 to 12, so midnight
		// shows as 12:00.
		final SimpleDateFormat sdf = new SimpleDateFormat("hh':'mm");
		final SimpleDateFormat ampm = new SimpleDateFormat("a");
		DateUtils.setTimezoneFromLocation(sdf, location);
		DateUtils.setTimezoneFromLocation(ampm, location);
		// A null date shows the not-applicable string in all three fields.
		if (date == null) {
			timeTextView.setText(R.string.not_applicable);
			amPmTextView.setText(R.string.not_applicable);
			timeZoneTextView.setText(R.string.not_applicable);
		} else {
			String time = sdf.format(date);
			String am = ampm.format(date);
			timeTextView.setText(time);
			amPmTextView.setText(am);
			// The zone line is emptied whenever a time is shown.
			timeZoneTextView.setText("");
		}
	}
	
	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		timeTextView = (TextView)view.findViewById(R.id.time);
		amPmTextView = (TextView)view.findViewById(R.id.am_pm);
		timeZoneTextView = (TextView)view.findViewById(R.id.time_zone);
	}
	
	@Override
	protected void getParams(TypedArray a) {
		super.getParams(a);
		// Index 1 of the styleable is the text colour, default black; index 0 is the bold flag,
		// default false.
		final int textColor = a.getColor(1, Color.BLACK);
		final boolean isBold = a.getBoolean(0, false);
		// All three text views share the same typeface and colour.
		timeTextView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		amPmTextView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		timeZoneTextView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		this.timeTextView.setTextColor(textColor);
		this.amPmTextView.setTextColor(textColor);
		this.timeZoneTextView.setTextColor(textColor);		
	}
	
	@Override
	protected int[] getStyleableId() {
		return R.styleable.TimeView;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_common_time;
	}
}
