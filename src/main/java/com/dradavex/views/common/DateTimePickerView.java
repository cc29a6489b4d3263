/*
 * Combines a date wheel and a time wheel whose minute column moves in 15-minute steps, keeping the
 * chosen moment in the date field and reporting edits through the callback. setDate relies on
 * bindViews having found both pickers and built the time listener. It seeds the date picker with a
 * date listener, switches the minute wheel to steps, positions both wheels in the pickup
 * location's zone, sets the minimum day, then fires the time listener once by hand. Each listener
 * rewrites the shared date, re-seats the other wheel and clamps to earliestDate on its day;
 * setTimeForPicker rounds minutes up to a step and rolls past 23:45 into the next day.
 */
package com.dradavex.views.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.dradavex.R;
import com.dradavex.model.Location;
import com.dradavex.services.DataService;
import com.dradavex.util.DateUtils;
import com.dradavex.views.base.BaseCompoundView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateTimePickerView extends BaseCompoundView {

	private static final String TIME_PICKER_HOUR_FIELD_NAME = "hour";
	private static final String TIME_PICKER_MINUTE_FIELD_NAME = "minute";
	private static final String TIME_PICKER_AM_PM_FIELD_NAME = "amPm";
	/**
	 * Minutes per step of the minute wheel; 60 must divide by it, since the wheel gets 60/15 - 1 =
	 * 3 as its top index and the labels loop gives exactly four values, 00, 15, 30 and 45.
	 */
	private static final int TIME_PICKER_INTERVAL = 15;
	
	private DateTimePickerViewCallback callback;
	
	private DatePicker datePicker;
	private TimePicker timePicker;

	private DatePicker.OnDateChangedListener onDateChangedListener;
	private TimePicker.OnTimeChangedListener onTimeChangedListener;

	/**
	 * Lower bound used to clamp the time on its own day; when it is null, setDate takes the
	 * minimum day from now plus 1 h 5 min.
	 */
	private Date earliestDate;
	/**
	 * The selected moment, shared by both listeners and setTimeForPicker; each listener fills it
	 * with the current time when it is null.
	 */
	private Date date;
	
	/**
	 * Receives the new moment after a wheel edit; onDateChanged also fires when rounding carries
	 * the time past midnight.
	 */
	public interface DateTimePickerViewCallback {
		void onTimeChanged(Date date);
		void onDateChanged(Date date);
	}
	
	public DateTimePickerView(Context context) {
		super(context);
	}

	public DateTimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DateTimePickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDateTimePickerViewCallback(DateTimePickerViewCallback callback) {
		this.callback = callback;
	}

	/**
	 * The pickup location's zone is used, while a ride is being edited too. Seconds and
	 * milliseconds are zeroed so only whole minutes are kept.
	 */
	public void setDate(Date earliest, Date date) {
		this.earliestDate = earliest;
		this.date = date;
		final Calendar calendar;
		if (DataService.isRideEditingInProgress()) {
			calendar = getCalendarWithTimeZone(DataService.data().pickupLocation);
		} else {
			calendar = getCalendarWithTimeZone(DataService.data().pickupLocation);
		}
		calendar.setTime(date);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// The date listener is built once and reused by every later init, so it keeps the calendar
		// of the first setDate call and reuses it for every date change.
		if (onDateChangedListener == null) {
			onDateChangedListener = new DatePicker.OnDateChangedListener() {
	
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					if (DateTimePickerView.this.date == null) {
						DateTimePickerView.this.date = calendar.getTime();
					}
					// Starting from the stored date keeps the hour and minute when only the day
					// changes.
					calendar.setTime(DateTimePickerView.this.date);
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					DateTimePickerView.this.date = calendar.getTime();
					
					if (DateTimePickerView.this.callback != null) {
						DateTimePickerView.this.callback.onDateChanged(calendar.getTime());
					}
					// The clamp gets the minute as a step index rounded up, e.g. 40 gives (40 +
					// 14) / 15 = 3.
					setTimeForPicker(timePicker, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
					checkIfDateIsInThePast(calendar.getTime(), calendar.get(Calendar.HOUR_OF_DAY), (calendar.get(Calendar.MINUTE) + TIME_PICKER_INTERVAL - 1) / TIME_PICKER_INTERVAL);
				}
			};
		}
		// init both positions the wheels and attaches the date listener; DATE here is the day of
		// month read in the pickup zone.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), onDateChangedListener);
		// The minute wheel is switched to step indices before any minute is written, so
		// setTimeForPicker's index of 0 to 3 fits its range.
		setTimePickerInterval(timePicker);
		setTimeForPicker(timePicker, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		
		final Calendar pickerCalendar;
		if (DataService.isRideEditingInProgress()) {
			pickerCalendar = getCalendarWithTimeZone(DataService.data().pickupLocation);
		} else {
			pickerCalendar = getCalendarWithTimeZone(DataService.data().pickupLocation);
		}
		// With no earliest date, the minimum day is derived from the current time in the pickup
		// zone.
		if (earliest != null) {
			pickerCalendar.setTime(earliest);
			setMinDay(pickerCalendar);
		} else {
			setDefaultEarliestTime(pickerCalendar);
		}
		// Wheels that already sit on the time report no change, so the time they show is handed on here.
		onTimeChangedListener.onTimeChanged(timePicker, timePicker.getHour(), timePicker.getMinute());
	}
	
	/**
	 * Finds the platform's minute NumberPicker by its system id name and relabels it 00, 15, 30,
	 * 45, so its value becomes a step index; any exception is swallowed, leaving the wheel as far
	 * as it got.
	 */
	private void setTimePickerInterval(TimePicker timePicker) {
	    try{
	        NumberPicker minutePicker = (NumberPicker)timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
	        minutePicker.setMinValue(0);
	        minutePicker.setMaxValue((60/TIME_PICKER_INTERVAL)-1);
	        List<String> displayedValues = new ArrayList<String>();
	        for(int i=0;i<60;i+=TIME_PICKER_INTERVAL){
	            displayedValues.add(String.format("%02d",i));
	        }
	        minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
	    }catch(Exception e){}
	}
	
	/**
	 * Walks the date picker's child views two levels deep and hides the third child there.
	 */
	public void hideYearComponent() {
		((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
	}
	
	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		datePicker = (DatePicker)view.findViewById(R.id.date_picker);
		timePicker = (TimePicker)view.findViewById(R.id.time_picker);
		// The listener is stored as well as attached so setDate can call it directly, which is why
		// setDate must run after bindViews.
		timePicker.setOnTimeChangedListener(onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				final Calendar calendar;
				if (DataService.isRideEditingInProgress()) {
					calendar = getCalendarWithTimeZone(DataService.data().pickupLocation);
				} else {
					calendar = getCalendarWithTimeZone(DataService.data().pickupLocation);
				}
				if (DateTimePickerView.this.date == null) {
					DateTimePickerView.this.date = calendar.getTime();
				}
				calendar.setTime(DateTimePickerView.this.date);
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				// The minute picker reports the index of the interval step, not minutes.
				calendar.set(Calendar.MINUTE, minute * TIME_PICKER_INTERVAL);
				if (DateTimePickerView.this.callback != null) {
					DateTimePickerView.this.callback.onTimeChanged(calendar.getTime());
				}
				// The callback runs before this assignment, so during that call the date field
				// still holds the previous moment.
				DateTimePickerView.this.date = calendar.getTime();
				DateTimePickerView.this.datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), onDateChangedListener);
				// The minute is passed as the step index, which is what checkIfDateIsInThePast
				// multiplies by the interval.
				checkIfDateIsInThePast(calendar.getTime(), hourOfDay, minute);
			}
		});
	}

	/**
	 * Example: at 14:20:37 the minimum becomes the day of 15:25:00.
	 */
	private void setDefaultEarliestTime(Calendar c) {
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.add(Calendar.HOUR, 1);
		c.add(Calendar.MINUTE, 5);
		setMinDay(c);
	}

	/**
	 * The date picker counts its days in the device's zone, so its minimum is set to the start of
	 * c's day (in c's zone) there; the wheel then stays on the day init gave it.
	 */
	private void setMinDay(Calendar c) {
		final Calendar day = Calendar.getInstance();
		// clear() zeroes every field, so after set the minimum is that day's midnight.
		day.clear();
		day.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		datePicker.setMinDate(day.getTimeInMillis());
	}

	/**
	 * Clamps only when earliestDate is set and falls on the same day as d. The minute is compared
	 * as a step index times the interval. The earliest minute is rounded up to a step, so 10:40
	 * resets the picker to 10:45.
	 */
	private void checkIfDateIsInThePast(Date d, int hour, int minute) {
		final Calendar c;
		if (DataService.isRideEditingInProgress()) {
			c = getCalendarWithTimeZone(DataService.data().pickupLocation);
		} else {
			c = getCalendarWithTimeZone(DataService.data().pickupLocation);
		}
		if (earliestDate != null) {
			c.setTime(earliestDate);
		}
		final int earliestHour = c.get(Calendar.HOUR_OF_DAY);
		final int earliestMinute = c.get(Calendar.MINUTE);
		if (isSameDay(earliestDate, d, c.getTimeZone())) {
			// A later hour needs no clamp; an equal hour is decided by the minute check below.
			if (earliestHour > hour) {
				setTimeForPicker(timePicker, earliestHour, earliestMinute);
			}
			if (earliestHour == hour) {
				if (earliestMinute > minute * TIME_PICKER_INTERVAL) {
					setTimeForPicker(timePicker, earliestHour, earliestMinute);
				}
			}
		}
	}	
	
	/**
	 * Blocks focus on the inner fields of the first two date columns and of the hour, minute and
	 * AM/PM columns, so their text fields cannot take focus; a time column not found by name is
	 * skipped.
	 */
	private void blockKeyboardShowingForNumberPickers() {
		final ViewGroup vg1 = ((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0));
		((NumberPicker)vg1.getChildAt(0)).setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		((NumberPicker)vg1.getChildAt(1)).setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		final NumberPicker np1 = getTimeNumberPicker(TIME_PICKER_HOUR_FIELD_NAME);
		if (np1 != null) {
			np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		}
		final NumberPicker np2 = getTimeNumberPicker(TIME_PICKER_MINUTE_FIELD_NAME);
		if (np2 != null) {
			np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		}
		final NumberPicker np3 = getTimeNumberPicker(TIME_PICKER_AM_PM_FIELD_NAME);
		if (np3 != null) {
			np3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		}
	}

	/**
	 * Reads the id by field name from the platform's internal id class through reflection and
	 * finds that view in the time picker; on any exception it prints the trace and returns null.
	 */
	private NumberPicker getTimeNumberPicker(String pickerType) {
		try {
			final Class < ? > internalResourcesCls = Class.forName("com.android.internal.R$id");
			final Field field = internalResourcesCls.getField(pickerType);
			return (NumberPicker)timePicker.findViewById(field.getInt(null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_date_time_picker;
	}
	
	@Override
	protected int[] getStyleableId() {
		return R.styleable.TimeView;
	}
	
	private void setTimeForPicker(TimePicker timePicker, int hour, int minute) {
		// Rounds the minute up to a step index: 40 gives 2 with remainder 10, so 3 (45); 30 gives
		// exactly 2.
		int minutePickerVal = minute % TIME_PICKER_INTERVAL == 0 ? minute / TIME_PICKER_INTERVAL : minute / TIME_PICKER_INTERVAL + 1;
		
		if (minutePickerVal < 0) {
			minutePickerVal = 0;
		}
		// An index of 4, from minutes 46 to 59, carries into the next hour at :00.
		if (minutePickerVal > 60 / TIME_PICKER_INTERVAL - 1) {
			hour += 1;
			minutePickerVal = 0;
		}
		// Passing 23 moves the stored date to 00:00 of the next day in the pickup zone, re-seats
		// the date wheel and reports the date change.
		if (hour > 23) {
			hour = 0;
			final Calendar c = getCalendarWithTimeZone(DataService.data().pickupLocation);
			c.setTime(date);
			c.add(Calendar.DATE, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			date = c.getTime();
			datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), onDateChangedListener);
			if (callback != null) {
				callback.onDateChanged(date);
			}
		}
		timePicker.setHour(hour);
		// setMinute takes the step index because the minute wheel shows steps, not minutes.
		timePicker.setMinute(minutePickerVal);
	}

	/**
	 * Compares calendar days in the given zone, that of the hours compared. It is false if either
	 * date is null.
	 */
	private static boolean isSameDay(Date date1, Date date2, TimeZone timeZone) {
		if (date1 != null && date2 != null) {
			final Calendar cal1 = Calendar.getInstance(timeZone);
			final Calendar cal2 = Calendar.getInstance(timeZone);
			cal1.setTime(date1);
			cal2.setTime(date2);
			return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
		} else {
			return false;
		}
	}
	
	private Calendar getCalendarWithTimeZone(Location l) {
		final Calendar c = Calendar.getInstance();
		final TimeZone tz = DateUtils.getTimeZoneForLocation(l);
		// With no zone for the location, the calendar keeps the device's default zone.
		if (tz != null) {
			c.setTimeZone(tz);
		}
		return c;
	}
}
