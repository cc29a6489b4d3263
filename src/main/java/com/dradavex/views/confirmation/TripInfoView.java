/*
 * Shows the confirmation summary of a ride: either a ride-now ETA or the scheduled date and time,
 * the vehicle class with its image and capacity limits, child-seat and note indicators, a
 * wait-time switch, a round-trip marker, and an itinerary list. bindViews finds the child views
 * and wires the listeners. setData stores a DataService, and refreshTripInfo fills the header from
 * it. setLocations hands over the list that the inner adapter reads to draw one row per stop. The
 * adapter's rows read the same outer data and locations fields, so those must be set before the
 * list is refreshed.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.model.Location;
import com.dradavex.services.DataService;
import com.dradavex.util.DateUtils;
import com.dradavex.util.LocationUtils;
import com.dradavex.util.StringUtils;
import com.dradavex.views.base.BaseCompoundView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Creates a view displaying details about the ride.
 */

public class TripInfoView extends BaseCompoundView {

    /**
     * Fired through setupListeners when the click grabber area is tapped and a callback has been
     * set.
     */
    public interface TripInfoViewCallback {
        void editSelected();
    }

    /**
     * Stays null until setCallback is called; while it is null, taps on the edit area do nothing.
     */
    private TripInfoViewCallback callback;

    /**
     * Snapshot passed to setData. refreshTripInfo does nothing while it is null, and the adapter
     * rows read it too. Some reads use the global DataService.data() instead of this field.
     */
    private DataService data;
    private ImageView infoIcon;
    private Switch authorizedWaitApplicableSwitch;
    private View tripDateHolder;
    private RideNowHolder rideNowHolder;
    private TextView tripDateTextView;
    private TextView tripTimeTextView;
    private TextView tripTimeAmPmTextView;
    private TextView tripCarClassTextView;
    private TextView tvRideType;
    private ImageView tripPriceCarIcon;
    private TextView tripPaxLimitTextView;
    private TextView tripLuggageLimitTextView;
    private ImageView noteAddedImageView;
    private ImageView childSeatsAddedImageView;
    private View roundTripHolder;
    private View contentHolder;
    private View clearButtonView;
    private View clearButtonOutlineView;
    private RecyclerView tripItineraryRecyclerView;

    /**
     * Kept as given, not copied. Later changes to the list only show after setLocations or
     * refreshLocationsInfo. A null list gives zero rows.
     */
    private ArrayList<Location> locations;

    private View clickGrabberView;
    private RelativeLayout selectRideType;
    private TextView tvRideTypeName;
    private Spinner rideTypeSpinner;
    /**
     * Recomputed on every refreshTripInfo call: the vehicle type image is tried first, then the
     * edit info image.
     */
    String imageNameUrl;

    String resIdParent;

    public void setCallback(TripInfoViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Relies on the adapter set in bindViews, so it must not be called before the views are bound.
     */
    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
        tripItineraryRecyclerView.getAdapter().notifyDataSetChanged();
    }


    public TripInfoView(Context context) {
        super(context);
    }

    public TripInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TripInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The ids looked up in bindViews are expected to come from this layout.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.view_confirmation_trip_info;
    }

    /**
     * super runs first, then the views are found. showClearButton(false) is called only after
     * contentHolder, roundTripHolder and both clear views are assigned, because it reads all of
     * them. setupListeners comes after clickGrabberView is found.
     */
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        tripDateHolder = findViewById(R.id.date_and_time_holder);

        infoIcon = (ImageView) findViewById(R.id.info_icon);
        infoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled, so only the OK button closes it.
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle("Authorize Wait Time")
                        .setMessage(R.string.authorize_wait_time_info)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        rideNowHolder = new RideNowHolder(findViewById(R.id.ride_now_date_time_holder));
        tripDateTextView = (TextView) findViewById(R.id.trip_date);
        tripTimeTextView = (TextView) findViewById(R.id.trip_time);
        tripTimeAmPmTextView = (TextView) findViewById(R.id.trip_am_pm);
        tripCarClassTextView = (TextView) findViewById(R.id.trip_car_class_name);
        tripPriceCarIcon = (ImageView) findViewById(R.id.price_icon);
        tripPaxLimitTextView = (TextView) findViewById(R.id.pax_limit);
        tripLuggageLimitTextView = (TextView) findViewById(R.id.luggage_limit);
        noteAddedImageView = (ImageView) findViewById(R.id.note_added_icon);
        childSeatsAddedImageView = (ImageView) findViewById(R.id.child_seats_added_icon);
        // Found on the view passed in, while the other children are found through this view.
        authorizedWaitApplicableSwitch = (Switch) view.findViewById(R.id.authorized_wait_applicable_switch);
        roundTripHolder = findViewById(R.id.round_trip_holder);

        authorizedWaitApplicableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes to the global DataService instance, not to the data field.
                // refreshTripInfo's setChecked also fires this listener whenever the state
                // changes, which copies data.authorizedWaitApplicable back into the global.
                DataService.data().authorizedWaitApplicable = isChecked;
            }
        });

        tripItineraryRecyclerView = (RecyclerView) findViewById(R.id.trip_itinerary_recycler_view);
        // With no orientation given, the LinearLayoutManager stacks the itinerary rows vertically.
        tripItineraryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        contentHolder = view.findViewById(R.id.content_holder);


        // Set once here. setLocations and refreshLocationsInfo only notify this adapter and never
        // replace it.
        tripItineraryRecyclerView.setAdapter(new TripInfoLocationAdapter());

        clearButtonView = findViewById(R.id.clear_button);
        clearButtonOutlineView = findViewById(R.id.clear_button_outline);

        clickGrabberView = findViewById(R.id.click_grabber);

        // Starts with the clear button hidden and the content anchored below the round trip
        // holder.
        showClearButton(false);

        setupListeners();

    }

    /**
     * Only blocks taps by the user. Programmatic setChecked still changes the switch and fires its
     * listener.
     */
    public void setauthorizedWaitApplicableSwitchClickable(boolean b) {
        authorizedWaitApplicableSwitch.setClickable(b);
    }

    /**
     * Does nothing in preview mode. Otherwise it fills the spinner from the array resource and
     * selects the entry whose text matches vehicleTypeCategory, ignoring case. The loop does not
     * stop at the first match, so the last matching entry wins. With no match, the spinner keeps
     * whatever position the new adapter starts at.
     */
    public void canEditRide(String vehicleTypeCategory) {
        if (!DataService.data().isInPreviewMode()) {
        tvRideType.setText("Select Ride Type");
        this.rideTypeSpinner.setEnabled(true);
        this.rideTypeSpinner.setVisibility(View.VISIBLE);
        ArrayAdapter eventsRideType = ArrayAdapter.createFromResource(
                getContext(), R.array.evetns_ride_type,
                android.R.layout.simple_spinner_item);

        eventsRideType.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        rideTypeSpinner.setAdapter(eventsRideType);
        if (rideTypeSpinner.getAdapter() != null) {
            for (int i = 0; i < rideTypeSpinner.getAdapter().getCount(); i++) {
                if (rideTypeSpinner.getAdapter().getItem(i).toString()
                        .equalsIgnoreCase(vehicleTypeCategory)) {
                    rideTypeSpinner.setSelection(i);
                }
            }
        }
        tvRideTypeName.setVisibility(View.GONE);

    }
    }

    /**
     * Also moves contentHolder. addRule with BELOW replaces the previous BELOW anchor, so the
     * content sits under the clear button outline when it is shown, and under the round trip
     * holder when it is hidden. The cast needs contentHolder's parent to be a RelativeLayout.
     */
    public void showClearButton(boolean show) {
        clearButtonView.setVisibility(show ? View.VISIBLE : View.GONE);
        clearButtonOutlineView.setVisibility(show ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentHolder.getLayoutParams();
        if (show) {
            params.addRule(RelativeLayout.BELOW, clearButtonOutlineView.getId());
        } else {
            params.addRule(RelativeLayout.BELOW, roundTripHolder.getId());
        }
        contentHolder.setLayoutParams(params);
    }

    /**
     * Only the header is refreshed here. The itinerary rows need refreshLocationsInfo or
     * setLocations.
     */
    public void setData(DataService data) {
        this.data = data;
        refreshTripInfo();
    }

    public void refreshLocationsInfo() {
        tripItineraryRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Returns without touching anything unless both data and its selected price are present. Views
     * then keep whatever they showed before.
     */
    public void refreshTripInfo() {
        if (data != null && data.selectedPrice != null) {
            if (data.rideNow) {
                rideNowHolder.holder.setVisibility(View.VISIBLE);
                tripDateHolder.setVisibility(View.GONE);
                // INVISIBLE keeps the limits row's space, so the layout does not shift between
                // ride-now and scheduled modes.
                findViewById(R.id.limitations_holder).setVisibility(View.INVISIBLE);

                if (data.eta != null) {
                    // Defaults to 5 minutes when the ETA has no value. A value of 12.7 is passed
                    // as a double to the format string, but the (int) cast later adds only 12
                    // minutes.
                    double eta = 5D;
                    if (data.eta.timeInMinutes != null) {
                        eta = data.eta.timeInMinutes;
                    }
                    rideNowHolder.etaTextView.setText(getResources().getString(R.string.ride_now_time_pickup, eta));

                    Calendar calendar = Calendar.getInstance();
                    // Setting a zone changes only the calendar's fields, not the instant returned
                    // by getTime. The zone matters for the later minute addition and for the
                    // formatters.
                    TimeZone timeZoneForLocation = DateUtils.getTimeZoneForLocation(data.pickupLocation);
                    if (timeZoneForLocation != null) {
                        calendar.setTimeZone(timeZoneForLocation);
                    }

                    // Moves a past pickup date forward to now. This changes the shared data
                    // object, not just the display.
                    if (data.pickupDate.before(calendar.getTime())) {
                        data.pickupDate = calendar.getTime();
                    }

                    // The ETA is added only after the clamp, so pickupDate stays at now while the
                    // shown arrival is now plus the ETA. For example, 10:00 with a 5 minute ETA
                    // shows 10:05.
                    calendar.add(Calendar.MINUTE, (int) eta);

                    rideNowHolder.dateTextView.setText(DateUtils.toTripEstimatedArrivalForm(calendar.getTime(), data.pickupLocation));
                    rideNowHolder.timezoneTextView.setText(DateUtils.getAbbreviatedTimeZone(calendar.getTime(), data.pickupLocation));
                } else {
                    rideNowHolder.etaTextView.setText(getResources().getString(R.string.not_applicable));
                    rideNowHolder.dateTextView.setText("");
                    rideNowHolder.timezoneTextView.setText("");
                }
            } else {
                rideNowHolder.holder.setVisibility(View.GONE);
                tripDateHolder.setVisibility(View.VISIBLE);
                findViewById(R.id.limitations_holder).setVisibility(View.VISIBLE);
                Calendar tripTime = Calendar.getInstance();
                tripTime.setTime(data.pickupDate);
                // An airport pickup's date already holds pickupDateTimeOffsetMinutes (the airport
                // screen sets it to the landing plus the offset), so it is shown as it is.
                Date tripDate = tripTime.getTime();

                if (data.editInfo != null){
                    // Coming from the ride screen the date is also the pickup zone's.
                    if (data.editInfo.fromRideActivity){
                        tripDateTextView.setText(DateUtils.toPickupTimeShortDate(tripDate, data.pickupLocation));
                    }
                    else {
                        tripDateTextView.setText(DateUtils.toPickupTimeShortDate(tripDate, data.pickupLocation));
                    }
                } else {
                    tripDateTextView.setText(DateUtils.toPickupTimeShortDate(tripDate, data.pickupLocation));
                }

                // The airport formatters are used in preview mode, when either end is an airport,
                // or while a ride edit is in progress. The plain formatters are used otherwise.
                // The airport test calls equalsIgnoreCase on both location types, so both must be
                // non-null.
                if (data.isInPreviewMode()){
                    tripTimeTextView.setText(DateUtils.toTripHoursMinutesAirport(tripDate, data.pickupLocation));
                    tripTimeAmPmTextView.setText(DateUtils.toTripAmPmAirport(tripDate, data.pickupLocation));
                }else if (data.pickupLocation.locationType.equalsIgnoreCase("AIRPORT") ||
                        data.dropOffLocation.locationType.equalsIgnoreCase("AIRPORT")) {
                    tripTimeTextView.setText(DateUtils.toTripHoursMinutesAirport(tripDate, data.pickupLocation));
                    tripTimeAmPmTextView.setText(DateUtils.toTripAmPmAirport(tripDate, data.pickupLocation));
                } else {
                    if (DataService.isRideEditingInProgress()) {
                        tripTimeTextView.setText(DateUtils.toTripHoursMinutesAirport(tripDate, data.pickupLocation));
                        tripTimeAmPmTextView.setText(DateUtils.toTripAmPmAirport(tripDate, data.pickupLocation));
                    } else {
                        tripTimeTextView.setText(DateUtils.toTripHoursMinutes(tripDate, data.pickupLocation));
                        tripTimeAmPmTextView.setText(DateUtils.toTripAmPm(tripDate, data.pickupLocation));
                    }
                }
            }

            // Falls back to the raw vehicle type code when the type or its description is missing.
            if (data.selectedPrice.vehicleType != null && data.selectedPrice.vehicleType.vehicleTypeDescription != null) {
                tripCarClassTextView.setText(StringUtils.getCarClassForDisplay(data.selectedPrice.vehicleTypeCode, data.selectedPrice.vehicleType.vehicleTypeDescription));
            } else {
                tripCarClassTextView.setText(data.selectedPrice.vehicleTypeCode);
            }

            // Getting car Image Url
            imageNameUrl = null;
            if (data.selectedPrice != null &&
                    data.selectedPrice.vehicleType != null &&
                    data.selectedPrice.vehicleType.imageUrl != null &&
                    !data.selectedPrice.vehicleType.imageUrl.isEmpty()) {
                imageNameUrl = data.selectedPrice.vehicleType.imageUrl;
            } else if (data.editInfo != null && data.editInfo.imageUrl != null && !data.editInfo.imageUrl.isEmpty()) {
                imageNameUrl = data.editInfo.imageUrl;
            }

            // With no URL, the bundled car drawable is loaded, and the same drawable is used as
            // the error image.
            if (imageNameUrl != null && !imageNameUrl.isEmpty()) {
                Picasso.with(getContext()).load(imageNameUrl).into(tripPriceCarIcon);
            } else {
                Picasso.with(getContext()).load(R.drawable.debc_fallback_car).error(R.drawable.debc_fallback_car).into(tripPriceCarIcon);
            }
            // INVISIBLE rather than GONE keeps the row's spacing for the GLX class.
            if (StringUtils.isCarClassGLX(data.selectedPrice.vehicleTypeCode)) {
                tripPaxLimitTextView.setVisibility(View.INVISIBLE);
                tripLuggageLimitTextView.setVisibility(View.INVISIBLE);
            } else {
                tripPaxLimitTextView.setVisibility(View.VISIBLE);
                tripLuggageLimitTextView.setVisibility(View.VISIBLE);
            }

            // With no vehicle type, the limit texts are left as the previous refresh set them.
            if (data.selectedPrice.vehicleType != null) {
                tripPaxLimitTextView.setText(getContext().getString(R.string.limit, data.selectedPrice.vehicleType.passengerCapacity));
                tripLuggageLimitTextView.setText(getContext().getString(R.string.limit, data.selectedPrice.vehicleType.luggageCapacity));
            }
            if (data.getChildSeatsCount() > 0) {
                childSeatsAddedImageView.setImageResource(R.drawable.child_added);
            } else {
                childSeatsAddedImageView.setImageResource(R.drawable.child_seats_not_added);
            }

            // Reads the note from the global DataService instance, not from the data field.
            if (DataService.data().specialInstructions != null && !DataService.data().specialInstructions.isEmpty()) {
                noteAddedImageView.setImageResource(R.drawable.note_added);
            } else {
                noteAddedImageView.setImageResource(R.drawable.note_not_added);
            }

            authorizedWaitApplicableSwitch.setChecked(data.authorizedWaitApplicable);

            // The round trip holder's visibility also affects the layout, because
            // showClearButton(false) anchors the content below it.
            roundTripHolder.setVisibility(data.roundTrip ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Making the grabber unclickable stops taps from reaching the callback. setOnClickListener
     * marks a view clickable again, so setupListeners must not run after this call.
     */
    public void hideEditRideButton() {
        findViewById(R.id.edit_button).setVisibility(View.GONE);
        findViewById(R.id.edit_button_outline).setVisibility(View.GONE);
        clickGrabberView.setClickable(false);
    }

    public void showEditRideButton() {
        findViewById(R.id.edit_button).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_button_outline).setVisibility(View.VISIBLE);
        clickGrabberView.setClickable(true);
    }

    /**
     * The callback is checked on each tap, so setCallback may be called before or after binding.
     */
    private void setupListeners() {
        clickGrabberView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.editSelected();
                }
            }
        });
    }

    /**
     * Groups the ride-now views, each found inside the passed holder view. The holder's visibility
     * switches the whole ride-now block.
     */
    private static class RideNowHolder {

        public View holder;
        public TextView etaTextView;
        public TextView timezoneTextView;
        public TextView dateTextView;

        public RideNowHolder(View holder) {
            this.holder = holder;
            etaTextView = (TextView) holder.findViewById(R.id.ride_now_eta);
            timezoneTextView = (TextView) holder.findViewById(R.id.ride_now_timezone);
            dateTextView = (TextView) holder.findViewById(R.id.ride_now_date);
        }

    }

    /**
     * Caches the row's child views, which the adapter reuses for both the location and hourly row
     * types.
     */
    private class TripInfoLocationViewHolder extends RecyclerView.ViewHolder {

        public ImageView upperDottedLine;
        public ImageView locationIcon;
        public ImageView stopwatchIcon;
        public ImageView bottomDottedLine;
        public TextView locationTitleView;
        public TextView locationSubtitleView;

        TripInfoLocationViewHolder(View itemView) {
            super(itemView);

            upperDottedLine = (ImageView) itemView.findViewById(R.id.upper_dotted_line);
            locationIcon = (ImageView) itemView.findViewById(R.id.location_icon);
            stopwatchIcon = (ImageView) itemView.findViewById(R.id.stopwatch_icon);
            bottomDottedLine = (ImageView) itemView.findViewById(R.id.bottom_dotted_line);
            locationTitleView = (TextView) itemView.findViewById(R.id.location_title);
            locationSubtitleView = (TextView) itemView.findViewById(R.id.location_subtitle);

        }

    }

    /**
     * Positions below locations.size() are location rows. The one extra position, added only when
     * there is a single location, becomes the hourly drop-off row.
     */
    private class TripInfoLocationAdapter extends RecyclerView.Adapter<TripInfoLocationViewHolder> {

        private final int LOCATION_ELEMENT = 0;
        private final int DROP_OFF_HOUR_ELEMENT = 1;

        private TripInfoLocationAdapter() {
        }

        @Override
        public int getItemViewType(int position) {
            // With one location the count is 2, so position 0 is a location row and position 1 is
            // the drop-off hour row.
            if (position < locations.size()) {
                return LOCATION_ELEMENT;
            } else {
                return DROP_OFF_HOUR_ELEMENT;
            }
        }

        @Override
        public TripInfoLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the application context from App rather than the parent's context.
            LayoutInflater li = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = null;
            // Both row types share one layout, and the binding methods make them differ.
            // getItemViewType only returns 0 or 1, so the default case is not reached.
            switch (viewType) {
                case LOCATION_ELEMENT:
                case DROP_OFF_HOUR_ELEMENT:
                    view = li.inflate(R.layout.view_trip_info_location, parent, false);
                    break;
                default:
                    return null;
            }

            TripInfoLocationViewHolder holder = new TripInfoLocationViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(TripInfoLocationViewHolder holder, int position) {

            if (holder.getItemViewType() == LOCATION_ELEMENT) {
                bindLocation(holder, position);
            }

            if (holder.getItemViewType() == DROP_OFF_HOUR_ELEMENT) {
                bindHourlyDropOff(holder);
            }
        }

        /**
         * Fills the trailing row of a single-location itinerary. Its bottom line is cleared
         * because no row follows it.
         */
        private void bindHourlyDropOff(TripInfoLocationViewHolder holder) {
            holder.bottomDottedLine.setImageResource(0);

            int minutes = 0;
            // minutes stays 0 unless the ride is hourly and the requested value parses above zero.
            // A non-numeric string makes parseInt throw NumberFormatException.
            if (data.isRideHourly && data.selectedPrice.hourlyRideMinutesRequested != null && Integer.parseInt(data.selectedPrice.hourlyRideMinutesRequested) > 0) {
                if (data.selectedPrice.hourlyRideMinutesRequested != null) {
                    minutes = Integer.parseInt(data.selectedPrice.hourlyRideMinutesRequested);

                }
            }

            // As-directed takes precedence over any hourly duration.
            if (data.isAsDirected) {
                holder.locationTitleView.setText(getResources().getString(R.string.as_directed));
                holder.locationSubtitleView.setVisibility(View.GONE);
            } else if (minutes > 0) {
                // The 0.# pattern keeps at most one decimal. For example, 45 uses the minutes
                // string, 60 gives "1 HOUR", 90 gives "1.5 HOUR", 120 gives "2 HOURS", and 125
                // rounds 2.083 to "2.1 HOURS".
                if (minutes < 60) {
                    holder.locationTitleView.setText(getResources().getString(R.string.hourly_ride_duration_minutes, minutes));
                } else if (minutes < 120) {
                    Double Hours = Double.valueOf(minutes) / 60;
                    DecimalFormat decimalFormat0_1 = new DecimalFormat("0.#");
                    holder.locationTitleView.setText(getResources().getString(R.string.hourly_ride_duration_hour) + " " + decimalFormat0_1.format(Hours) + " HOUR");
                } else {
                    Double Hours = Double.valueOf(minutes) / 60;
                    DecimalFormat decimalFormat0_1 = new DecimalFormat("0.#");
                    holder.locationTitleView.setText(getResources().getString(R.string.hourly_ride_duration_hour) + " " + decimalFormat0_1.format(Hours) + " HOURS");
                }

                // The end time is the pickup plus the booked minutes. A 14:00 pickup with 150
                // minutes shows until 16:30.
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.setTime(data.pickupDate);
                tempCalendar.add(Calendar.MINUTE,minutes);
                holder.locationSubtitleView.setVisibility(View.VISIBLE);
                // Uses the same formatter choice as the scheduled time in refreshTripInfo.
                if (data.isInPreviewMode()){
                    holder.locationSubtitleView.setText(getResources().getString(R.string.until_time, DateUtils.toTripHoursMinutesAirport(tempCalendar.getTime(), data.pickupLocation)));
                }else if (data.pickupLocation.locationType.equalsIgnoreCase("AIRPORT") ||
                        data.dropOffLocation.locationType.equalsIgnoreCase("AIRPORT")) {
                    holder.locationSubtitleView.setText(getResources().getString(R.string.until_time, DateUtils.toTripHoursMinutesAirport(tempCalendar.getTime(), data.pickupLocation)));
                } else {
                    if (DataService.isRideEditingInProgress()) {
                        holder.locationSubtitleView.setText(getResources().getString(R.string.until_time, DateUtils.toTripHoursMinutesAirport(tempCalendar.getTime(), data.pickupLocation)));
                    } else {
                        holder.locationSubtitleView.setText(getResources().getString(R.string.until_time, DateUtils.toTripHoursMinutes(tempCalendar.getTime(), data.pickupLocation)));
                    }
                }
            } else {
                // Used when the ride is neither as-directed nor has a positive duration.
                holder.locationTitleView.setText(getResources().getString(R.string.hourly_ride_title).toUpperCase());
                holder.locationSubtitleView.setVisibility(View.GONE);
            }

            // The stopwatch replaces the pin, and INVISIBLE keeps the row's text aligned with the
            // location rows.
            holder.locationIcon.setVisibility(View.INVISIBLE);
            holder.stopwatchIcon.setVisibility(View.VISIBLE);
        }

        /**
         * Null entries in the list leave the recycled row as it was last bound.
         */
        private void bindLocation(TripInfoLocationViewHolder holder, int position) {
            Location location = locations.get(position);
            if (location != null) {
                // The first row gets the accent colour and no upper connector. Every later row is
                // black with a dotted line above it.
                if (position == 0) {
                    holder.locationTitleView.setTextColor(ContextCompat.getColor(getContext(),R.color.colorAccent));
                    holder.upperDottedLine.setImageResource(0);
                } else {
                    holder.locationTitleView.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
                    holder.upperDottedLine.setImageResource(R.drawable.vertical_dot_line);
                }

                // Matches only the last row of a list with two or more stops. A single location
                // falls to the else branch, which draws the bottom line toward the hourly row
                // below it.
                if (position == locations.size() - 1 && position != 0) {
                    holder.bottomDottedLine.setImageResource(0);
                    holder.locationSubtitleView.setVisibility(View.VISIBLE);

                    // In edit mode, a non-empty dropOffEta is shown as given. Otherwise the
                    // arrival is computed from directions, and the subtitle is hidden when there
                    // are none.
                    if (data.isInEditMode() && !TextUtils.isEmpty(data.dropOffEta)){
                        holder.locationSubtitleView.setText(getResources().getString(R.string.est_arrival_at_destination, data.dropOffEta));
                    } else {
                        if (data.directions != null) {
                            if (data.pickupLocation.locationType.equalsIgnoreCase("AIRPORT") ||
                                    data.dropOffLocation.locationType.equalsIgnoreCase("AIRPORT")) {
                                holder.locationSubtitleView.setText(getResources().getString(R.string.est_arrival_at_destination, DateUtils.toEstimatedArrivalFormAirport(data.getEstimatedArrivalDate(), data.pickupLocation)));
                            } else {
                                if (DataService.isRideEditingInProgress()) {
                                    holder.locationSubtitleView.setText(getResources().getString(R.string.est_arrival_at_destination, DateUtils.toEstimatedArrivalFormAirport(data.getEstimatedArrivalDate(), data.pickupLocation)));
                                } else {
                                    holder.locationSubtitleView.setText(getResources().getString(R.string.est_arrival_at_destination, DateUtils.toEstimatedArrivalForm(data.getEstimatedArrivalDate(), data.pickupLocation)));
                                }
                            }
                        } else {
                            holder.locationSubtitleView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.locationSubtitleView.setVisibility(View.GONE);
                    holder.bottomDottedLine.setImageResource(R.drawable.vertical_dot_line);
                }

                // Only the first row of an airport pickup gets this subtitle. When terminal info
                // is found, it is shown and made visible. A null result leaves the subtitle as set
                // above.
                if (data != null && LocationUtils.isAirport(location) && position == 0) {
                    if (data.flightInfo == null) {
                        holder.locationSubtitleView.setText(data.pickupLocation.airportCode);
                    } else {
                        String terminalInfo = LocationUtils.terminalInfo(data.flightInfo, data.pickupOption);
                        if (terminalInfo != null) {
                            holder.locationSubtitleView.setText(terminalInfo);
                            holder.locationSubtitleView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                setLocationIcon(holder.locationIcon, position);

                // String concatenation renders any null street or city part as the text null.
                if (location.address != null && !location.address.equalsIgnoreCase("")) {
                    holder.locationTitleView.setText(location.address);
                } else {
                    holder.locationTitleView.setText(location.streetNo + " " + location.streetName + ", " + location.city);
                }

                // For airports, this replaces the address title set above.
                if (LocationUtils.isAirport(location)) {
                    if (location.city == null) {
                        holder.locationTitleView.setText(location.airportCode);
                    } else {
                        holder.locationTitleView.setText(location.airportCode + ", " + location.city);
                    }
                }

            }
        }

        /**
         * The checks run in order. Position 0 gets the A icon even in a single-item list, and the
         * last position wins over position 1, so two stops show A and drop-off. Four stops show A,
         * stop, stop_two, then drop-off.
         */
        private void setLocationIcon(ImageView image, int position) {
            if (position == 0) {
                image.setImageResource(R.drawable.confirm_a);
            } else if (position == locations.size() - 1) {
                image.setImageResource(R.drawable.trip_info_drop_off);
            } else if (position == 1) {
                image.setImageResource(R.drawable.trip_info_stop);
            } else {
                image.setImageResource(R.drawable.trip_info_stop_two);
            }
        }

        // A single location gets an extra row for the hourly drop-off
        @Override
        public int getItemCount() {
            // An empty list gives 0 rows with no hourly row, and three locations give 3 rows.
            if (locations != null) {
                if (locations.size() == 1) {
                    return locations.size() + 1;
                } else {
                    return locations.size();
                }
            } else {
                return 0;
            }
        }

    }

}
