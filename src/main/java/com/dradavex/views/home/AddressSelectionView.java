/*
 * Hosts an AddressOptionsView plus extra panels for stops and drop-off, and turns the options
 * view's taps into Listener callbacks that depend on the current Mode. open applies a Mode, which
 * decides which panels and shortcut rows are shown; close reports the mode being left and then
 * resets it to Closed. In DropOff mode a three-row list offers hourly, round trip and as directed
 * rides, and the hourly row reveals a wheel of durations with confirm and cancel buttons. The
 * chosen drop-off type is rebuilt from DataService.data() each time drop-off mode is entered, and
 * cancel writes the hourly fields back there.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.adapters.HoursPickerAdapter;
import com.dradavex.model.Location;
import com.dradavex.model.Nearby;
import com.dradavex.model.TagState;
import com.dradavex.model.flight.Airport;
import com.dradavex.services.DataService;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;

public class AddressSelectionView extends BaseCompoundView {
    /**
     * Starts as Closed, a mode for which setMode changes no panel. Until open is first called, the
     * panels keep the visibility they were inflated with.
     */
    private Mode mode = Mode.Closed;

    public enum Mode {
        Pickup,
        Stop,
        DropOff,
        Place,
        Closed,
        Billing
    }

    public interface Listener {
        void onPickupSelected(final Object addressObject);
        void onStopSelected(final Object addressObject);
        void onDropOffSelected(final Object addressObject);
        void addTagSelected(TagState tagState);

        void onOpen(Mode mode);

        void onClose(Mode mode);

        void onAsDirectedSelected();
        void onRoundTripSelected();
        void onHourlyRideSelected(int rideLength);
    }

    private Location lastKnownLocation;
    private AddressOptionsView addressOptionsView;
    private Listener listener;

    private View stopContentHolder;
    private View dropOffContentHolder;

    private View dropoffTypesHolder;

    private TextView currentAddress;
    private RecyclerView dropOffTypesRecyclerView;

    private ArrayList<DropoffType> dropOffOptions;

    private DropOffTypeAdapter dropOffTypeAdapter;

    /**
     * The three rows are told apart by reference, so these fields must stay the same instances
     * held in dropOffOptions. selectedDropoffType is one of them or null.
     */
    private DropoffType asDirected;
    private DropoffType roundTripRide;
    private DropoffType hourlyRide;
    private DropoffType selectedDropoffType;


    private WheelView hoursPickerView;

    private RelativeLayout confirmButton;
    private TextView cancelButton;

    private static class DropoffType {
        String title;
        String subtitle;

        public DropoffType(String title, String subtitle){
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    /**
     * Rows are bound from dropOffOptions, which has to be built before this adapter is attached.
     */
    class DropOffTypeAdapter extends RecyclerView.Adapter<DropOffTypeViewHolder> {

        @Override
        public DropOffTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates through the App context rather than the parent's. If no inflater service
            // comes back, the method returns null.
            LayoutInflater inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            DropOffTypeViewHolder itemHolder;
            if(inflater != null) {
                View itemView = inflater.inflate(R.layout.view_drop_type_view, parent, false);
                itemHolder = new DropOffTypeViewHolder(itemView);

                return itemHolder;
            }

            return null;
        }

        @Override
        public void onBindViewHolder(DropOffTypeViewHolder holder, int position) {
            DropoffType dropoffType = dropOffOptions.get(position);

            TextView title = holder.itemView.findViewById(R.id.drop_off_type_title);
            TextView subtitle = holder.itemView.findViewById(R.id.drop_off_type_subtitle);

            ImageView checkMark = holder.itemView.findViewById(R.id.checkmark_icon);

            title.setText(dropoffType.title);
            subtitle.setText(dropoffType.subtitle);
            // The hourly checkmark follows the stored ride duration, not selectedDropoffType. After
            // cancel sets it to 0, the next rebind hides the checkmark. The null check is needed
            // because the duration is compared as a boxed value.
            if (dropoffType == hourlyRide && DataService.data().rideDurationMinutes != null && DataService.data().rideDurationMinutes > 0) {
                checkMark.setVisibility(VISIBLE);
            } else {
                checkMark.setVisibility(GONE);
            }

            // Tapping the hourly row opens the hours wheel with its buttons and marks hourly as the
            // selected type; the round trip and as directed rows go to the listener.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row that is neither the round trip nor the as directed instance is treated
                    // as the hourly row.
                    if (dropoffType == roundTripRide) {
                        listener.onRoundTripSelected();
                    } else if (dropoffType == asDirected) {
                        listener.onAsDirectedSelected();
                    } else {
                        showHourlyPickerView();
                        App.closeKeyboard(v);
                    }
                }
            });
        }

        /**
         * Marks hourly as selected and rebinds the rows. The checkmark still appears only once a
         * positive duration is stored.
         */
        public void showHourlyPickerView() {
            hoursPickerView.setVisibility(VISIBLE);
            confirmButton.setVisibility(VISIBLE);
            cancelButton.setVisibility(VISIBLE);
            selectedDropoffType = hourlyRide;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return dropOffOptions.size();
        }
    }

    private class DropOffTypeViewHolder extends RecyclerView.ViewHolder {
        public DropOffTypeViewHolder(View itemView) {
            super(itemView);
        }
    }

    public AddressSelectionView(Context context) {
        super(context);
    }

    public AddressSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAddressSelectionListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_home_address_selection;
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);

        stopContentHolder = root.findViewById(R.id.stop_content_holder);
        dropOffContentHolder = root.findViewById(R.id.dropoff_content_holder);

        currentAddress = root.findViewById(R.id.current_address);
        addressOptionsView = root.findViewById(R.id.address_options_view);

        dropOffTypesRecyclerView = (RecyclerView) findViewById(R.id.drop_off_types_recycler_view);
        dropOffTypesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        dropoffTypesHolder = findViewById(R.id.drop_off_types_holder);

        // The options are built before the adapter is created and attached, because getItemCount
        // reads dropOffOptions.
        createDropOffOptions();

        hoursPickerView = (WheelView) findViewById(R.id.hours_picker_view);
        setupHourWheel();

        dropOffTypeAdapter = new DropOffTypeAdapter();
        dropOffTypesRecyclerView.setAdapter(dropOffTypeAdapter);

        // The buttons and addressOptionsView must be found before setupListeners, which attaches
        // handlers to all three.
        confirmButton = findViewById(R.id.confirm);
        cancelButton = findViewById(R.id.cancel);

        setupListeners();
    }

    public DropOffTypeAdapter getDropOffTypeAdapter() {
        return dropOffTypeAdapter;
    }

    /**
     * Closed and Billing have no case, so they keep the current panels and shortcut visibility.
     * DropOff first recomputes selectedDropoffType and shows the home and work rows only when no
     * type is selected; with a type chosen, those rows keep their current visibility.
     */
    private void setMode(final Mode mode) {
        this.mode = mode;

        switch (mode) {
            case Stop:
                stopContentHolder.setVisibility(VISIBLE);
                dropOffContentHolder.setVisibility(GONE);
                addressOptionsView.showPredefinedPlaces();
                break;
            case Pickup:
                stopContentHolder.setVisibility(GONE);
                dropOffContentHolder.setVisibility(GONE);
                addressOptionsView.showPredefinedPlaces();
                break;
            case DropOff:
                stopContentHolder.setVisibility(GONE);
                dropOffContentHolder.setVisibility(VISIBLE);
                updateSelectedDropoffType();
                if (selectedDropoffType == null) {
                    addressOptionsView.showPredefinedPlaces();
                }
                break;
            case Place:
                stopContentHolder.setVisibility(GONE);
                dropOffContentHolder.setVisibility(GONE);
                addressOptionsView.hidePredefinedPlaces();
                break;
        }
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * The mode is applied before the view becomes visible and before onOpen, so the listener sees
     * the panels already arranged for that mode.
     */
    public void open(final Mode mode) {
        setMode(mode);

        setVisibility(VISIBLE);

        if (listener != null) {
            listener.onOpen(mode);
        }
    }

    /**
     * onClose receives the mode being left. Calling setMode(Closed) first would report Closed
     * instead.
     */
    public void close() {
        setVisibility(GONE);
        if (listener != null) {
            listener.onClose(this.mode);
        }
        setMode(Mode.Closed);
    }

    public void setRecentLocations(ArrayList<Location> locations) {
        addressOptionsView.setSuggestedLocations(locations);
    }

    public void setTaggedLocations(ArrayList<Location> locations) {
        addressOptionsView.setTaggedLocations(locations);
    }

    public void setNearbyPlaces(ArrayList<Nearby> places) {
        addressOptionsView.setNearbyPlaces(places);
    }

    public void setNearbyAirports(ArrayList<Airport> airports) {
        addressOptionsView.setNearbyAirports(airports);
    }

    public void setLastKnownLocation(Location lastKnownLocation) {
        this.lastKnownLocation = lastKnownLocation;
        currentAddress.setText(this.lastKnownLocation.address);
    }

    private void setupListeners() {
        addressOptionsView.setListener(new AddressOptionsView.Listener() {
            @Override
            public void addressSelected(Object addressObject) {
                dispatchSelectedAddress(addressObject);
            }

            @Override
            public void addTagSelected(TagState tagState) {
                dispatchAddTagSelected(tagState);
            }
        });

        // Acts only when hourly is the selected type and a listener is set; otherwise the tap is
        // ignored and the wheel stays open. The wheel position is turned into minutes by
        // HoursPickerAdapter.getMinutesFromIndex and passed to onHourlyRideSelected. This handler
        // stores nothing in DataService itself.
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && selectedDropoffType != null && selectedDropoffType.equals(hourlyRide)) {
                    int rideLength = HoursPickerAdapter.getMinutesFromIndex(hoursPickerView.getCurrentItem());

                    hoursPickerView.setVisibility(GONE);
                    confirmButton.setVisibility(GONE);
                    cancelButton.setVisibility(GONE);

                    dropOffTypesRecyclerView.getAdapter().notifyDataSetChanged();
                    listener.onHourlyRideSelected(rideLength);
                }
            }
        });

        // Clears the hourly state in DataService (duration 0, not hourly) whatever type was
        // selected, hides the wheel and both buttons, and clears the selection. The rebind then
        // drops the hourly checkmark because the duration is no longer positive.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hourlyRide.equals(selectedDropoffType)) {
                    hoursPickerView.setVisibility(GONE);
                }

                DataService.data().rideDurationMinutes = 0;
                DataService.data().isRideHourly = false;
                hoursPickerView.setVisibility(GONE);

                confirmButton.setVisibility(GONE);
                cancelButton.setVisibility(GONE);

                selectedDropoffType = null;

                dropOffTypesRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private void createDropOffOptions() {
        Resources resources = getResources();

        hourlyRide = new DropoffType(resources.getString(R.string.hourly_ride_title), resources.getString(R.string.hourly_ride_subtitle));

        roundTripRide = new DropoffType(resources.getString(R.string.round_trip_title), resources.getString(R.string.round_trip_subtitle));
        asDirected = new DropoffType(resources.getString(R.string.as_directed), resources.getString(R.string.as_directed_subtitle));

        dropOffOptions = new ArrayList<>();
        // The adding order fixes the row order: position 0 is hourly, 1 is round trip and 2 is as
        // directed.
        dropOffOptions.add(hourlyRide);
        dropOffOptions.add(roundTripRide);
        dropOffOptions.add(asDirected);
    }

    /**
     * A non-cyclic wheel stops at its first and last durations instead of wrapping around. Its
     * entries come from HoursPickerAdapter, whose mapping between index and minutes is also used
     * by the confirm handler and updateSelectedDropoffType.
     */
    private void setupHourWheel() {
        Typeface typeface = Typeface.DEFAULT;

        hoursPickerView.setTypeface(typeface);
        hoursPickerView.setDividerColor(ContextCompat.getColor(getContext(), R.color.gray));
        hoursPickerView.setTextColorOut(ContextCompat.getColor(getContext(), R.color.gray));
        hoursPickerView.setTextColorCenter(ContextCompat.getColor(getContext(), R.color.black));
        hoursPickerView.setCyclic(false);

        HoursPickerAdapter adapter = new HoursPickerAdapter(getContext());

        hoursPickerView.setAdapter(adapter);
    }

    /**
     * The keyboard is closed even when no listener is set. Place selections are reported as
     * pickups, and selections made in Closed or Billing mode reach no callback.
     */
    private void dispatchSelectedAddress(final Object addressObject) {
        App.closeKeyboard(this);
        if (listener != null) {
            switch (mode) {
                case Pickup:
                    listener.onPickupSelected(addressObject);
                    break;
                case Stop:
                    listener.onStopSelected(addressObject);
                    break;
                case DropOff:
                    listener.onDropOffSelected(addressObject);
                    break;
                case Place:
                    listener.onPickupSelected(addressObject);
                    break;
            }
        }
    }

    private void dispatchAddTagSelected(TagState tagState) {
        if (listener == null) return;
        listener.addTagSelected(tagState);
    }

    /**
     * Derives the selection from DataService.data(). returnRide picks round trip, but a positive
     * ride duration overrides it with hourly: for example, returnRide true with a duration of 120
     * minutes selects hourly. With neither set, the selection stays null. A negative index from
     * getIndexFromMinutes leaves the wheel on its current item.
     */
    private void updateSelectedDropoffType() {
        selectedDropoffType = null;

        if (DataService.data().returnRide) {
            selectedDropoffType = roundTripRide;
        }

        if (DataService.data().rideDurationMinutes != null && DataService.data().rideDurationMinutes > 0) {
            selectedDropoffType = hourlyRide;

            int index = HoursPickerAdapter.getIndexFromMinutes(DataService.data().rideDurationMinutes);
            if (index >= 0) {
                hoursPickerView.setCurrentItem(index);
            }
        }

        // Rebinds the rows so the hourly checkmark follows the stored duration.
        dropOffTypesRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Hides the options view's whole predefined positions holder, not just the home and work rows
     * that setMode toggles.
     */
    public void hidePredefinedPlaces() {
        addressOptionsView.hideView();
    }
}
