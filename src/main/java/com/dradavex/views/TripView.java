/*
 * Renders one booking as a trip card: a header with passenger, job number, fare, pickup date and
 * time, capacity limits, vehicle image and note and child-seat icons, a colored status badge, and
 * an itinerary list. bindViews looks up the child views and attaches the list adapter. setTripInfo
 * then fills the header from a BookingResponse and rebuilds the locations list that the inner
 * adapter reads. The adapter draws one row per location, and when the list holds only the pickup,
 * as it does for hourly bookings, it adds a duration row built from minHours, tripDate and
 * jobPosition.
 */
package com.dradavex.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.Location;
import com.dradavex.services.DataService;
import com.dradavex.util.DateUtils;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.base.BaseCompoundView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The fields below are filled by bindViews and setTripInfo. The adapter reads locations, minHours,
 * tripDate and jobPosition only when it binds rows, so it shows nothing useful until setTripInfo
 * has run.
 */
public class TripView extends BaseCompoundView {

    private TextView tripTimeTextView, tripTimeAmPmTextView, tripTimeZoneTextView, tripDateTextView, tripPaxLimitTextView,
            tripLuggageLimitTextView, tripCarClassTextView, jobIdTextView, jobTotalFareTextView, passengerNameTextView;

    private ImageView noteAddedImageView, childSeatsAddedImageView, tripPriceCarIcon;
    private RecyclerView tripItineraryRecyclerView;
    private View linkedIconView, roundTripIconView;
    /**
     * Ordered itinerary labels: the pickup first, then any stops, then the drop-off. Until
     * setTripInfo runs this is null, so the adapter reports zero rows.
     */
    private ArrayList<String> locations;
    /**
     * The drop-off row shows an ETA subtitle only when this holds text and roundTrip is false.
     */
    private String dropOffEta;
    private boolean asDirected;
    private boolean roundTrip;
    /**
     * For hourly bookings this holds rideDurationMinutes, a count of minutes. It drives both the
     * duration title and the end time shown in the extra row.
     */
    private int minHours;
    /**
     * The hourly pickup time; the duration row adds minHours to it to get the end time.
     */
    private Date tripDate;
    /**
     * The pickup coordinates, passed to DateUtils with tripDate so the end time is formatted for
     * the same place as the pickup.
     */
    private LatLng jobPosition;

    public TripView(Context context) {super(context);}

    public TripView(Context context, AttributeSet attrs) {super(context, attrs);}

    public TripView(Context context, AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    /**
     * The layout resource whose children bindViews looks up by id.
     */
    @Override
    protected int getLayoutId() {return R.layout.view_trip;}

    /**
     * Caches every child view once, gives the itinerary list a vertical LinearLayoutManager, and
     * attaches the adapter. Since locations is still null at this point, the list shows zero rows
     * until setTripInfo fills it.
     */
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        this.passengerNameTextView = (TextView) findViewById(R.id.for_passenger_name);
        this.jobIdTextView = (TextView) findViewById(R.id.job_id);
        this.jobTotalFareTextView = (TextView) findViewById(R.id.job_total_fare);
        this.tripDateTextView = (TextView) findViewById(R.id.trip_date);
        this.tripTimeTextView = (TextView) findViewById(R.id.trip_time);
        this.tripTimeZoneTextView = (TextView) findViewById(R.id.trip_time_zone);
        this.tripTimeAmPmTextView = (TextView) findViewById(R.id.trip_am_pm);
        this.tripCarClassTextView = (TextView) findViewById(R.id.trip_car_class_name);
        this.tripPriceCarIcon = (ImageView) findViewById(R.id.price_icon);
        this.tripPaxLimitTextView = (TextView) findViewById(R.id.pax_limit);
        this.tripLuggageLimitTextView = (TextView) findViewById(R.id.luggage_limit);
        this.noteAddedImageView = (ImageView) findViewById(R.id.note_added_icon);
        this.childSeatsAddedImageView = (ImageView) findViewById(R.id.child_seats_added_icon);
        this.tripItineraryRecyclerView = (RecyclerView) findViewById(R.id.trip_itinerary_recycler_view);
        this.tripItineraryRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.linkedIconView = findViewById(R.id.linked_icon);
        this.roundTripIconView = findViewById(R.id.round_trip_icon);

        this.tripItineraryRecyclerView.setAdapter(new TripInfoLocationAdapter());

        // Taps on the grabber are forwarded through callOnClick, so a listener set on the TripView
        // itself receives them.
        View clickGrabber = findViewById(R.id.click_grabber);
        clickGrabber.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callOnClick();
            }
        });
    }

    /**
     * Fills the card from one booking and rebuilds the itinerary. pickup, numberOfPassengers and
     * vehicleDescription must be non-null, and so must dropOff for bookings that are not hourly;
     * each is dereferenced without a check.
     */
    public void setTripInfo(BookingResponse reservationResponse, boolean inDrawer) {

        // Extra passengers are appended as a count. For example, first name Ann, last name Lee and
        // three passengers give "Ann Lee +2".
        String passengerName = (reservationResponse.passengerFirstName + " " + reservationResponse.passengerLastName);
        if (reservationResponse.numberOfPassengers.intValue() > 1) {
            passengerName += " +" + (reservationResponse.numberOfPassengers.intValue() - 1);
        }

        passengerNameTextView.setText(getResources().getString(R.string.for_name, passengerName));
        jobIdTextView.setText(String.valueOf(reservationResponse.reservationNumber));
        // The fare is formatted to two decimals with the default locale, so a rideTotal of 42.5
        // becomes "$42.50".
        jobTotalFareTextView.setText("$" + String.format("%.2f", reservationResponse.rideTotal));
        LatLng latLng = new LatLng(reservationResponse.pickup.latitude, reservationResponse.pickup.longitude);
        // The pickup time is parsed with the pickup LatLng, and each DateUtils formatter below
        // receives the same LatLng, so the date, zone abbreviation, hours and minutes, and AM/PM
        // all agree.
        Date d = DateUtils.parseJobSearchDate(reservationResponse.pickupDateTime, latLng);

        // pickup_date_time is the pickup itself: for an airport pickup it already holds
        // pickupDateTimeOffsetMinutes after the landing, so it is shown as it is.
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(d);
        Date date = calendarDate.getTime();

        if (date != null) {
            tripDateTextView.setText(DateUtils.toPickupTimeShortDate(date, latLng));
            tripTimeZoneTextView.setText(DateUtils.getAbbreviatedTimeZone(date, latLng));
            tripTimeTextView.setText(DateUtils.toTripHoursMinutes(date, latLng));
            tripTimeAmPmTextView.setText(DateUtils.toTripAmPm(date, latLng));
        }
        // Reset on every bind so an ETA from an earlier booking is not carried onto this one.
        this.dropOffEta = "";
        // Both capacities fill the same R.string.limit template.
        tripPaxLimitTextView.setText(getContext().getString(R.string.limit, reservationResponse.paxCapacity));
        tripLuggageLimitTextView.setText(getContext().getString(R.string.limit, reservationResponse.luggageCapacity));

        // The vehicle description is preferred; only when it is empty does the label fall back to
        // reservationVehicleType.
        if (reservationResponse.vehicleDescription.isEmpty()) {
            tripCarClassTextView.setText(reservationResponse.reservationVehicleType);
        } else {
            tripCarClassTextView.setText(reservationResponse.vehicleDescription);
        }
        // Picasso loads the vehicle image only when vehicleType and its URL are both non-null. An
        // empty URL loads nothing and leaves whatever image the view already holds, while a
        // missing URL loads the bundled fallback drawable, which also serves as the error image.
        if (reservationResponse.vehicleType != null && reservationResponse.vehicleType.imageUrl != null) {
            String photoUrl = reservationResponse.vehicleType.imageUrl;
            Context context = getContext();
            if (!photoUrl.equals("")) {
                Picasso.with(context).load(photoUrl).into(tripPriceCarIcon);
            }
        } else {
            // set fallback car class image
            Picasso.with(getContext())
                    .load(R.drawable.debc_fallback_car)
                    .error(R.drawable.debc_fallback_car)
                    .into(tripPriceCarIcon);

        }

        if (reservationResponse.childSeat) {
            childSeatsAddedImageView.setImageResource(R.drawable.child_added);
        } else {
            childSeatsAddedImageView.setImageResource(R.drawable.child_seats_not_added);
        }

        // The note icon reads specialInstructions from the shared DataService data, not from this
        // booking. A null value and an empty one both show the not-added icon.
        if (DataService.data().specialInstructions != null) {
            if (!DataService.data().specialInstructions.isEmpty()) {
                noteAddedImageView.setImageResource(R.drawable.note_added);
            } else {
                noteAddedImageView.setImageResource(R.drawable.note_not_added);
            }
        } else {
            noteAddedImageView.setImageResource(R.drawable.note_not_added);
        }

        // Sets the status badge; it does not touch the itinerary list built below.
        setJobStatus(reservationResponse);

        // A fresh list replaces the old one on each call. An airport endpoint is labelled
        // "airportCode, city" and any other endpoint "streetNo streetName, city".
        locations = new ArrayList<>();
        if (reservationResponse.pickup.locationType.equalsIgnoreCase("AIRPORT")) {
            locations.add(reservationResponse.pickup.airportCode + ", " + reservationResponse.pickup.city);
        } else {
            locations.add(reservationResponse.pickup.streetNo + " " + reservationResponse.pickup.streetName + ", " + reservationResponse.pickup.city);
        }

        // Hourly bookings add neither stops nor a drop-off, so the list keeps one entry and
        // getItemCount appends the duration row. tripDate is parsed from the same inputs as the
        // header time.
        if (reservationResponse.isByTheHour()) {
            minHours = reservationResponse.rideDurationMinutes;
            jobPosition = new LatLng(reservationResponse.pickup.latitude, reservationResponse.pickup.longitude);
            tripDate = DateUtils.parseJobSearchDate(reservationResponse.pickupDateTime, jobPosition);
        } else {
            // Stops always use the street form; there is no airport branch for them.
            if (reservationResponse.stops != null && reservationResponse.stops.size() > 0) {
                for (Location stop : reservationResponse.stops) {
                    locations.add(stop.streetNo + " " + stop.streetName + ", " + stop.city);
                }
            }

            if (reservationResponse.dropOff.locationType.equalsIgnoreCase("AIRPORT")) {
                locations.add(reservationResponse.dropOff.airportCode + ", " + reservationResponse.dropOff.city);
            } else {
                locations.add(reservationResponse.dropOff.streetNo + " " + reservationResponse.dropOff.streetName + ", " + reservationResponse.dropOff.city);
            }
        }
        // Rebinds every row against the new list, including the extra duration row.
        tripItineraryRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public void hideJobStatusView() {
        // GONE removes the badge from the layout so it takes no space; nothing in this view makes
        // it visible again.
        View jobStatusView = findViewById(R.id.trip_status_view);
        jobStatusView.setVisibility(View.GONE);
    }

    public void hideTripHeaderView() {
        // GONE collapses the header holder so the itinerary moves up into its space.
        View tripHeaderView = findViewById(R.id.trip_header_holder);
        tripHeaderView.setVisibility(View.GONE);
    }

    private void setCarClassDetails(String carClassName) {
        if (carClassName == null) {
            tripCarClassTextView.setText("");
            return;
        }
        String passengerCapacity = "";
        if (passengerCapacity.isEmpty()) {
            tripPaxLimitTextView.setText(getContext().getString(R.string.limit, 3));
        } else {
            tripPaxLimitTextView.setText(getContext().getString(R.string.limit, 3));
        }

        String luggageCapacity = "";
        if (luggageCapacity.isEmpty()) {
            tripLuggageLimitTextView.setText(getContext().getString(R.string.limit, 3));
        } else {
            tripLuggageLimitTextView.setText("");
        }
    }

    /**
     * Chooses the badge colors from a chain of status checks. Each check runs in turn, so a later
     * match overrides an earlier one, and their order ranks the statuses. For example, a booking
     * that is both on location and pickup-waiting ends up red.
     */
    private void setJobStatus(BookingResponse rideInfoResponse) {

        FrameLayout container = (FrameLayout) findViewById(R.id.trip_status_view);
        TextView jobStatusTextView = (TextView) findViewById(R.id.trip_status);
        // The cast requires the container background to be a GradientDrawable; any other drawable
        // throws ClassCastException.
        GradientDrawable backgroundShape = (GradientDrawable) container.getBackground();

        // base colors
        int grey = color(0.55, 0.55, 0.55, 1);
        // Components in the 0 to 1 range are scaled by 255 and truncated. Green becomes argb(255,
        // 127, 175, 71), and its 0.1 alpha becomes 25, giving a faint tint of the same hue.
        int green = color(0.5, 0.69, 0.28, 1);
        int greenA = color(0.5, 0.69, 0.28, 0.1);
        int red = color(0.94, 0.31, 0.31, 1);
        int redA = color(0.94, 0.31, 0.31, 0.1);

        // status text and colors
        String next = null;
        Integer nextColor = null;
        Integer backgroundColor = null;

        // Job Display Status
        if (rideInfoResponse.isCreated() ||
                rideInfoResponse.isWaitingForAssignment() ||
                rideInfoResponse.isOffered() ||
                rideInfoResponse.isAssigned() ||
                rideInfoResponse.isScheduled()) {
            next = getContext().getString(R.string.job_status_display_scheduled);
        }

        // The scheduled, canceled and completed branches set only text, so they keep the grey
        // stroke on white that the defaults below supply.
        if (rideInfoResponse.isDrivingPassenger()) {
            next = getContext().getString(R.string.job_status_display_in_progress);
            nextColor = green;
            backgroundColor = greenA;
        }

        if (rideInfoResponse.isDriverGoingToPickupLocation()) {
            next = getContext().getString(R.string.job_status_display_driver_en_route);
            nextColor = green;
            backgroundColor = greenA;
        }

        if (rideInfoResponse.isDriverOnLocation()) {
            next = getContext().getString(R.string.job_status_display_driver_on_location);
            nextColor = green;
            backgroundColor = greenA;
        }

        if (rideInfoResponse.isDriverCircling()) {
            next = getContext().getString(R.string.job_status_display_driver_is_circling);
            nextColor = green;
            backgroundColor = greenA;
        }

        if (rideInfoResponse.isPickupWaiting()) {
            next = getContext().getString(R.string.job_status_display_driver_waiting);
            nextColor = red;
            backgroundColor = redA;
        }

        if (rideInfoResponse.isWaitingPassenger()) {
            next = getContext().getString(R.string.job_status_display_waiting_passenger);
            nextColor = green;
            backgroundColor = greenA;
        }

        if (rideInfoResponse.isCanceled() || rideInfoResponse.isCanceledNoCharge()) {
            next = getContext().getString(R.string.job_status_display_canceled);
        }

        if (rideInfoResponse.isWaitingForManualClosing() || rideInfoResponse.isClosed() || rideInfoResponse.isDriverClosingJob()) {
            next = getContext().getString(R.string.job_status_display_completed);
        }

        // When no check matched, the server description becomes the label and the stroke and text
        // turn light blue on a white fill.
        if (next == null) {
            next = rideInfoResponse.reservationStatusDescription;
            nextColor = ContextCompat.getColor(getContext(), R.color.light_blue);
        }

        if (next.equalsIgnoreCase("ACCEPTED")) {
        }

        if (next.equalsIgnoreCase("ASSIGNED")) {
        }

        if (next.equalsIgnoreCase("DROPPED_OFF")) {
        }

        if (next.equalsIgnoreCase("DRIVER_IS_CLOSING")) {
        }

        if (next.equalsIgnoreCase("WAITING_FOR_ERP_CLOSING")) {
        }

        if (next.equalsIgnoreCase("WAITING_FOR_MANUAL_CLOSING")) {
        }

        // These defaults apply to any branch that set no color: a grey stroke and text on a white
        // fill.
        if (nextColor == null) nextColor = grey;
        if (backgroundColor == null) backgroundColor = ContextCompat.getColor(getContext(), R.color.white);

        // A 1dp outline in the status color frames the badge, and its fill is the faint tint or
        // white.
        backgroundShape.setStroke((int) ViewUtil.dp2px(getContext(), 1), nextColor);
        backgroundShape.setColor(backgroundColor);
        jobStatusTextView.setTextColor(nextColor);
        // The text shown is the booking's rideStatus string.
        jobStatusTextView.setText(rideInfoResponse.rideStatus);
    }

    /**
     * Converts fractional RGBA values to a packed color int, truncating each product; for example,
     * 0.55 × 255 = 140.25 becomes 140.
     */
    private int color(double r, double g, double b, double a) {
        return Color.argb((int) (a * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255));
    }

    /**
     * Holds the views of one itinerary row. Location rows and the duration row share this single
     * layout.
     */
    private class TripInfoLocationViewHolder extends RecyclerView.ViewHolder {

        public ImageView upperDottedLine, locationIcon, stopwatchIcon, bottomDottedLine;
        public TextView locationTitleView, locationSubtitleView;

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
     * An inner class, so it reads the outer view's fields at bind time rather than taking a copy
     * of them.
     */
    private class TripInfoLocationAdapter extends RecyclerView.Adapter<TripInfoLocationViewHolder> {

        private final int LOCATION_ELEMENT = 0;
        private final int DROP_OFF_HOUR_ELEMENT = 1;

        /**
         * Every position inside the list is a location row. The only position beyond it is the
         * extra duration row, which sits at position 1 when the list holds a single entry.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < locations.size()) {
                return LOCATION_ELEMENT;
            } else {
                return DROP_OFF_HOUR_ELEMENT;
            }
        }

        @Override
        public TripInfoLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;

            LayoutInflater inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Both view types inflate the same layout; they differ only in how they are bound.
            switch (viewType) {
                case LOCATION_ELEMENT:
                case DROP_OFF_HOUR_ELEMENT:
                    itemView = inflater.inflate(R.layout.view_trip_info_location, parent, false);
                    return new TripInfoLocationViewHolder(itemView);
            }
            return null;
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
         * The duration row is always the last row, so it never draws a bottom line. It shows "as
         * directed", a duration with an end time, or a generic uppercase hourly title, depending
         * on asDirected and minHours.
         */
        private void bindHourlyDropOff(TripInfoLocationViewHolder holder) {
            holder.bottomDottedLine.setImageResource(0);
            if (asDirected) {
                holder.locationTitleView.setText(getResources().getString(R.string.as_directed));
                holder.locationSubtitleView.setVisibility(View.GONE);
            } else if (minHours > 0) {
                Double eta;
                DecimalFormat df;
                // Durations under 60 minutes are shown in minutes. Longer ones are shown in hours
                // with "0.#", which drops a zero fraction: 45 stays "45", 90 becomes "1.5 HOUR",
                // 120 becomes "2 HOURS", and 100 rounds to "1.7 HOUR".
                if (minHours < 60) {
                    holder.locationTitleView.setText(getResources().getString(R.string.hourly_ride_duration_minutes, minHours));
                } else if (minHours < 120) {
                    eta = (double) minHours / 60;
                    df = new DecimalFormat("0.#");
                    holder.locationTitleView.setText(getResources().getString(R.string.hourly_ride_duration_hour) + " " + df.format(eta) + " HOUR");
                } else {
                    eta = (double) minHours / 60;
                    df = new DecimalFormat("0.#");
                    holder.locationTitleView.setText(getResources().getString(R.string.hourly_ride_duration_hour) + " " + df.format(eta) + " HOURS");
                }
                // The end time is tripDate plus minHours, so a 10:00 pickup with 150 minutes reads
                // until 12:30. Without a tripDate the subtitle is hidden.
                if (tripDate != null) {
                    Calendar calendarDate = Calendar.getInstance();
                    calendarDate.setTime(tripDate);
                    calendarDate.add(Calendar.MINUTE, minHours);
                    Date date = calendarDate.getTime();

                    holder.locationSubtitleView.setText(getResources().getString(R.string.until_time, DateUtils.toEstimatedArrivalForm(date, jobPosition)));
                    holder.locationSubtitleView.setVisibility(View.VISIBLE);
                } else {
                    holder.locationSubtitleView.setVisibility(View.GONE);
                }
            } else {
                holder.locationTitleView.setText(getResources().getString(R.string.hourly_ride_title).toUpperCase());
                holder.locationSubtitleView.setVisibility(View.GONE);
            }

            // INVISIBLE keeps the pin's space in the layout, so the stopwatch row's text lines up
            // with the location rows.
            holder.locationIcon.setVisibility(View.INVISIBLE);
            holder.stopwatchIcon.setVisibility(View.VISIBLE);
        }

        private void bindLocation(TripInfoLocationViewHolder holder, int position) {
            String location = locations.get(position);

            // Holders are recycled, so each branch sets both the title color and the upper line
            // explicitly. The pickup row gets the accent color and no line above it.
            if (position == 0) {
                holder.locationTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                holder.upperDottedLine.setImageResource(0);
            } else {
                holder.locationTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                holder.upperDottedLine.setImageResource(R.drawable.vertical_dot_line);
            }

            // Every row except the last draws a bottom line and hides its subtitle. Row 0 is never
            // treated as last, so with a single location the pickup row keeps a line leading down
            // to the duration row. With three locations, only row 2 loses its bottom line.
            if (position != locations.size() - 1 || position == 0) {
                holder.locationSubtitleView.setVisibility(View.GONE);
                holder.bottomDottedLine.setImageResource(R.drawable.vertical_dot_line);
            } else { //This is a dropoff location
                holder.bottomDottedLine.setImageResource(0);
                if (dropOffEta != null && !dropOffEta.isEmpty()) {
                    if (roundTrip) { //Round trip: no ETA shown
                    } else {
                        holder.locationSubtitleView.setVisibility(View.VISIBLE);
                        String subtitleEta = getResources().getString(R.string.eta).toUpperCase() + " " + dropOffEta;
                        holder.locationSubtitleView.setText(subtitleEta);
                    }
                }
            }

            holder.locationIcon.setVisibility(View.VISIBLE);
            holder.stopwatchIcon.setVisibility(View.GONE);
            setLocationIcon(holder.locationIcon, position);
            holder.locationTitleView.setText(location);
        }

        /**
         * Chooses the row's pin: row 0 is the start, the last row is the drop-off, row 1 is the
         * first stop, and any later stop uses the second stop icon. Four locations therefore give
         * start, stop, second stop and drop-off.
         */
        private void setLocationIcon(ImageView imageView, int position) {
            if (position == 0) {
                imageView.setImageResource(R.drawable.trip_info_start_location);
            } else if (position == locations.size() - 1) {
                imageView.setImageResource(R.drawable.trip_info_drop_off);
            } else if (position == 1) {
                imageView.setImageResource(R.drawable.trip_info_stop);
            } else {
                imageView.setImageResource(R.drawable.trip_info_stop_two);
            }
        }

        /**
         * A single location yields two rows, the pickup plus the duration row; otherwise the count
         * equals the list size. Before setTripInfo the list is null and the count is 0.
         */
        @Override
        public int getItemCount() {
            if (locations != null) {
                return locations.size() == 1 ? locations.size() + 1 : locations.size();
            }
            return 0;
        }
    }
}
