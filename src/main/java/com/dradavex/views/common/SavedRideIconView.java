/*
 * Compound view with pickup, stop and dropoff text lines inflated from its layout; callers set the
 * pickup and dropoff text directly, while setRideInfo only stores the locations and stop list.
 */
package com.dradavex.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.Location;
import com.dradavex.model.Stop;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;

public class SavedRideIconView extends BaseCompoundView {

	private TextView pickupTextView;
	private TextView stopTextView;
	private TextView dropoffTextView;
	private View noStopsView;
	/**
	 * Starts as an empty list; setRideInfo replaces it with the caller's list object itself rather
	 * than a copy.
	 */
	private ArrayList<Stop> stops = new ArrayList<Stop>();
	private Location pickup;
	private Location dropoff;

	public SavedRideIconView(Context context) {
		super(context);
	}

	public SavedRideIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SavedRideIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only stores the values; no text view is updated here.
	 */
	public void setRideInfo(Location pickup, Location dropoff, ArrayList<Stop> stops) {
		this.pickup = pickup;
		this.dropoff = dropoff;
		this.stops = stops;
	}
	
	/**
	 * pickupTextView is assigned in bindViews, so this and setDropoffText must follow inflation.
	 */
	public void setPickupText(String text) {
		pickupTextView.setText(text);
	}
	
	public void setDropoffText(String text) {
		dropoffTextView.setText(text);
	}

	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		pickupTextView = (TextView)view.findViewById(R.id.pickup);
		stopTextView = (TextView)view.findViewById(R.id.stop);
		dropoffTextView = (TextView)view.findViewById(R.id.dropoff);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_saved_ride_icon;
	}
}
