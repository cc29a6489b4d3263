/*
 * Renders one event job search result as an expanded trip card. The card shows the passenger, job
 * id, fare, pickup date and time, event type icon, vehicle class and capacities, a colored status
 * label and an itinerary list. setTripInfo fills the header widgets directly and rebuilds the
 * shared locations list along with the hourly, asDirected, minHours, tripDate, dropOffEta and
 * roundTrip fields, then notifies the inner adapter, which reads those fields whenever it binds
 * rows. The widget fields stay null until bindViews assigns them, so setTripInfo can only run
 * after binding. The adapter draws one row per address, and in some cases a trailing drop-off row
 * that shows an as-directed label, an hourly duration with an end time, or a generic hourly title.
 */
package com.dradavex.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.activities.TrackingActivity;
import com.dradavex.model.events.EventJobSearchResponse;
import com.dradavex.util.DateUtils;
import com.dradavex.util.StringUtils;
import com.dradavex.views.base.BaseCompoundView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventTripViewExpand extends BaseCompoundView {
  private TextView passengerNameTextView;

  private TextView jobIdTextView;
  private TextView jobTotalFareTextView;
  private TextView tripDateTextView;
  private TextView tripTimeTextView;
  private TextView tripTimeAmPmTextView;

  private RecyclerView tripItineraryRecyclerView;

  private TextView tripCarClassTextView;
  private ImageView tripPriceCarIcon;
  private ImageView childSeatsAddedImageView;
  private ImageView noteAddedImageView;
  private View roundTripIconView;
  private View linkedIconView;

  private TextView tripPaxLimitTextView;
  private TextView tripLuggageLimitTextView;

  /**
   * Itinerary addresses shared with the adapter; rebuilt on every setTripInfo call and null before
   * the first, in which case the list shows no rows.
   */
  private ArrayList<String> locations;
  /**
   * Set only for hourly or as-directed jobs, always parsed from pickupDate whatever usePickupDate
   * says; the drop-off row adds minHours to it.
   */
  private Date tripDate;
  /**
   * Holds an empty string rather than null when the response has no ETA, so the last location row
   * can test it with isEmpty alone.
   */
  private String dropOffEta;
  private ImageView ivRideState;
  /**
   * True for round trips; the last location row then shows no ETA even when one is present.
   */
  private boolean roundTrip;

  /**
   * asDirected, minHours and jobPosition are assigned only on the hourly branch of setTripInfo and
   * are read by the drop-off row.
   */
  private boolean asDirected;
  private boolean hourly;
  private int minHours;
  private LatLng jobPosition;
  
  private TextView tripStatusTextView;
  private TextView btnTrack;
  private ImageView tenMinAlert;

  public EventTripViewExpand(Context context) {
    super(context);
  }

  public EventTripViewExpand(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EventTripViewExpand(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void bindViews(View view) {
    super.bindViews(view);

    passengerNameTextView = (TextView) findViewById(R.id.for_passenger_name);
    jobIdTextView = (TextView) findViewById(R.id.job_id);
    jobTotalFareTextView = (TextView) findViewById(R.id.job_total_fare);
    tripDateTextView = (TextView) findViewById(R.id.trip_date);
    tripTimeTextView = (TextView) findViewById(R.id.trip_time);
    tripTimeAmPmTextView = (TextView) findViewById(R.id.trip_am_pm);

    tripCarClassTextView = (TextView) findViewById(R.id.trip_car_class_name);
    tripPriceCarIcon = (ImageView) findViewById(R.id.price_icon);
    tripPaxLimitTextView = (TextView) findViewById(R.id.pax_limit);
    tripLuggageLimitTextView = (TextView) findViewById(R.id.luggage_limit);

    noteAddedImageView = (ImageView) findViewById(R.id.note_added_icon);
    childSeatsAddedImageView = (ImageView) findViewById(R.id.child_seats_added_icon);

    tripItineraryRecyclerView = (RecyclerView) findViewById(R.id.trip_itinerary_recycler_view);
    tripItineraryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    linkedIconView = findViewById(R.id.linked_icon);
    roundTripIconView = findViewById(R.id.round_trip_icon);

    tripItineraryRecyclerView.setAdapter(new TripInfoLocationAdapter());

    // Forwards taps on the grabber area to this view's own click listener through callOnClick, so
    // a listener set on the whole card also fires there.
    findViewById(R.id.click_grabber).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        callOnClick();
      }
    });
    ivRideState = (ImageView) findViewById(R.id.iv_ride_state);
    tenMinAlert = (ImageView) findViewById(R.id.ten_min_alert);
    btnTrack = (TextView) findViewById(R.id.btn_track);
    tripStatusTextView = (TextView) findViewById(R.id.trip_status);
  }

  /**
   * Fills the whole card from one response: first the header, then the status, then the itinerary,
   * and finally an adapter refresh. When usePickupDate is true the header uses requiredPickupDate
   * instead of pickupDate.
   */
  public void setTripInfo(final EventJobSearchResponse eventJobSearchResponse, boolean usePickupDate) {
    String passengerFullName =
        eventJobSearchResponse.passFirstName + " "
            + eventJobSearchResponse.passLastName;

    // Extra passengers are appended as a count, e.g. paxNumber 3 gives "First Last +2"; a
    // paxNumber of 1 or less adds nothing.
    if (eventJobSearchResponse.paxNumber > 1) {
      passengerFullName += " +" + (eventJobSearchResponse.paxNumber - 1);
    }

    passengerNameTextView.setText(passengerFullName);

    jobIdTextView.setText("#" + eventJobSearchResponse.jobId);
    jobTotalFareTextView.setText(eventJobSearchResponse.totalFare);

    LatLng pickupLatLng
        = new LatLng(eventJobSearchResponse.pickupLatitude, eventJobSearchResponse.pickupLongitude);

    // The pickup coordinates go into every date call. If parsing returns null, the three date and
    // time views keep whatever text they already had.
    Date pickupDate
        = DateUtils.parseJobSearchDate(usePickupDate
            ? eventJobSearchResponse.requiredPickupDate : eventJobSearchResponse.pickupDate,
        pickupLatLng);

    if (pickupDate != null) {
      tripDateTextView.setText(DateUtils.toPickupTimeShortDate(pickupDate, pickupLatLng));
      tripTimeTextView.setText(DateUtils.toTripHoursMinutes(pickupDate, pickupLatLng));
      tripTimeAmPmTextView.setText(DateUtils.toTripAmPm(pickupDate, pickupLatLng));
    }

    if (eventJobSearchResponse.dropOffEta != null && !eventJobSearchResponse.dropOffEta.isEmpty())
      dropOffEta = eventJobSearchResponse.dropOffEta;
    else
      dropOffEta = "";
    // eventType is compared case-insensitively and must be non-null; any other value leaves
    // ivRideState showing its previous image.
    if (eventJobSearchResponse.eventType.equalsIgnoreCase("ARRIVAL")) {
      Picasso.with(getContext()).load(R.drawable.arrival).into(ivRideState);
    } else if (eventJobSearchResponse.eventType.equalsIgnoreCase("TRANSFER")) {
      Picasso.with(getContext()).load(R.drawable.transfer).into(ivRideState);
    } else if (eventJobSearchResponse.eventType.equalsIgnoreCase("DEPARTURE")) {
      Picasso.with(getContext()).load(R.drawable.departure).into(ivRideState);
    }

    // The same limit format string is used for both capacities, each filled with its own count.
    tripPaxLimitTextView.setText(
        getContext().getString(R.string.limit, eventJobSearchResponse.paxCapacity));
    tripLuggageLimitTextView.setText(
        getContext().getString(R.string.limit, eventJobSearchResponse.luggageCapacity));
    tripCarClassTextView.setText(StringUtils.getCarClassForDisplay(eventJobSearchResponse.carClass,
        eventJobSearchResponse.carClassDesc));
    String imageUrl = eventJobSearchResponse.imageUrl;
    Context context = getContext();

    // A null or empty imageUrl falls back to the bundled car drawable instead of leaving the icon
    // blank.
    if (imageUrl != null && !imageUrl.isEmpty()) {
      Picasso.with(context)
          .load(imageUrl)
          .into(tripPriceCarIcon);
    } else {
      Picasso.with(getContext()).load(R.drawable.alc_car).into(tripPriceCarIcon);
    }
    // TextUtils.isEmpty treats null and "" alike, so either one shows the "not added" icon.
    if (!TextUtils.isEmpty(eventJobSearchResponse.childSeats)) {
      childSeatsAddedImageView.setImageResource(R.drawable.child_seat_added);
    } else {
      childSeatsAddedImageView.setImageResource(R.drawable.child_seats_not_added);
    }

    if (!TextUtils.isEmpty(eventJobSearchResponse.noteToDriver)) {
      noteAddedImageView.setImageResource(R.drawable.note_added);
    } else {
      noteAddedImageView.setImageResource(R.drawable.note_not_added);
    }
    setJobStatus(eventJobSearchResponse);

    // A fresh list is built and hourly is reset so a previous job's flags do not carry over into
    // this one.
    locations = new ArrayList<>();
    hourly = false;

    // roundTrip is a boxed value, so it is null-checked first. Example: pickup A, destination B
    // and stops [S] give [A, B, S, A], with the pickup repeated as the final row. stopAddresses
    // must be non-null, because ArrayList.addAll throws on null.
    if (eventJobSearchResponse.roundTrip != null && eventJobSearchResponse.roundTrip == 1) {
      if (eventJobSearchResponse.pickupAddress != null) {
        locations.add(eventJobSearchResponse.pickupAddress);
      }
      if (eventJobSearchResponse.destinationAddress != null) {
        locations.add(eventJobSearchResponse.destinationAddress);
      }
      locations.addAll(eventJobSearchResponse.stopAddresses);
      if (eventJobSearchResponse.pickupAddress != null) {
        locations.add(eventJobSearchResponse.pickupAddress);
      }
      roundTrip = true;
    } else {
      // Example: pickup A, stops [S] and destination B give [A, S, B]. An hourly or as-directed
      // job gives [A, S] only, and the adapter then appends the drop-off row.
      locations.add(eventJobSearchResponse.pickupAddress);
      locations.addAll(eventJobSearchResponse.stopAddresses);
      // Hourly and as-directed jobs have no destination row. These fields feed the extra drop-off
      // row that getItemCount adds after the last location.
      if (!eventJobSearchResponse.isByTheHour() && !eventJobSearchResponse.isAsDirected()) {
        locations.add(eventJobSearchResponse.destinationAddress);
      } else {
        hourly = true;
        asDirected = eventJobSearchResponse.isAsDirected();
        minHours = eventJobSearchResponse.minHours;
        jobPosition = new LatLng(eventJobSearchResponse.pickupLatitude, eventJobSearchResponse.pickupLongitude);
        tripDate = DateUtils.parseJobSearchDate(eventJobSearchResponse.pickupDate, jobPosition);
      }
      roundTrip = false;
    }
    setJobStatus(eventJobSearchResponse);
    // color() truncates each channel, so this is ARGB (255, 127, 175, 71). For trackable jobs it
    // overrides whatever text color setJobStatus chose.
    int statusColorGreen = color(0.5d, 0.69d, 0.28d, 1d);
    if(eventJobSearchResponse.isTrackable()){
      tripStatusTextView.setTextColor(statusColorGreen);
    }else {
      tripStatusTextView.setTextColor(Color.parseColor("#000000"));
    }

    tenMinAlert.setVisibility(eventJobSearchResponse.isVipAlert() ? VISIBLE : GONE);
    // The track button is visible exactly when the job is trackable, matching the green status
    // color set above.
    btnTrack.setVisibility(eventJobSearchResponse.isTrackable() ? VISIBLE : GONE);
    // The listener is replaced on every call and captures this response, so it always passes the
    // current jobId under the "job id key" extra.
    btnTrack.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getContext(), TrackingActivity.class);
        intent.putExtra("job id key", eventJobSearchResponse.jobId);
        context.startActivity(intent);
      }
    });
    // Needed because the adapter holds no copy of the data; without it the list would keep showing
    // the previous job's rows.
    tripItineraryRecyclerView.getAdapter().notifyDataSetChanged();
    
  }

  public void hideTripHeaderView() {
    findViewById(R.id.trip_header_holder).setVisibility(GONE);
  }

  private void setCarClassDetails(String carClass) {
    // A null class clears the class label and leaves both limit views untouched.
    if (carClass == null) {
      tripCarClassTextView.setText("");
      return;
    }

    if ("".isEmpty()) {
      tripPaxLimitTextView.setText(getContext().getString(R.string.limit, 3));
    } else {
      tripPaxLimitTextView.setText(getContext().getString(R.string.limit, 3));
    }

    if ("".isEmpty()) {
      tripLuggageLimitTextView.setText(getContext().getString(R.string.limit, 3));
    } else {
      tripLuggageLimitTextView.setText("");
    }
  }

  /**
   * Chooses the status text and text color. Each later matching check overwrites statusString, so
   * the last match wins. The canceled and completed checks replace only the text and keep any
   * color that an earlier check already set.
   */
  private void setJobStatus(EventJobSearchResponse eventJobSearchResponse) {

    TextView tripStatusTextView = (TextView) findViewById(R.id.trip_status);

    // Example: 0.55 * 255 = 140.25, which truncates to 140, giving opaque ARGB (255, 140, 140,
    // 140).
    int statusColorGrey = color(0.55d, 0.55d, 0.55d, 1d);
    int statusColorGreenText = color(0.5d, 0.69d, 0.28d, 1d);
    int statusColorLightGreenText = color(0.5d, 0.69d, 0.28d, 0.1d);
    int statusColorRedText = color(0.94d, 0.31d, 0.31d, 1d);
    int statusColorLightRedText = color(0.94d, 0.31d, 0.31d, 0.1d);

    boolean isCreated = eventJobSearchResponse.isCreated();
    boolean isWaitingForAssignment = eventJobSearchResponse.isWaitingForAssignment();
    boolean isOffered = eventJobSearchResponse.isOffered();
    boolean isAssigned = eventJobSearchResponse.isAssigned();

    Integer statusString = null;
    Integer statusColorText = null;
    Integer statusColorTintBackground = null;

    // Any of these pre-dispatch states shows as scheduled, with no color chosen, so the grey
    // fallback applies.
    if (isCreated || isWaitingForAssignment || isOffered || isAssigned) {
      statusString = R.string.job_status_display_scheduled;
    }

    if (eventJobSearchResponse.isDrivingPassenger()) {
      statusString = R.string.job_status_display_in_progress;
      statusColorText = statusColorGreenText;
      statusColorTintBackground = statusColorLightGreenText;
    }

    if (eventJobSearchResponse.isDriverGoingToPickupLocation()) {
      statusString = R.string.event_job_status_display_driver_en_route;
      statusColorText = statusColorGreenText;
      statusColorTintBackground = statusColorLightGreenText;
    }


    if (eventJobSearchResponse.isDriverOnLocation()) {
      statusString = R.string.event_job_status_display_driver_on_location;
      statusColorText = statusColorGreenText;
      statusColorTintBackground = statusColorLightGreenText;
    }

    if (eventJobSearchResponse.isDriverCircling()) {
      statusString = R.string.event_job_status_display_driver_is_circling;
      statusColorText = statusColorGreenText;
      statusColorTintBackground = statusColorLightGreenText;
    }

    // The driver-waiting state is the only one that uses the red pair instead of the green pair.
    if (eventJobSearchResponse.isPickupWaiting()) {
      statusString = R.string.event_job_status_display_driver_waiting;
      statusColorText = statusColorRedText;
      statusColorTintBackground = statusColorLightRedText;
    }

    if (eventJobSearchResponse.isWaitingPassenger()) {
      statusString = R.string.event_job_status_display_waiting_passenger;
      statusColorText = statusColorGreenText;
      statusColorTintBackground = statusColorLightGreenText;
    }

    if (eventJobSearchResponse.isCanceled() ||
        eventJobSearchResponse.isCanceledNoCharge()) {
      statusString = R.string.job_status_display_canceled;
    }

    if (eventJobSearchResponse.isWaitingForManualClosing() ||
        eventJobSearchResponse.isClosed() ||
        eventJobSearchResponse.isDriverClosingJob()) {
      statusString = R.string.job_status_display_completed;
    }

    String status;

    // When no check matched, the response's raw status is shown in light blue; it must be non-null
    // for the comparisons below.
    if (statusString == null) {
      status = eventJobSearchResponse.status;
      statusColorText = ContextCompat.getColor(getContext(), R.color.light_blue);
    } else {
      status = getContext().getString(statusString);
    }

    // Normalizes raw server codes, e.g. an unmatched "DROPPED_OFF" becomes "COMPLETED" and keeps
    // its light blue color.
    if (status.equalsIgnoreCase("ACCEPTED")
        || status.equalsIgnoreCase("ASSIGNED")) {
      status = "SCHEDULED";
    } else if (status.equalsIgnoreCase("DROPPED_OFF")
        || status.equalsIgnoreCase("DRIVER_IS_CLOSING")
        || status.equalsIgnoreCase("WAITING_FOR_ERP_CLOSING")
        || status.equalsIgnoreCase("WAITING_FOR_MANUAL_CLOSING")) {
      status = "COMPLETED";
    }

    // The grey fallback covers matches that set only the text, such as scheduled, canceled and
    // completed.
    if (statusColorText == null) {
      statusColorText = statusColorGrey;
    }

    if (statusColorTintBackground == null) {
      statusColorTintBackground
          = ContextCompat.getColor(getContext(), R.color.white);
    }

    tripStatusTextView.setTextColor(statusColorText);
    tripStatusTextView.setText(status);
  }

  /**
   * Scales 0–1 components to 0–255 and truncates them through the int cast. For example, red 0.94
   * gives 239 and green 0.31 gives 79. Inputs above 1 would exceed the 0–255 channel range.
   */
  private int color(double r, double g, double b, double a) {
    return Color.argb((int) (a * 255d), (int) (r * 255d),
        (int) (g * 255d), (int) (b * 255d));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.view_event_trip_expand;
  }

  /**
   * Caches one itinerary row's subviews; both row types use this holder and the same layout.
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
   * Positions below locations.size() are address rows, and the single position after them, when
   * getItemCount allows it, is the drop-off row.
   */
  private class TripInfoLocationAdapter extends RecyclerView.Adapter<TripInfoLocationViewHolder> {
    private final int LOCATION_ELEMENT = 0;
    private final int DROP_OFF_HOUR_ELEMENT = 1;

    @Override
    public int getItemViewType(int position) {
      // Example: with two locations in an hourly job, positions 0 and 1 are locations and position
      // 2 is the drop-off row.
      if (position < locations.size()) return LOCATION_ELEMENT;
      else return DROP_OFF_HOUR_ELEMENT;
    }

    @Override
    public TripInfoLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater
          = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // Both view types inflate the same row layout; the bind methods tell them apart by switching
      // icons, lines and subtitle visibility.
      if (viewType == LOCATION_ELEMENT) {
        return new TripInfoLocationViewHolder(inflater.inflate(R.layout.view_trip_info_location,
            parent, false));
      } else if (viewType == DROP_OFF_HOUR_ELEMENT) {
        return new TripInfoLocationViewHolder(inflater.inflate(R.layout.view_trip_info_location,
            parent, false));
      } else {
        return null;
      }
    }

    @Override
    public void onBindViewHolder(TripInfoLocationViewHolder holder, int position) {
      // Dispatches on the holder's view type, which RecyclerView keeps in step with
      // getItemViewType for this position.
      if (holder.getItemViewType() == LOCATION_ELEMENT) bindLocation(holder, position);
      if (holder.getItemViewType() == DROP_OFF_HOUR_ELEMENT) bindHourlyDropOff(holder);
    }

    private void bindHourlyDropOff(TripInfoLocationViewHolder holder) {
      // Resource id 0 clears the image, because this row always sits last and needs no line below
      // it.
      holder.bottomDottedLine.setImageResource(0);

      // The branches are checked in order: as-directed first, then a positive minHours, then the
      // generic hourly title.
      if (asDirected) {
        holder.locationTitleView.setText(getResources().getString(R.string.as_directed));
        holder.locationSubtitleView.setVisibility(GONE);
      } else if (minHours > 0) {
        holder.locationTitleView.setText(
            getResources().getString(R.string.hourly_ride_duration_minutes, minHours));

        // Example: a 14:00 pickup with minHours 3 gives 17:00, formatted for jobPosition.
        // Calendar.add rolls over into the next day when needed.
        if (tripDate != null) {
          Calendar calendar = Calendar.getInstance();
          calendar.setTime(tripDate);
          calendar.add(Calendar.HOUR_OF_DAY, minHours);

          holder.locationSubtitleView.setText(getResources()
              .getString(R.string.until_time,
                  DateUtils.toEstimatedArrivalForm(calendar.getTime(), jobPosition)));
          holder.locationSubtitleView.setVisibility(VISIBLE);
        } else {
          holder.locationSubtitleView.setVisibility(GONE);
        }
      } else {
        holder.locationTitleView
            .setText(getResources().getString(R.string.hourly_ride_title).toUpperCase());
        holder.locationSubtitleView.setVisibility(GONE);
      }

      // INVISIBLE keeps the location icon's space, so the text stays aligned with address rows
      // while the stopwatch shows instead.
      holder.locationIcon.setVisibility(View.INVISIBLE);
      holder.stopwatchIcon.setVisibility(VISIBLE);
    }

    /**
     * Rows are recycled, so every branch sets both the color and the line state explicitly instead
     * of relying on the defaults from the layout.
     */
    private void bindLocation(TripInfoLocationViewHolder holder, int position) {
      String locationName = locations.get(position);

      // The first row is the pickup: it gets the accent color and no line above it.
      if (position == 0) {
        holder.locationTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        holder.upperDottedLine.setImageResource(0);
      } else {
        holder.locationTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        holder.upperDottedLine.setImageResource(R.drawable.vertical_dot_line);
      }

      // The last address gets no bottom line and may show the ETA. A single location (position 0)
      // and hourly jobs are excluded because the drop-off row follows them. Example: in [A, B, C],
      // C shows "ETA" plus dropOffEta unless the job is a round trip.
      if (position == locations.size() - 1 && position != 0 && !hourly) {
        holder.bottomDottedLine.setImageResource(0);
        if (dropOffEta != null && !dropOffEta.isEmpty() && !roundTrip) {
          holder.locationSubtitleView.setVisibility(VISIBLE);
          String eta = getResources().getString(R.string.eta).toUpperCase() + " " + dropOffEta;
          holder.locationSubtitleView.setText(eta);
        } else {
          holder.locationSubtitleView.setVisibility(GONE);
        }
      } else {
        holder.locationSubtitleView.setVisibility(GONE);
        holder.bottomDottedLine.setImageResource(R.drawable.vertical_dot_line);
      }

      holder.locationIcon.setVisibility(View.VISIBLE);
      holder.stopwatchIcon.setVisibility(GONE);

      setLocationIcon(holder.locationIcon, position);
      holder.locationTitleView.setText(locationName);
    }

    /**
     * The checks are ordered so that the last row outranks position 1. Example: [A, B] gives start
     * and drop-off, while [A, S1, S2, B] gives start, stop, second-stop icon and drop-off. For
     * hourly jobs the last address uses a stop icon.
     */
    private void setLocationIcon(ImageView locationIcon, int position) {
      if (position == 0) {
        // Pick up location
        locationIcon.setImageResource(R.drawable.trip_info_start_location);
      } else if (position == locations.size() - 1 && !hourly) {
        locationIcon.setImageResource(R.drawable.trip_info_drop_off);
      } else if (position == 1) {
        // First stop
        locationIcon.setImageResource(R.drawable.trip_info_stop);
      } else {
        locationIcon.setImageResource(R.drawable.trip_info_stop_two);
      }
    }

    @Override
    public int getItemCount() {
      if (locations != null) {
        // An hourly or as-directed job, or a single location, gets one extra row, e.g.
        // [A] gives 2 rows. An empty list gives 0 rows.
        if (hourly || locations.size() == 1) return locations.size() + 1; // To show one hour drop off
        else return locations.size();
      } else {
        return 0;
      }
    }
  }
}
