/*
 * Shows a bottom drawer where the rider picks a ride duration on a non-cyclic wheel and sees the
 * resulting pickup-to-end time range. bindViews wires the wheel and Done button, and setup then
 * stores the pickup date, moves the wheel and renders the text. Each wheel change converts its
 * index to minutes through HoursPickerAdapter and redraws the range, while Done reports the
 * wheel's current minutes to the Listener.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.dradavex.R;
import com.dradavex.adapters.HoursPickerAdapter;
import com.dradavex.services.DataService;
import com.dradavex.util.DateUtils;
import com.dradavex.views.base.BottomDrawerView;

import java.util.Calendar;
import java.util.Date;

public class EditHourlyRideView extends BottomDrawerView {

    public interface Listener {
        void selectedHours(int hours);
    }

    private TextView hourlyRideInfoTextView;
    private WheelView wheelView;
    private Listener listener;
    private Date pickupDate;

    public EditHourlyRideView(Context context) {
        super(context);
    }

    public EditHourlyRideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditHourlyRideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Needs bindViews to have run, since it uses wheelView. A duration with no wheel index
     * (negative result) leaves the wheel where it is, but the text is still rebuilt from the given
     * minutes.
     */
    public void setup(int durationMinutes, Date pickupDate) {
        this.pickupDate = pickupDate;
        int index = HoursPickerAdapter.getIndexFromMinutes(durationMinutes);
        if (index >= 0)
            wheelView.setCurrentItem(index);
        onHoursSelected(durationMinutes);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        hourlyRideInfoTextView = (TextView) view.findViewById(R.id.hourly_ride_info);

        wheelView = (WheelView) view.findViewById(R.id.wheel_view);
        wheelView.setAdapter(new HoursPickerAdapter(getContext()));
        wheelView.setTypeface(Typeface.DEFAULT);
        wheelView.setDividerColor(ContextCompat.getColor(view.getContext(), R.color.gray));
        wheelView.setTextColorOut(ContextCompat.getColor(view.getContext(), R.color.gray));
        wheelView.setTextColorCenter(ContextCompat.getColor(view.getContext(), R.color.black));
        wheelView.setCyclic(false);
        // Only the info text changes as the wheel settles; the Listener hears nothing until Done
        // is tapped.
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                int minutes = HoursPickerAdapter.getMinutesFromIndex(index);
                onHoursSelected(minutes);
            }
        });

        view.findViewById(R.id.done_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The minutes are read from the wheel at tap time; with no listener set
                        // the tap does nothing.
                        if (listener != null) {
                            int index = wheelView.getCurrentItem();
                            int minutes = HoursPickerAdapter.getMinutesFromIndex(index);
                            listener.selectedHours(minutes);
                        }
                    }
                });
    }

    @Override
    protected void onPostLayoutInit() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_home_edit_hourly_ride;
    }

    /**
     * Without a pickup date no time range can be built. Instead, the stored ride duration and
     * pickup date are applied through setup, which calls back in here with that date. If no
     * duration or no pickup date is stored (a ride now), the text is left unchanged.
     */
    private void onHoursSelected(int durationMinutes) {
        Calendar cal = Calendar.getInstance();
        if (pickupDate == null) {
            if (DataService.data().rideDurationMinutes != null && DataService.data().pickupDate != null) {
                // setup assigns pickupDate before calling back in, so the nested call takes the
                // non-null branch and recursion stops after one level.
                setup(DataService.data().rideDurationMinutes, DataService.data().pickupDate);
            }
            return;
        }
        // The end time is pickup plus duration, e.g. a 14:00 pickup with 150 minutes gives 16:30;
        // Calendar.add rolls over days, so 23:00 plus 120 minutes ends at 01:00 the next day.
        cal.setTime(pickupDate);
        cal.add(Calendar.MINUTE, durationMinutes);
        // Both times are formatted for the pickup location, and the hours string receives the raw
        // minute count as text.
        hourlyRideInfoTextView.setText(getContext().getString(R.string.hourly_ride_message,
                getContext().getString(R.string.hourly_ride_hours, String.valueOf(durationMinutes)),
                DateUtils.toEditHourlyRideFrom(pickupDate, DataService.data().pickupLocation),
                DateUtils.toEditHourlyRideFrom(cal.getTime(), DataService.data().pickupLocation)));
    }
}
