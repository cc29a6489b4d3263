/*
 * Binds one event job search response into a collapsed trip card showing the passenger name with
 * party size, pickup date and time formatted for the pickup position, a drop-off ETA, an
 * event-type icon, a status label, a VIP alert icon and a track button that opens
 * TrackingActivity. setTripInfo writes to the views that bindViews looks up, so it must run after
 * binding. It also rebuilds the locations list and sets the hourly, round-trip, duration and ETA
 * fields that the inner adapter reads to build itinerary rows. Those rows are the addresses in
 * order, plus one trailing drop-off-hour row for hourly jobs or a lone address. The adapter
 * reports zero rows until setTripInfo has run.
 */
package com.dradavex.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.activities.TrackingActivity;
import com.dradavex.model.events.EventJobSearchResponse;
import com.dradavex.util.DateUtils;
import com.dradavex.views.base.BaseCompoundView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventTripViewCollapse extends BaseCompoundView {
    /**
     * Ordered itinerary addresses, rebuilt on every setTripInfo call; adapter positions below
     * locations.size() index straight into it.
     */
    private ArrayList<String> locations;
    private boolean tenMinAlertBoolean;
    /**
     * True only when the response's roundTrip equals 1; it stops the ETA subtitle from showing on
     * the last itinerary row.
     */
    private boolean roundTrip;
    /**
     * Either "(ETA value)" or empty, never null after setTripInfo; shown in tv_eta and appended
     * after the ETA label on the last itinerary row.
     */
    private String dropOffEta;
    /**
     * asDirected, minHours, jobPosition and tripDate are written only in the hourly branch of
     * setTripInfo, so on a later non-hourly call they keep the values from the earlier call.
     */
    private boolean asDirected;
    private boolean hourly;
    private int minHours;
    private LatLng jobPosition;
    private Date tripDate;
    private RecyclerView tripItineraryRecyclerView;

    public EventTripViewCollapse(Context context) {
        super(context);
    }

    public EventTripViewCollapse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventTripViewCollapse(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView passengerNameTextView;
    private TextView tripDateTextView;
    private TextView tripTimeTextView;
    private TextView tripTimeAmPmTextView;
    private ImageView ivRideState;
    private TextView tripStatusTextView;
    private TextView tv_eta;
    private TextView btnTrack;
    private ImageView tenMinAlert;

    /**
     * Each field below stays null until this lookup runs, and setTripInfo dereferences them.
     */
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        passengerNameTextView = (TextView) findViewById(R.id.for_passenger_name);

        //itinerary section
       tenMinAlert = (ImageView) findViewById(R.id.ten_min_alert);

        //trip detail section
        tripDateTextView = (TextView) findViewById(R.id.trip_date);
        tripTimeTextView = (TextView) findViewById(R.id.trip_time);
        tripTimeAmPmTextView = (TextView) findViewById(R.id.trip_am_pm);
        ivRideState = (ImageView) findViewById(R.id.iv_ride_state);
        tripStatusTextView = (TextView) findViewById(R.id.trip_status);
        tv_eta =(TextView) findViewById(R.id.tv_eta);
        btnTrack = (TextView)findViewById(R.id.btn_track);
    }

    /**
     * setRequiredPickupDate picks requiredPickupDate instead of pickupDate for the header date.
     * The event type, status, trackability and VIP flag then drive the icon, status label, colors
     * and button visibility. eventType and stopAddresses must be non-null, because
     * equalsIgnoreCase and addAll are called on them.
     */
    public void setTripInfo(final EventJobSearchResponse eventJobSearchResponse, boolean setRequiredPickupDate) {
        String passengerName = eventJobSearchResponse.passFirstName + " " + eventJobSearchResponse.passLastName;
        // With paxNumber 3 the text becomes "first last +2"; with 0 or 1 no suffix is added.
        if (eventJobSearchResponse.paxNumber > 1)
            passengerName += " +" + (eventJobSearchResponse.paxNumber - 1);

        passengerNameTextView.setText(passengerName);


        LatLng pickupLatLong = new LatLng(eventJobSearchResponse.pickupLatitude, eventJobSearchResponse.pickupLongitude);

        String tripDate = setRequiredPickupDate ? eventJobSearchResponse.requiredPickupDate :
                eventJobSearchResponse.pickupDate;
        // When parsing yields null, the three date views keep whatever text they showed before.
        Date date = DateUtils.parseJobSearchDate(tripDate, pickupLatLong);
        if (date != null) {
            tripDateTextView.setText(DateUtils.toPickupTimeShortDate(date, pickupLatLong));
            tripTimeTextView.setText(DateUtils.toTripHoursMinutes(date, pickupLatLong));
            tripTimeAmPmTextView.setText(DateUtils.toTripAmPm(date, pickupLatLong));
        }


        // Example: dropOffEta "12:30" gives "(ETA 12:30)", while null or "" gives an empty string,
        // so tv_eta shows nothing.
        if (eventJobSearchResponse.dropOffEta != null && !eventJobSearchResponse.dropOffEta.isEmpty()){
            dropOffEta = "(ETA " +eventJobSearchResponse.dropOffEta+")";
        }else{
            dropOffEta = "";
        }
        tv_eta.setText(dropOffEta);

        // Only ARRIVAL, TRANSFER and DEPARTURE, in any letter case, load an icon; any other type
        // leaves ivRideState as it was.
        if(eventJobSearchResponse.eventType.equalsIgnoreCase("ARRIVAL")){
            Picasso.with(getContext()).load(R.drawable.arrival).into(ivRideState);
        }else if(eventJobSearchResponse.eventType.equalsIgnoreCase("TRANSFER")){
            Picasso.with(getContext()).load(R.drawable.transfer).into(ivRideState);
        }else if(eventJobSearchResponse.eventType.equalsIgnoreCase("DEPARTURE")){
            Picasso.with(getContext()).load(R.drawable.departure).into(ivRideState);
        }


        final String imageUrl = eventJobSearchResponse.imageUrl;
        // Captured for the click listener, which starts the activity from this context.
        final Context context = getContext();

        locations = new ArrayList<>();
        hourly = false;
        // A round trip lists pickup, destination, the stops, then pickup again. Example: pickup A,
        // destination B, stops [C] gives [A, B, C, A]. A null pickup or destination is skipped
        // here.
        if (eventJobSearchResponse.roundTrip != null && eventJobSearchResponse.roundTrip == 1) {
            if (eventJobSearchResponse.pickupAddress != null)
                locations.add(eventJobSearchResponse.pickupAddress);

            if (eventJobSearchResponse.destinationAddress != null)
                locations.add(eventJobSearchResponse.destinationAddress);

            locations.addAll(eventJobSearchResponse.stopAddresses);

            if (eventJobSearchResponse.pickupAddress != null)
                locations.add(eventJobSearchResponse.pickupAddress);

            roundTrip = true;
        } else {
            // Here pickup is added even when null. Hourly and as-directed jobs add no destination,
            // so the adapter appends a drop-off-hour row after the last stop. Example: pickup A
            // with no stops by the hour gives [A] and two rows.
            locations.add(eventJobSearchResponse.pickupAddress);
            locations.addAll(eventJobSearchResponse.stopAddresses);

            if (eventJobSearchResponse.isByTheHour() || eventJobSearchResponse.isAsDirected()) {
                hourly = true;
                asDirected = eventJobSearchResponse.isAsDirected();
                minHours = eventJobSearchResponse.minHours;
                jobPosition = new LatLng(eventJobSearchResponse.pickupLatitude, eventJobSearchResponse.pickupLongitude);
                // Uses pickupDate even when the header used requiredPickupDate; this date is the
                // start for the "until" time of the hourly row.
                this.tripDate = DateUtils.parseJobSearchDate(eventJobSearchResponse.pickupDate, jobPosition);
            } else {
                locations.add(eventJobSearchResponse.destinationAddress);
            }

            roundTrip = false;
        }
        // The text color setJobStatus may apply is then replaced on every call by the green or
        // black chosen just below.
        setJobStatus(eventJobSearchResponse);
        //set status for alert
        int backgroundColor = color(0.50, 0.69, 0.28, 1.00);

        if (eventJobSearchResponse.isTrackable())  {
            tripStatusTextView.setTextColor(backgroundColor);
        }else
            tripStatusTextView.setTextColor(Color.parseColor("#000000"));


           // Shows the alert icon only for VIP-alert jobs and removes it from layout otherwise.
           tenMinAlert.setVisibility(eventJobSearchResponse.isVipAlert() ? VISIBLE : GONE);

//        Visibility of track button
        if (eventJobSearchResponse.isTrackable())
            btnTrack.setVisibility(VISIBLE);
        else
            btnTrack.setVisibility(GONE);

        // A new listener replaces the old one on each call; it passes jobId under the extra key
        // "job id key", which TrackingActivity must read with the same key.
        btnTrack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), TrackingActivity.class);
                intent.putExtra("job id key", eventJobSearchResponse.jobId);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Removes the whole status section from layout, not just the status text.
     */
    public void hideJobStatusView() {
        findViewById(R.id.trip_status_view).setVisibility(GONE);
    }

    public void hideTripHeaderView() {
        findViewById(R.id.trip_header_holder).setVisibility(GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_event_trip_collapse;
    }




    /**
     * The checks run in sequence and a later match overwrites an earlier one, so completed beats
     * canceled and canceled beats every driver state. If nothing matches, the raw data.status is
     * shown with a light blue color, and data.status must then be non-null. The renaming below
     * applies to both raw and resource strings.
     */
    private void setJobStatus(EventJobSearchResponse data) {
        Integer stringResourceId = null;
        Integer color = null;

        if (data.isCreated() ||
                data.isWaitingForAssignment() ||
                data.isOffered() ||
                data.isAssigned()) {
            stringResourceId = R.string.job_status_display_scheduled;
        }

        if(data.isDrivingPassenger()){
            stringResourceId = R.string.job_status_display_in_progress;
        }

        if(data.isDriverGoingToPickupLocation()){
            stringResourceId = R.string.event_job_status_display_driver_en_route;
        }

        if(data.isDriverOnLocation()){
            stringResourceId = R.string.event_job_status_display_driver_on_location;
        }

        if(data.isDriverCircling()){
            stringResourceId = R.string.event_job_status_display_driver_is_circling;
        }

        if(data.isPickupWaiting()){
            stringResourceId = R.string.event_job_status_display_driver_waiting;
        }

        if(data.isWaitingPassenger()){
            stringResourceId = R.string.event_job_status_display_waiting_passenger;
        }

        if(data.isCanceled() || data.isCanceledNoCharge()){
            stringResourceId = R.string.job_status_display_canceled;
        }

        if (data.isWaitingForManualClosing() ||
                data.isClosed() ||
                data.isDriverClosingJob()) {
            stringResourceId = R.string.job_status_display_completed;
        }

        String stringStatus;
        if (stringResourceId == null) {
            stringStatus = data.status;
            color = ContextCompat.getColor(getContext(), R.color.light_blue);
        } else
            stringStatus = getContext().getString(stringResourceId);

        // Example: no check matched and raw status "DROPPED_OFF" displays as "COMPLETED";
        // "assigned" in any case becomes "SCHEDULED".
        if (stringStatus.equalsIgnoreCase("ACCEPTED") || stringStatus.equalsIgnoreCase("ASSIGNED")) {
            stringStatus = "SCHEDULED";
        }  else if (stringStatus.equalsIgnoreCase("DROPPED_OFF") ||
                stringStatus.equalsIgnoreCase("DRIVER_IS_CLOSING") ||
                stringStatus.equalsIgnoreCase("WAITING_FOR_ERP_CLOSING") ||
                stringStatus.equalsIgnoreCase("WAITING_FOR_MANUAL_CLOSING")) {
            stringStatus = "COMPLETED";
        }

        if (color != null)
            tripStatusTextView.setTextColor(color);

        Integer backgroundColor = ContextCompat.getColor(getContext(), R.color.white);
        tripStatusTextView.setText(stringStatus);
    }

    /**
     * Each argument is a fraction from 0 to 1; values above 1 would give channels beyond 255.
     */
    private int color(double red, double green, double blue, double alpha) {
        return Color.argb(
                (int) (alpha * 255.0),
                (int) (red * 255.0),
                (int) (green * 255.0),
                (int) (blue * 255.0));
    }

    private void setCarClassDetails(String carClass) {

    }

    /**
     * Rows are the locations in order, then at most one drop-off-hour row, which is never a
     * location.
     */
    private class TripInfoLocationAdapter extends RecyclerView.Adapter<TripInfoLocationViewHolder> {
        private final int LOCATION_ELEMENT = 0;
        private final int DROP_OFF_HOUR_ELEMENT = 1;

        @Override
        public int getItemViewType(int position) {
            // Any position past the last address is the single trailing hour row.
            if (position < locations.size())
                return LOCATION_ELEMENT;

            return DROP_OFF_HOUR_ELEMENT;
        }

        @Override
        public TripInfoLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both view types inflate the same row layout and differ only in how they are bound.
            LayoutInflater inflater = (LayoutInflater) App.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (viewType) {
                case LOCATION_ELEMENT:
                case DROP_OFF_HOUR_ELEMENT:
                    return new TripInfoLocationViewHolder(inflater.inflate(R.layout.view_trip_info_location,
                            parent, false));
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(TripInfoLocationViewHolder holder, int position) {
            if (holder.getItemViewType() == LOCATION_ELEMENT)
                bindLocation(holder, position);

            if (holder.getItemViewType() == DROP_OFF_HOUR_ELEMENT)
                bindHourlyDropOff(holder);
        }

        /**
         * Builds the trailing row from the fields setTripInfo stored. As-directed shows a fixed
         * title; a positive minHours shows the duration and, when tripDate is known, an end time;
         * otherwise it shows the uppercased hourly title. Because the row is the last one, its
         * bottom line image is cleared.
         */
        private void bindHourlyDropOff(TripInfoLocationViewHolder holder) {
            holder.bottomDottedLine.setImageResource(0);

            if (asDirected) {
                holder.locationTitleView.setText(getResources().getString(R.string.as_directed));
                holder.locationSubtitleView.setVisibility(GONE);
            } else if (minHours > 0) {
                holder.locationTitleView.setText(getResources().getString(R.string.hourly_ride_duration_minutes, minHours));
                if (tripDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(tripDate);
                    // Example: a tripDate at 22:00 with minHours 3 gives 01:00 on the next day,
                    // since Calendar.add rolls the date forward.
                    calendar.add(Calendar.HOUR_OF_DAY, minHours);
                    String arrivalTime = DateUtils.toEstimatedArrivalForm(calendar.getTime(), jobPosition);

                    holder.locationSubtitleView.setText(getResources().getString(R.string.until_time,
                            arrivalTime));
                    holder.locationSubtitleView.setVisibility(VISIBLE);
                } else {
                    holder.locationSubtitleView.setVisibility(GONE);
                }
            } else {
                holder.locationTitleView.setText(getResources().getString(R.string.hourly_ride_title).
                        toUpperCase());
                holder.locationSubtitleView.setVisibility(GONE);
            }

            // INVISIBLE keeps the location icon's space so the stopwatch row lines up with the
            // address rows.
            holder.locationIcon.setVisibility(INVISIBLE);
            holder.stopwatchIcon.setVisibility(VISIBLE);
        }

        /**
         * The first row gets the accent color and no upper line, and the others get black text and
         * an upper line. Only the last row of a non-hourly list with more than one address loses
         * its bottom line and may show an ETA subtitle. Every branch sets visibility and images
         * explicitly, because recycled holders keep state from earlier positions.
         */
        private void bindLocation(TripInfoLocationViewHolder holder, int position) {
            String location = locations.get(position);
            if (position == 0) {
                holder.locationTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                holder.upperDottedLine.setImageResource(0);
            } else {
                holder.locationTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                holder.upperDottedLine.setImageResource(R.drawable.vertical_dot_line);
            }

            // Example: [A, B, C] not hourly makes position 2 the drop-off row. A single address
            // never matches here, since position 0 is excluded.
            if (position == locations.size() - 1 && position != 0 && !hourly) {
                holder.bottomDottedLine.setImageResource(0);

                if (dropOffEta != null && !dropOffEta.isEmpty() && !roundTrip) {
                    holder.locationSubtitleView.setVisibility(VISIBLE);
                    // Joins the uppercased ETA label with dropOffEta, which already carries its
                    // own parentheses.
                    String textEta = getResources().getString(R.string.eta).toUpperCase() + " " + dropOffEta;
                    holder.locationSubtitleView.setText(textEta);
                } else {
                    holder.locationSubtitleView.setVisibility(GONE);
                }
            } else {
                holder.locationSubtitleView.setVisibility(GONE);
                holder.bottomDottedLine.setImageResource(R.drawable.vertical_dot_line);
            }

            holder.locationIcon.setVisibility(VISIBLE);
            holder.stopwatchIcon.setVisibility(GONE);
            setLocationIcon(holder.locationIcon, position);
            holder.locationTitleView.setText(location);
        }

        /**
         * Example: a non-hourly [A, B, C, D] gets start, stop, stop_two and drop_off icons; an
         * hourly [A, B] gets start and stop, since no address is the drop-off.
         */
        private void setLocationIcon(ImageView locationIcon, int position) {
            if (position == 0)
                locationIcon.setImageResource(R.drawable.trip_info_start_location);
            else if (position == locations.size() - 1 && !hourly)
                locationIcon.setImageResource(R.drawable.trip_info_drop_off);
            else if (position == 1)
                locationIcon.setImageResource(R.drawable.trip_info_stop);
            else
                locationIcon.setImageResource(R.drawable.trip_info_stop_two);
        }

        /**
         * An hourly or as-directed job, or a single location, gets one extra row for the hourly
         * drop-off. Before setTripInfo, locations is null and the list is empty.
         */
        @Override
        public int getItemCount() {
            if (locations != null) {
                if (hourly || locations.size() == 1)
                    return locations.size() + 1;
                else
                    return locations.size();
            }

            return 0;
        }
    }

    /**
     * Holds the child views of one view_trip_info_location row so binding does not look them up
     * again.
     */
    private class TripInfoLocationViewHolder extends RecyclerView.ViewHolder {
        public ImageView upperDottedLine;
        public ImageView locationIcon;
        public ImageView stopwatchIcon;
        public ImageView bottomDottedLine;
        public TextView locationTitleView;
        public TextView locationSubtitleView;

        TripInfoLocationViewHolder(View view) {
            super(view);
            upperDottedLine = (ImageView) view.findViewById(R.id.upper_dotted_line);
            locationIcon = (ImageView) view.findViewById(R.id.location_icon);
            stopwatchIcon = (ImageView) view.findViewById(R.id.stopwatch_icon);
            bottomDottedLine = (ImageView) view.findViewById(R.id.bottom_dotted_line);
            locationTitleView = (TextView) view.findViewById(R.id.location_title);
            locationSubtitleView = (TextView) view.findViewById(R.id.location_subtitle);
        }
    }
}
