/*
 * Lets the user pick a pickup delay after a flight's gate arrival with two wheels, hours 0 to 11
 * and minutes in steps of five. It shows three derived times: gate arrival, pickup, and the end of
 * free waiting. The wheel selections and setStartingOffset write the hours and minutes fields;
 * each change recomputes the times through updateTime and reports the pair to the registered
 * listener. The arrival time and free-wait length come from setters and feed the same
 * recomputation. Setters that touch child views rely on bindViews having bound them first.
 */
package com.dradavex.views.flightdetails;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.dradavex.R;
import com.dradavex.services.DataService;
import com.dradavex.views.base.BaseCompoundView;
import com.dradavex.views.common.TimeView;

import java.util.Calendar;
import java.util.Date;

public class PickupDetailsView extends BaseCompoundView {
    private WheelView hoursPickerView;
    private WheelView minutesPickerView;
    private TimeView gateArrivalTime;
    private TimeView pickupTime;
    private TimeView freeWaitTime;
    /**
     * Hours part of the offset; it can exceed the wheel's range when set through
     * setStartingOffset.
     */
    private int hours;
    /**
     * Minutes part of the offset. It is a multiple of five when it comes from the wheel, but can
     * be any remainder 0 to 59 when set through setStartingOffset.
     */
    private int minutes;
    private Date arrivalTime;
    private int freeWaitTimeMinutes;

    private TextView waitingFreeOfChargeTextView;
    private TextView freeWaitTimeTitleTextView;
    
    private OnTimeOffsetChangedListener onTimeOffsetChangedListener;

    public PickupDetailsView(Context context) {
        super(context);
    }

    public PickupDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickupDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTimeOffsetChangedListener(OnTimeOffsetChangedListener timeOffsetListener) {
        onTimeOffsetChangedListener = timeOffsetListener;
    }

    public void setGateArrivalTime(Date gateArrivalTime) {
        arrivalTime = gateArrivalTime;
        updateTime();
    }

    public void setFreeWaitTimeMinutes(int waitTimeMinutes) {
        freeWaitTimeMinutes = waitTimeMinutes;
        // Both messages pass the minutes as a string argument to their format resources.
        freeWaitTimeTitleTextView.setText(getResources().getString(R.string.free_wait_message, String.valueOf(freeWaitTimeMinutes)));
        waitingFreeOfChargeTextView.setText(getResources().getString(R.string.waiting_free_of_charge, String.valueOf(freeWaitTimeMinutes)));
        updateTime();
    }

    /**
     * Splits a total offset into hours and minutes; for example, 97 gives hours 1 and minutes 37.
     * The minutes wheel then shows index 37 / 5 = 7, labelled "35", while the field keeps 37, so
     * getOffsetMinutes still returns 97.
     */
    public void setStartingOffset(int minutesOffset) {
        hours = minutesOffset / 60;
        minutes = minutesOffset % 60;
        // Stops the index from going past the wheel's 12 items. An offset of 720 minutes or more
        // leaves the hours wheel where it was, while the field still holds the full hours.
        if (hours < hoursPickerView.getItemsCount()) {
            hoursPickerView.setCurrentItem(hours);
        }
        minutesPickerView.setCurrentItem(minutes / 5);
        updateTime();
        if (onTimeOffsetChangedListener != null) {
            onTimeOffsetChangedListener.onTimeOffsetChanged(hours, minutes);
        }
    }

    /**
     * Rebuilds the total from the two fields; for example, hours 2 and minutes 15 give 135.
     */
    public int getOffsetMinutes() {
        return hours * 60 + minutes;
    }



    @Override
    protected int getLayoutId() {
        return R.layout.view_pickup_details;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        hoursPickerView = (WheelView) rootView.findViewById(R.id.hours_picker_view);
        minutesPickerView = (WheelView) rootView.findViewById(R.id.minutes_picker_view);
        gateArrivalTime = (TimeView) rootView.findViewById(R.id.gate_arrival_time);
        pickupTime = (TimeView) rootView.findViewById(R.id.pickup_time);
        freeWaitTime = (TimeView) rootView.findViewById(R.id.free_wait_time);
        waitingFreeOfChargeTextView = (TextView) rootView.findViewById(R.id.waiting_free_of_charge_message);
        freeWaitTimeTitleTextView = (TextView) rootView.findViewById(R.id.free_wait_title);

        // Styling is applied before the adapter and listeners are attached.
        setupWheel(hoursPickerView);
        hoursPickerView.setAdapter(new HoursPickerAdapter());
        setupWheel(minutesPickerView);
        minutesPickerView.setAdapter(new MinutesPickerAdapter());

        hoursPickerView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                hours = index;
                updateTime();
                if (onTimeOffsetChangedListener != null) {
                    onTimeOffsetChangedListener.onTimeOffsetChanged(hours, minutes);
                }
            }
        });

        minutesPickerView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // A wheel index maps to five-minute steps, so index 7 means 35 minutes.
                minutes = index * 5;
                updateTime();
                if (onTimeOffsetChangedListener != null) {
                    onTimeOffsetChangedListener.onTimeOffsetChanged(hours, minutes);
                }
            }
        });
    }

    private void setupWheel(final WheelView wheelView) {
        wheelView.setTypeface(Typeface.DEFAULT_BOLD);
        wheelView.setDividerColor(ContextCompat.getColor(getContext(), R.color.transparent));
        wheelView.setTextColorOut(ContextCompat.getColor(getContext(), R.color.gray));
        wheelView.setTextSize(24);
        wheelView.setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorAccent));
        wheelView.setCyclic(false);
    }

    public interface OnTimeOffsetChangedListener {
        void onTimeOffsetChanged(int hours, int minutes);
    }
    
    /**
     * The gate arrival view is updated even when arrivalTime is null; only the derived pickup and
     * free-wait times are skipped then, and they keep their previous values.
     */
    private void updateTime() {
        gateArrivalTime.setTime(arrivalTime, DataService.data().pickupLocation);

        Calendar calendar = Calendar.getInstance();
        if (arrivalTime == null) return;
        calendar.setTime(arrivalTime);
        // Example: arrival 14:10 with hours 1 and minutes 25 gives a pickup of 15:35. With a
        // 30-minute free wait the free-wait view shows 16:05, because the wait is added on top of
        // the pickup time in the same calendar. All three times are shown for the pickup location
        // held by DataService.
        calendar.add(Calendar.HOUR, hours);
        calendar.add(Calendar.MINUTE, minutes);

        pickupTime.setTime(calendar.getTime(), DataService.data().pickupLocation);
        calendar.add(Calendar.MINUTE, freeWaitTimeMinutes);
        freeWaitTime.setTime(calendar.getTime(), DataService.data().pickupLocation);
    }

    public class HoursPickerAdapter implements WheelAdapter<String> {
        @Override
        public int getItemsCount() {
            // Twelve entries labelled 0 to 11, where the index equals the value.
            return 12;
        }

        @Override
        public String getItem(int index) {
            return String.valueOf(index);
        }

        @Override
        public int indexOf(String o) {
            // Inverse of getItem; a non-numeric string throws NumberFormatException.
            return Integer.parseInt(o);
        }

        @Override public int getMaxValue() {return 0;}
        @Override public int getMinValue() {return 0;}
    }
    
    public class MinutesPickerAdapter implements WheelAdapter<String> {
        @Override
        public int getItemsCount() {
            // Twelve entries labelled 0, 5, up to 55.
            return 12;
        }

        @Override
        public String getItem(int index) {
            return String.valueOf(index * 5);
        }

        @Override
        public int indexOf(String o) {
            // Maps a label back to its index, for example "35" to 7; values that are not multiples
            // of five round down to the lower step.
            return Integer.parseInt(o) / 5;
        }

        @Override public int getMaxValue() {return 0;}
        @Override public int getMinValue() {return 0;}
    }
}
