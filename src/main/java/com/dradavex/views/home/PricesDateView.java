/*
 * Shows the pickup date and an estimated-arrival line for the ride held in the shared DataService,
 * plus a plane icon when flight info is present. The host calls updatePickupTime after the data
 * changes, and bindViews must already have run because the method writes into the views it looked
 * up. Taps on the ETA button are relayed to the optional Listener. showRideNowMode hides the whole
 * view for immediate rides.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.services.DataService;
import com.dradavex.util.DateUtils;
import com.dradavex.views.base.BaseCompoundView;

public class PricesDateView extends BaseCompoundView {
    /**
     * Callback for the ETA info button; it is optional and skipped while unset.
     */
    public interface Listener {
        void etaInfoSelected();
    }

    private View nextView;
    private ImageButton ibEta;
    private TextView pickupDateView;
    private TextView earliestArrivalView;
    private View planeIconView;
    private Listener listener;

    /* constructors */

    public PricesDateView(Context context) {
        super(context);
    }

    public PricesDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PricesDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* public methods */

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Picks a formatter by ride kind. Airport pickups or drop-offs, and any ride being edited, use
     * the airport formats for both lines. Other rides use the plain date format, and hourly rides
     * show their booked duration instead of an arrival time.
     */
    public void updatePickupTime() {
        DataService data = DataService.data();
        if (data.pickupLocation.locationType.equalsIgnoreCase("AIRPORT") ||
                data.dropOffLocation.locationType.equalsIgnoreCase("AIRPORT")) {
            pickupDateView.setText(DateUtils.toPickupTimeFullDateAirport(data.pickupDate, data.pickupLocation));
            earliestArrivalView.setText(getResources().getString(R.string.estimated_arrival_at_destination, DateUtils.toEstimatedArrivalFormAirport(data.getEstimatedArrivalDate(), data.pickupLocation)));
        } else if (DataService.isRideEditingInProgress()) {
            pickupDateView.setText(DateUtils.toPickupTimeFullDateAirport(data.pickupDate, data.pickupLocation));
            earliestArrivalView.setText(getResources().getString(R.string.estimated_arrival_at_destination, DateUtils.toEstimatedArrivalFormAirport(data.getEstimatedArrivalDate(), data.pickupLocation)));
        } else {
            pickupDateView.setText(DateUtils.toPickupTimeFullDate(data.pickupDate, data.pickupLocation));
            if (data.isRideHourly) {
                // Durations above one hour index a half-hour table: 90 minutes gives 90 / 30 - 1 =
                // 2 and 120 gives 3, so the array needs an entry at every index a booked duration
                // can produce. Durations of 60 or less show the raw minute count.
                // rideDurationMinutes is unboxed here, so it has to be set for hourly rides.
                if (data.rideDurationMinutes > 60) {
                    String[] hours = getResources().getStringArray(R.array.hourly_ride_hours_values);
                    int pos = data.rideDurationMinutes / 30 - 1;
                    String hourValue = hours[pos];
                    earliestArrivalView.setText(getResources().getString(R.string.estimated_arrival_at_destination_hours, hourValue));
                } else {
                    earliestArrivalView.setText(getResources().getString(R.string.estimated_arrival_at_destination_minutes, data.rideDurationMinutes));
                }
            } else {
                earliestArrivalView.setText(getResources().getString(R.string.estimated_arrival_at_destination, DateUtils.toEstimatedArrivalForm(data.getEstimatedArrivalDate(), data.pickupLocation)));
            }
        }
        // Runs after every branch, so the icon follows the flight info whichever format was used.
        planeIconView.setVisibility(data.flightInfo != null ? VISIBLE : GONE);
    }

    public void showRideNowMode(boolean rideNow) {
        setVisibility(rideNow ? GONE : VISIBLE);
    }

    public void showNext() {
        nextView.setVisibility(VISIBLE);
    }

    /* base methods */

    @Override
    protected int getLayoutId() {
        return R.layout.view_prices_date;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        pickupDateView = view.findViewById(R.id.date);
        earliestArrivalView = view.findViewById(R.id.earliest_arrival);
        ibEta = view.findViewById(R.id.ib_eta);
        planeIconView = view.findViewById(R.id.plane_icon);
        nextView = view.findViewById(R.id.next_image);
        // The click only forwards to the listener; showing any dialog is left to the host.
        ibEta.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEtaInformationDialog();
            }
        });
    }

    private void showEtaInformationDialog() {
        if (listener != null) {
            listener.etaInfoSelected();
        }
    }
}
