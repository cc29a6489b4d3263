/*
 * A bottom drawer for choosing a pickup time, made of a ride-now row, a date and time picker with
 * its year hidden, and a confirm button. setPickupDate clamps the requested date, stores it in the
 * shared DataService data and pushes it to the picker together with earliestDate, so
 * setEarliestDate should be called first. When the picker reports a change, its callback writes
 * the formatted date into the text view and forwards it as pickupTimeChanged. The drawer's height
 * is the sum of three section heights captured once layout is done.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.services.DataService;
import com.dradavex.util.DateUtils;
import com.dradavex.views.base.BottomDrawerView;
import com.dradavex.views.common.DateTimePickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PickupTimeView extends BottomDrawerView {

	/**
	 * Each callback is skipped when no listener is set; pickupTimeChanged fires on every date or
	 * time change reported by the picker.
	 */
	public interface Listener {
		
		public void onRideNow();
		public void onSchedulePickupTime();
		public void rideNowVisibilityChanged(PickupTimeView view);
		public void pickupTimeChanged(Date selectedDate);
		public void onOpened();

	}
	
	public PickupTimeView(Context context) {
		super(context);
	}

	public PickupTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PickupTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public String getAnalyticsViewName() {
		return "Pickup Time screen";
	}

	@Override
	protected void onPostLayoutInit() {
		// Heights are captured after layout and stay 0 before it, giving a visible height of 0.
		scheduleRideAndRideNowViewHeight = scheduleRideAndRideNowViewHolder.getHeight();
		dateTimePickerViewHeight = dateTimePickerView.getHeight();
		confirmationButtonHolderViewHeight = confirmationButtonHolderView.getHeight();
	}
	
	@Override
	public int getVisibleHeight() {
		// Example: sections of 150, 300 and 80 pixels give 530.
		return scheduleRideAndRideNowViewHeight + dateTimePickerViewHeight + confirmationButtonHolderViewHeight;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_home_pickup_time;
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
		// Hiding the row on close makes the next open treat a shown row as a change and fire
		// rideNowVisibilityChanged again.
		rideNowHolder.setVisibility(View.GONE);
		super.close();
	}
	
	public void setPickupDate(Date date) {
		Calendar c = Calendar.getInstance();
		
		TimeZone tz = DateUtils.getTimeZoneForLocation(DataService.data().pickupLocation);
		
		if (tz != null) {
			c.setTimeZone(tz);
		}
		
		// A null or past date falls back to the current moment, so a date one hour ago becomes
		// now; a later date is kept as given.
		if (date == null || date.before(c.getTime())) {
			date = c.getTime();
		}
		
		DataService.data().pickupDate = date;

		// Wheels set by the app are not the user's confirmation of the time.
		boolean validatePickupTime = DataService.data().validatePickupTime;
		// The flag is read before and written back after setDate, so whatever the picker's update
		// does to it is undone.
		dateTimePickerView.setDate(earliestDate, DataService.data().pickupDate); 
		DataService.data().validatePickupTime = validatePickupTime;
	}
	
	public void setEarliestDate(Date d){
		earliestDate = d;
	}
	
	public Date getEarliestDate(){
		return earliestDate;
	}

	
	public void setRideNowVisibility() {
		int previousVisibility = rideNowHolder.getVisibility();
		// Unlike PickupTimeOptionView, the row also needs rideNowAvailable to be true, besides a
		// known ETA and no ride duration.
		if (DataService.data().eta != null && DataService.data().rideNowAvailable && DataService.data().rideDurationMinutes == null) {
			String pickupTimeString = getResources().getString(R.string.ride_now_time_pickup, DataService.data().eta.timeInMinutes);
			timeToPickupRideNowTextView.setText(pickupTimeString);
			rideNowHolder.setVisibility(View.VISIBLE);
		} else {
			rideNowHolder.setVisibility(View.GONE);
		}
		// Listeners are told only when the row's visibility actually changes.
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
		scheduledRideDateTextView = (TextView) view.findViewById(R.id.schedule_ride_date);
		timeToPickupRideNowTextView = (TextView) view.findViewById(R.id.time_to_pickup);
		scheduleRideAndRideNowViewHolder = view.findViewById(R.id.schedule_ride_and_ride_now_holder);
		dateTimePickerView = (DateTimePickerView) view.findViewById(R.id.date_time_picker_view);
		// The year wheel is hidden once, at binding, so only the remaining date and time
		// components are shown.
		dateTimePickerView.hideYearComponent();
		confirmationButtonHolderView = view.findViewById(R.id.confirm_button_holder);
		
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
		
		dateTimePickerView.setDateTimePickerViewCallback(new DateTimePickerView.DateTimePickerViewCallback() {

			//show the chosen date and time in the text view
			@Override
			public void onDateChanged(Date date) {
				// While a ride is being edited the airport formatter is used, otherwise the
				// standard full-date one; both are given the pickup location along with the date.
				if (DataService.isRideEditingInProgress()) {
					scheduledRideDateTextView.setText(DateUtils.toPickupTimeFullDateAirport(date, DataService.data().pickupLocation));
				} else {
					scheduledRideDateTextView.setText(DateUtils.toPickupTimeFullDate(date, DataService.data().pickupLocation));
				}
				if (listener != null) {
					listener.pickupTimeChanged(date);
				}
			}
			@Override
			public void onTimeChanged(Date date) {
				if (DataService.isRideEditingInProgress()) {
					scheduledRideDateTextView.setText(DateUtils.toPickupTimeFullDateAirport(date, DataService.data().pickupLocation));
				} else {
					scheduledRideDateTextView.setText(DateUtils.toPickupTimeFullDate(date, DataService.data().pickupLocation));
				}
				if (listener != null) {
					listener.pickupTimeChanged(date);
				}
			}});
	}

	private Listener listener;

	private View rideNowHolder;
	private View scheduleRideAndRideNowViewHolder;
	private TextView scheduledRideDateTextView;
	private TextView timeToPickupRideNowTextView;
	private DateTimePickerView dateTimePickerView;
	private View confirmationButtonHolderView;


	private int scheduleRideAndRideNowViewHeight = 0;
	private int dateTimePickerViewHeight = 0;	
	private int confirmationButtonHolderViewHeight = 0;
	
	/**
	 * Lower bound handed to the picker in setPickupDate; null until setEarliestDate is called.
	 */
	private Date earliestDate;
}
