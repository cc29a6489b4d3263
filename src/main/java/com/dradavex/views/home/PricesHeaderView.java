/*
 * Renders the row of ride options shown above the prices: hourly duration, stops, child seats and
 * a note for the driver. Each update method reads the current value, mostly from the shared
 * DataService. It then switches its label between an accent-colored summary and a gray prompt when
 * nothing is set. Taps on the four option icons are forwarded to an optional Listener, wired once
 * in bindViews through setupListeners. The update methods depend on bindViews having looked up the
 * views first.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradavex.R;
import com.dradavex.adapters.HoursPickerAdapter;
import com.dradavex.services.DataService;
import com.dradavex.views.base.BaseCompoundView;

public class PricesHeaderView extends BaseCompoundView {
    /**
     * Receives one callback per option icon; each call is skipped while no listener is set.
     */
    public interface Listener {
        void addStopsSelected();
        void editHoursSelected();

        void addNoteSelected();
        void addChildSeatsSelected();
    }

    private View addStopHolder;
    private View editHoursHolder;

    private TextView hoursView;
    private TextView stopsCountView;
    private TextView noteAddedView;
    private TextView childSeatsCountView;

    private TextView txtNoteIcon;
    private LinearLayout llHourlyIcon;
    private LinearLayout llStopsIcon;
    private LinearLayout llChildSeatsIcon;
    private LinearLayout llNoteIcon;

    private Listener listener;

    public PricesHeaderView(Context context) {
        super(context);
    }

    public PricesHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PricesHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* public methods */

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Reveals the hours row and fills it right away, so it does not show a stale or empty value.
     */
    public void showEditHours() {
        editHoursHolder.setVisibility(View.VISIBLE);
        updateSelectedHours();
    }

    /**
     * Leaves the row untouched when no duration is set, so the earlier text and color stay as they
     * were. Otherwise HoursPickerAdapter maps the minute count to a wheel index, and that index
     * picks the label from hourly_ride_wheel_values. The array needs an entry at every index the
     * mapping can return.
     */
    public void updateSelectedHours() {
        if (DataService.data().rideDurationMinutes != null) {
            hoursView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            int index = HoursPickerAdapter.getIndexFromMinutes(DataService.data().rideDurationMinutes);
            String[] hours = getResources().getStringArray(R.array.hourly_ride_wheel_values);
            hoursView.setText(hours[index]);
        }
    }

    /**
     * The count comes from the caller rather than DataService. Zero or a negative value shows the
     * gray safety prompt, and any positive count shows the accent text with the number filled in.
     */
    public void updateChildSeatsTitle(int count) {
        if (count > 0) {
            childSeatsCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            childSeatsCountView.setText(getContext().getString(R.string.child_seats_added, count));
        } else {
            childSeatsCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
            childSeatsCountView.setText(getContext().getString(R.string.think_safety));
        }
    }

    /**
     * A null or empty instruction string counts as no note, so the icon reads ADD and the label is
     * gray; otherwise the icon reads EDIT and the label uses the accent color.
     */
    public void updateDriverNoteTitle() {
        if (DataService.data().specialInstructions != null && !DataService.data().specialInstructions.isEmpty()) {
            noteAddedView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            txtNoteIcon.setText("EDIT");
            noteAddedView.setText(R.string.added);
        } else {
            noteAddedView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
            txtNoteIcon.setText("ADD");
            noteAddedView.setText(R.string.to_driver);
        }
    }

    public void updateStopsTitle() {
        // A null list is treated like an empty one and shows the gray prompt; with three stops,
        // the formatted stops_count_added text receives 3.
        if (DataService.data().stops != null && DataService.data().stops.size() > 0) {
            stopsCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            stopsCountView.setText(getResources().getString(R.string.stops_count_added, DataService.data().stops.size()));
        } else {
            stopsCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
            stopsCountView.setText(R.string.perhaps_coffee);
        }
    }

    /**
     * Only the child-seats option depends on ride-now mode; the other options keep their
     * visibility.
     */
    public void showRideNowMode(boolean rideNow) {
        findViewById(R.id.add_child_seats_holder).setVisibility(rideNow ? GONE : VISIBLE);
    }

    /* base methods */

    @Override
    protected int getLayoutId() {
        return R.layout.view_prices_header;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // The icon containers receive the taps, while the value text views below are the ones the
        // update methods rewrite.
        addStopHolder = findViewById(R.id.add_stop_holder);
        editHoursHolder = findViewById(R.id.edit_hours_holder);
        llHourlyIcon = findViewById(R.id.ll_hourly_icon);
        llStopsIcon = findViewById(R.id.ll_stops_icon);
        llChildSeatsIcon = findViewById(R.id.ll_child_seats_icon);
        llNoteIcon = findViewById(R.id.ll_note_icon);
        txtNoteIcon = findViewById(R.id.txt_note_icon);

        hoursView = findViewById(R.id.edit_hours_value);
        stopsCountView = findViewById(R.id.stops_value);
        childSeatsCountView = findViewById(R.id.child_seats_value);
        noteAddedView = findViewById(R.id.note_value);


        // Listeners are attached after the icon containers are looked up, since setupListeners
        // dereferences them.
        setupListeners();
    }

    private void setupListeners() {
        llHourlyIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.editHoursSelected();
                }

            }
        });

        llStopsIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addStopsSelected();
                }
            }
        });

        llChildSeatsIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addChildSeatsSelected();
                }
            }
        });

        llNoteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addNoteSelected();
                }
            }
        });
    }
}
