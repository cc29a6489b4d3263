/*
 * Lets the user choose how long before a flight's departure to arrive and derives the pickup time
 * from that choice. Two wheels set hours (0 to 11) and minutes (0 to 55 in steps of five). Each
 * selection saves the choice to DataService, shows spinners in place of the pickup and travel
 * times, and passes the new pickup date to the registered listener. updateDepartureDetails fills
 * in the departure, travel and pickup times from DataService's directions and hides the spinners
 * again. setDepartureTime must be called before any pickup date is computed, because getPickupDate
 * starts from it.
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
import com.dradavex.model.Directions;
import com.dradavex.services.DataService;
import com.dradavex.views.base.BaseCompoundView;
import com.dradavex.views.common.TimeView;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.Calendar;
import java.util.Date;

public class DepartureDetailsView extends BaseCompoundView {

    private TimeView pickupTime;
    private MKLoader pickupTimeProgressIndicator;

    private TextView aproxTravelTime;
    private MKLoader aproxTimeProgressIndicator;
    private TimeView estimatedArrivalTime;
    private TimeView flightDepartureTime;

    private WheelView minutesPickerView;
    /**
     * Current offset before departure in hours and whole minutes; minutes is always a multiple of
     * five, so wheel index 6 gives 30.
     */
    private int hours, minutes;
    private OnPickupTimeChangedListener onPickupTimeChangedListener;
    private Date departureTime;
    private WheelView hoursPickerView;

    public DepartureDetailsView(Context context) {
        super(context);
    }

    public DepartureDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DepartureDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_departure_details;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        pickupTime = view.findViewById(R.id.pickup_time);
        pickupTimeProgressIndicator = view.findViewById(R.id.pickup_time_progress_indicator);

        estimatedArrivalTime = view.findViewById(R.id.estimated_arrival_time);
        flightDepartureTime = view.findViewById(R.id.flight_departure_time);

        hoursPickerView = view.findViewById(R.id.hours_picker_view);
        minutesPickerView = view.findViewById(R.id.minutes_picker_view);

        aproxTravelTime = view.findViewById(R.id.aprox_time_travel);
        aproxTimeProgressIndicator = view.findViewById(R.id.aprox_time_progress_indicator);

        setupWheel(hoursPickerView);
        hoursPickerView.setAdapter(new HoursPickerAdapter());

        hoursPickerView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                hours = index;
                DataService.data().beforeDepartureHours = hours;
                updateTime();
            }
        });
        setupWheel(minutesPickerView);
        minutesPickerView.setAdapter(new MinutesPickerAdapter());

        // The minutes wheel moves in 5-minute steps; the stored value is the wheel index
        minutesPickerView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                minutes = index * 5;
                // DataService keeps the hour count but only the minutes wheel index, which is why
                // the restore below multiplies by five.
                DataService.data().beforeDepartureMinutes = index;
                updateTime();
            }
        });

        // Restores the last choice. A stored hour of zero is replaced by a two-hour default, so
        // zero hours can be picked on the wheel but is not restored.
        hours = DataService.data().beforeDepartureHours;
        minutes = DataService.data().beforeDepartureMinutes * 5;
        if (hours == 0) {
            hoursPickerView.setCurrentItem(2);
            hours = 2;
        } else {
            hoursPickerView.setCurrentItem(hours);
        }
        if (minutes == 0) {
            minutesPickerView.setCurrentItem(0);
            minutes = 0;
        } else {
            minutesPickerView.setCurrentItem(minutes / 5);
        }

    }

    public void setOnPickupTimeChangedListener(
            OnPickupTimeChangedListener onPickupTimeChangedListener) {
        this.onPickupTimeChangedListener = onPickupTimeChangedListener;
    }

    public void setDepartureTime(Date departureTime) {
        this.departureTime = departureTime;
    }

    /**
     * Offset in milliseconds: 2 hours 30 minutes gives (120 + 30) * 60 * 1000 = 9,000,000. At the
     * wheel maximum of 11:55 it is 42,900,000, inside int range before widening to long.
     */
    public long getDropoffOffsetMillis() {
        return (hours * 60 + minutes) * 60 * 1000;
    }

    /**
     * Spinners replace the pickup and travel times until updateDepartureDetails runs.
     * getPickupDate also refreshes the estimated arrival field as a side effect.
     */
    public void updateTime() {
        showLoadingIndicators();
        if (onPickupTimeChangedListener != null) {
            onPickupTimeChangedListener.onPickupTimeChanged(getPickupDate());
        }
    }

    private void showLoadingIndicators() {
        aproxTravelTime.setVisibility(GONE);
        aproxTimeProgressIndicator.setVisibility(VISIBLE);
        pickupTime.setVisibility(GONE);
        pickupTimeProgressIndicator.setVisibility(VISIBLE);
    }

    private void hideLoadingIndicators() {
        aproxTravelTime.setVisibility(VISIBLE);
        aproxTimeProgressIndicator.setVisibility(GONE);
        pickupTime.setVisibility(VISIBLE);
        pickupTimeProgressIndicator.setVisibility(GONE);
    }

    /**
     * getPickupDate returns a fresh Date on each call, so snapping its minute down to a multiple
     * of five (47 becomes 45) changes only what is displayed here.
     */
    public void updateDepartureDetails() {
        flightDepartureTime.setTime(departureTime, DataService.data().dropOffLocation);
        setTravelTime();
        Date pickupDate = getPickupDate();
        int minutes = pickupDate.getMinutes();
        pickupDate.setMinutes(Math.round(minutes / 5) * 5);
        pickupTime.setTime(pickupDate, DataService.data().dropOffLocation);
        hideLoadingIndicators();
    }

    /**
     * Works backwards from departure. Subtracting the chosen offset gives the estimated arrival,
     * which is shown at once; subtracting the driving time then gives pickup. For example,
     * departure 18:00 with 2 h 30 min gives arrival 15:30, and 2700 s in traffic gives pickup
     * 14:45. The traffic duration is used when positive, and without directions pickup equals the
     * arrival time.
     */
    public Date getPickupDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(departureTime);
        calendar.add(Calendar.HOUR, -hours);
        calendar.add(Calendar.MINUTE, -minutes);
        estimatedArrivalTime.setTime(calendar.getTime(), DataService.data().dropOffLocation);

        Directions directions = DataService.data().directions;
        if (directions != null && directions.durationInTraffic > 0) {
            calendar.add(Calendar.SECOND, -directions.durationInTraffic);
        } else if (directions != null) {
            calendar.add(Calendar.SECOND, -directions.duration);
        }
        return calendar.getTime();
    }

    /**
     * Uses the same duration choice as getPickupDate. 5430 s gives 1 h and (5430 - 3600) / 60 = 30
     * min, shown with the hour-and-minute string; 2700 s gives 0 h, so only 45 min is shown.
     * Without directions the text keeps its old value.
     */
    private void setTravelTime() {
        Directions directions = DataService.data().directions;
        if (directions == null) {
            return;
        }

        int durationSec;
        if (directions.durationInTraffic > 0) {
            durationSec = directions.durationInTraffic;
        } else {
            durationSec = directions.duration;
        }

        int hours = (durationSec / 60) / 60;
        int minutes = (durationSec - hours * 60 * 60) / 60;

        if (hours > 0) {
            aproxTravelTime.setText(
                    getResources().getString(R.string.hour_min, hours, minutes));
        } else {
            aproxTravelTime.setText(
                    getResources().getString(R.string.min, minutes));
        }
    }

    /**
     * Shared styling: transparent dividers, bold size-24 text in the accent colour at the centre
     * and grey outside, and no wrap-around at either end.
     */
    private void setupWheel(WheelView wheel) {
        wheel.setTypeface(Typeface.DEFAULT_BOLD);
        wheel.setDividerColor(ContextCompat.getColor(getContext(), R.color.transparent));
        wheel.setTextColorOut(ContextCompat.getColor(getContext(), R.color.gray));
        wheel.setTextSize(24);
        wheel.setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorAccent));
        wheel.setCyclic(false);
    }

    /**
     * Twelve items labelled 0 to 11, each index equal to its hour value; indexOf parses a label
     * back to its index.
     */
    public class HoursPickerAdapter implements WheelAdapter<String> {

        @Override
        public String getItem(int index) {
            return String.valueOf(index);
        }

        @Override
        public int indexOf(String o) {
            return Integer.parseInt(o);
        }

        @Override
        public int getItemsCount() {
            return 12;
        }

        @Override
        public int getMaxValue() {
            return 0;
        }

        @Override
        public int getMinValue() {
            return 0;
        }
    }

    /**
     * Labels are index times five, so the 12 items run from 0 to 55, and indexOf divides by five
     * to recover the index.
     */
    public class MinutesPickerAdapter implements WheelAdapter<String> {

        @Override
        public String getItem(int index) {
            return String.valueOf(index * 5);
        }

        @Override
        public int indexOf(String o) {
            return Integer.parseInt(o) / 5;
        }

        @Override
        public int getItemsCount() {
            return 12;
        }

        @Override
        public int getMaxValue() {
            return 0;
        }

        @Override
        public int getMinValue() {
            return 0;
        }
    }

    /**
     * Receives each newly computed pickup date after a wheel change or an updateTime call.
     */
    public interface OnPickupTimeChangedListener {
        void onPickupTimeChanged(Date pickupTime);
    }

}
