/*
 * A bottom drawer that lets the user either ride now or go on to schedule a pickup time, and
 * reports each choice through its Listener. bindViews wires the rows and buttons. onPostLayoutInit
 * records the laid-out heights that getVisibleHeight reads. open refreshes the ride-now row from
 * the shared DataService data, then opens the drawer and reports onOpened. close hides the row
 * again.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.services.DataService;
import com.dradavex.views.base.BottomDrawerView;

public class PickupTimeOptionView extends BottomDrawerView {

	/**
	 * Every call to these callbacks is guarded by a null check, so a view with no listener set
	 * simply ignores taps.
	 */
	public interface Listener {
		
		public void onRideNow();
		public void onSchedulePickupTime();
		public void rideNowVisibilityChanged(PickupTimeOptionView view);
		public void onOpened();

	}
	
	public PickupTimeOptionView(Context context) {
		super(context);
	}

	public PickupTimeOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PickupTimeOptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public String getAnalyticsViewName() {
		return "Schedule or RideNow screen";
	}

	@Override
	protected void onPostLayoutInit() {
		// Heights are read only after layout; until then all three stay 0 and getVisibleHeight
		// returns 0.
		scheduleRideHolderHeight = scheduleRideHolder.getHeight();
		rideNowHolderHeight = rideNowHolder.getHeight();
		fullHeight = getHeight();
	}
	
	@Override
	public int getVisibleHeight() {
		if (rideNowHolder.getVisibility() == VISIBLE) {
			// Example: full 600, ride-now row 120, schedule row 100 gives 600 with the row shown
			// and 480 with it hidden.
			return fullHeight;
		} else {
			// fullHeight is treated as including the ride-now row, so that row's height is taken
			// off whenever it is not VISIBLE, whether GONE or INVISIBLE.
			return fullHeight - rideNowHolderHeight;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_home_pickup_time_option;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void open() {
		setRideNowVisibility();
		super.open();
		if (listener != null) {
			listener.onOpened();
		}
	}
	
	public void close() {
		// Hiding the row here means the next open sees GONE as the previous state, so showing it
		// again fires rideNowVisibilityChanged.
		rideNowHolder.setVisibility(View.GONE);
		super.close();
	}
	
	public void setRideNowVisibility() {
		int previousVisibility = rideNowHolder.getVisibility();
		// The row shows only when an ETA is known and no ride duration is set; the ETA minutes
		// fill the ride_now_time_pickup string.
		if (DataService.data().eta != null && DataService.data().rideDurationMinutes == null) {
			String pickupTimeString = getResources().getString(R.string.ride_now_time_pickup, DataService.data().eta.timeInMinutes);
			timeToPickupRideNowTextView.setText(pickupTimeString);
			rideNowHolder.setVisibility(View.VISIBLE);
		} else {
			rideNowHolder.setVisibility(View.GONE);
		}
		// Listeners hear only about real flips, not about repeated calls that leave the row as it
		// was.
		if (previousVisibility != rideNowHolder.getVisibility()) {
			if (listener != null) {
				listener.rideNowVisibilityChanged(this);
			}
		}
	}
	
	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		rideNowHolder = view.findViewById(R.id.ride_now_holder);
		scheduleRideHolder = view.findViewById(R.id.schedule_ride_holder);
		timeToPickupRideNowTextView = (TextView) view.findViewById(R.id.time_to_pickup);
		view.findViewById(R.id.ride_now).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRideNow();
				}
			}
		});
		
		view.findViewById(R.id.done_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSchedulePickupTime();
				}
			}
		});
	}
	
	private Listener listener;
	
	private View rideNowHolder;
	private View scheduleRideHolder;
	private TextView timeToPickupRideNowTextView;

	private int scheduleRideHolderHeight = 0;
	private int rideNowHolderHeight = 0;	
	private int fullHeight = 0;
	
}
