/*
 * Shows a card that offers a linked ride. One of three setters fills a pickup row, a destination
 * row and an action caption: for a pickup at an arrival airport, for a drop-off at a departure
 * airport, or for a return trip built from the shared DataService trip data. The setters use views
 * cached in bindViews, so they must run after it. A tap on the add button goes to the Listener if
 * one is set. On each layout pass that changes this view's bounds, onLayout moves and stretches a
 * dashed line between two icon holders.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dradavex.R;
import com.dradavex.model.Location;
import com.dradavex.model.flight.FlightCheckAirport;
import com.dradavex.model.flight.FlightPickupOption;
import com.dradavex.services.DataService;
import com.dradavex.util.LocationUtils;
import com.dradavex.views.base.BaseCompoundView;

public class AddLinkedRideView extends BaseCompoundView {

    /**
     * Optional receiver of add-button taps; while it is null, taps do nothing.
     */
    private Listener listener;

    private TextView pickupTitle;
    private TextView pickupSubtitle;
    private ImageView pickupIcon;
    private TextView destinationTitle;
    private TextView destinationSubtitle;
    private ImageView destinationIcon;
    private TextView actionTitle;
    /**
     * Dashed connector that onLayout positions between the center of lineUpperView, which is the
     * destination icon holder, and the center of lineLowerView, which is the pickup icon holder.
     */
    private View brokenLineView;
    private View lineUpperView;
    private View lineLowerView;

    public interface Listener {
        void onAddLinkedRide();
    }

    public AddLinkedRideView(Context context) {
        super(context);
    }

    public AddLinkedRideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AddLinkedRideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sets up a pickup at an arrival airport: the destination row names the airport and the pickup
     * row gets fixed reassurance text. A null terminal still makes the subtitle visible but leaves
     * its old text. Example: terminal "3" with IN becomes "3 Inside" before it is put into
     * terminal_no, and a null pickupOption leaves it as "3".
     */
    public void setArrivalAirport(FlightCheckAirport airport, String terminal, FlightPickupOption pickupOption) {
        destinationTitle.setText(LocationUtils.flightCheckAirportToString(airport));
        destinationSubtitle.setVisibility(View.VISIBLE);
        if (terminal != null) {
            destinationSubtitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            if (pickupOption != null) {
                terminal += pickupOption == FlightPickupOption.IN ? " Inside" : " Outside";
            }
            destinationSubtitle.setText(getResources().getString(R.string.terminal_no, terminal));
        }
        pickupTitle.setText(getResources().getString(R.string.sit_back_and_relax).toUpperCase());
        pickupSubtitle.setVisibility(View.VISIBLE);
        pickupSubtitle.setText(getResources().getString(R.string.your_driver_will_be_there_message));
        actionTitle.setText(getResources().getString(R.string.pick_me_up_when_i_land));
    }

    /**
     * Mirror of setArrivalAirport for a departure airport: the airport goes in the pickup row, the
     * reassurance text goes in the destination row, and the pickup row gets the drop-off icon.
     */
    public void setDepartureAirport(FlightCheckAirport airport) {
        pickupTitle.setText(LocationUtils.flightCheckAirportToString(airport));
        pickupSubtitle.setVisibility(View.GONE);
        pickupIcon.setImageResource(R.drawable.trip_info_drop_off);
        destinationTitle.setText(getResources().getString(R.string.sit_back_and_relax).toUpperCase());
        destinationSubtitle.setVisibility(View.VISIBLE);
        destinationSubtitle.setText(getResources().getString(R.string.get_to_your_flight_on_time_message));
        destinationIcon.setImageResource(R.drawable.trip_info_start_location);
        actionTitle.setText(getResources().getString(R.string.take_me_to_the_airport));
    }

    /**
     * Builds a return trip from the DataService data as it is at call time: the pickup row shows
     * pickupLocation, the destination row shows dropOffLocation, and the icons are swapped as in
     * setDepartureAirport.
     */
    public void setLinkedReturnRide() {
        actionTitle.setText(R.string.add_a_return_trip);

        pickupTitle.setText(DataService.data().pickupLocation.address);
        pickupSubtitle.setVisibility(View.GONE);
        pickupIcon.setImageResource(R.drawable.trip_info_drop_off);

        // Exactly two stops are shown in reverse order, with index 1 in slot one and index 0 in
        // slot two. Any other non-empty count, such as 1 or 3, shows only index 0. An empty list
        // hides both slots.
        if (!DataService.data().stops.isEmpty()) {
            if (DataService.data().stops.size() == 2) {
                setFirstStop(DataService.data().stops.get(1));
                setSecondStop(DataService.data().stops.get(0));
            } else {
                setFirstStop(DataService.data().stops.get(0));
                hideStopTwo();
            }
        } else {
            hideStopOne();
            hideStopTwo();
        }

        destinationTitle.setText(DataService.data().dropOffLocation.address);
        // INVISIBLE rather than GONE keeps the subtitle's space reserved in the layout.
        destinationSubtitle.setVisibility(View.INVISIBLE);
        destinationIcon.setImageResource(R.drawable.trip_info_start_location);
    }

    /**
     * The stop helpers look their views up by id on every call. Each one toggles a row holder
     * together with its icon holder, so the text and icon columns stay in step.
     */
    private void setFirstStop(Location location) {
        showStopOne();
        TextView stopLocation = findViewById(R.id.stop_one_location_title);
        stopLocation.setText(location.address);
    }

    private void setSecondStop(Location location) {
        showStopTwo();
        TextView stopLocation = findViewById(R.id.stop_two_location_title);
        stopLocation.setText(location.address);
    }

    private void hideStopOne() {
        findViewById(R.id.stop_one_holder).setVisibility(GONE);
        findViewById(R.id.stop_one_location_icon_holder).setVisibility(GONE);
    }

    private void showStopOne() {
        findViewById(R.id.stop_one_holder).setVisibility(VISIBLE);
        findViewById(R.id.stop_one_location_icon_holder).setVisibility(VISIBLE);
    }

    private void hideStopTwo() {
        findViewById(R.id.stop_two_holder).setVisibility(GONE);
        findViewById(R.id.stop_two_location_icon_holder).setVisibility(GONE);
    }

    private void showStopTwo() {
        findViewById(R.id.stop_two_holder).setVisibility(VISIBLE);
        findViewById(R.id.stop_two_location_icon_holder).setVisibility(VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_add_linked_ride;
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        pickupTitle = v.findViewById(R.id.pickup_location_title);
        pickupSubtitle = v.findViewById(R.id.pickup_location_subtitle);
        pickupIcon = v.findViewById(R.id.pickup_location_icon);
        destinationTitle = v.findViewById(R.id.destination_location_title);
        destinationSubtitle = v.findViewById(R.id.destination_location_subtitle);
        destinationIcon = v.findViewById(R.id.location_icon);
        actionTitle = v.findViewById(R.id.action_title);

        brokenLineView = v.findViewById(R.id.broken_line_view);
        lineUpperView = v.findViewById(R.id.location_icon_holder);
        lineLowerView = v.findViewById(R.id.pickup_location_icon_holder);

        v.findViewById(R.id.add_linked_ride_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddLinkedRide();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Stretch the dashed line between the centers of the two location icons
            float newX = getCenterX(lineUpperView) - brokenLineView.getWidth() / 2f;
            // Worked example: an upper holder at y 100 with height 40 gives newY 120, and a lower
            // holder at y 300 gives 320, so the line starts at 120 and is 200 tall.
            float newY = getCenterY(lineUpperView);
            float newBottomY = getCenterY(lineLowerView);
            if (lineParamsChangedEnough(brokenLineView, newX, newY, newBottomY)) {
                brokenLineView.setX(newX);
                brokenLineView.setY(newY);
                ViewGroup.LayoutParams lp = brokenLineView.getLayoutParams();
                lp.height = (int) (newBottomY - newY);
                brokenLineView.setLayoutParams(lp);
            }
        }
    }

    /**
     * getWidth()/2 and getHeight()/2 are integer divisions, so an odd size loses the half pixel: x
     * 10 with width 41 gives 30, not 30.5.
     */
    private static float getCenterX(View v) {
        return v.getX() + v.getWidth() / 2;
    }

    private static float getCenterY(View v) {
        return v.getY() + v.getHeight() / 2;
    }

    /**
     * Returns true as soon as x, y or height differs by more than 0.5 px. Example: y 120.3 against
     * 120.0 differs by 0.3, which does not count, while height 199 against 200 differs by 1, which
     * does.
     */
    private static boolean lineParamsChangedEnough(View line, float newX, float newY, float newBottomY) {
        float difX = Math.abs(line.getX() - newX);
        if (difX > 0.5f) {
            return true;
        }

        float difY = Math.abs(line.getY() - newY);
        if (difY > 0.5f) {
            return true;
        }

        float difHeight = Math.abs(line.getHeight() - (newBottomY - newY));
        if (difHeight > 0.5f) {
            return true;
        }

        return false;
    }
}
