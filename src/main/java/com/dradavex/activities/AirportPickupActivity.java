/*
 * Lets the user choose how long after a flight's arrival to be picked up, stores the result and
 * route in the shared DataService data, and returns RESULT_OK. Two panels share one confirm
 * button. While the pickup-details view is visible, confirm saves the pickup option and offset,
 * sets pickupDate to arrival plus offset, shows progress and requests Google directions; the
 * directions success event stores them and finishes. While that view is hidden, confirm either
 * finishes at once for a private flight or swaps back to the pickup-details panel. Backing out
 * leaves RESULT_CANCELED.
 */
package com.dradavex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseDrawerActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.flight.FlightCheckAirport;
import com.dradavex.model.flight.FlightInfo;
import com.dradavex.networking.google.GetGoogleDirections;
import com.dradavex.services.DataService;
import com.dradavex.util.DateUtils;
import com.dradavex.views.flightdetails.MeetingAreaView;
import com.dradavex.views.flightdetails.PickupDetailsView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;

/**
 * Pick up from airport.
 */
public class AirportPickupActivity extends BaseDrawerActivity {
    private PickupDetailsView pickupDetailsView;
    private MeetingAreaView meetingAreaView;
    private TextView confirmationButton;
    /**
     * Estimated arrival if present, otherwise scheduled; null when unknown, which stops the live
     * label updates and skips the directions request.
     */
    private Date arrivalDate;
    Date outputDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        meetingAreaView = (MeetingAreaView) findViewById(R.id.meeting_area_view);
        pickupDetailsView = (PickupDetailsView) findViewById(R.id.pickup_details_view);

        // Initialize view states for the meeting area and pickup details views
        meetingAreaView.setVisibility(View.GONE);
        pickupDetailsView.setVisibility(View.VISIBLE);

        confirmationButton = (TextView) findViewById(R.id.confirmation_button);
        confirmationButton.setText(R.string.confirm_pickup_location);

        // Read from the launching intent with a default of false; it only matters in the branch
        // where the pickup-details view is hidden.
        final boolean privateFlight = getIntent().getBooleanExtra("private_flight", false);
        confirmationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Determine which view is visible and bring up the next
                if (pickupDetailsView.getVisibility() == View.GONE) {
                    if (privateFlight) {
                        DataService.data().pickupOption = meetingAreaView.getPickupOption();
                        AirportPickupActivity.this.setResult(RESULT_OK);
                        AirportPickupActivity.this.finish();
                    } else {
                        pickupDetailsView.setVisibility(View.VISIBLE);
                        meetingAreaView.setVisibility(View.GONE);

                        // Set the starting offset based on the previous value, or some default
                        int startingOffset = DataService.data().pickupDateTimeOffsetMinutes != null ?
                                DataService.data().pickupDateTimeOffsetMinutes :
                                10;
                        // Uses the last confirmed offset if one was stored, else 10 minutes, so
                        // returning to this panel restores the earlier choice.
                        pickupDetailsView.setStartingOffset(startingOffset);
                    }
                } else {
                    // The meeting-area option is saved here even though that view is not the
                    // visible one in this branch.
                    DataService.data().pickupOption = meetingAreaView.getPickupOption();

                    // Pull the selected offset from the PickupDetailsView
                    int offsetMinutes = pickupDetailsView.getOffsetMinutes();
                    // Stored before the null check, so the offset is kept even when there is no
                    // arrival time.
                    DataService.data().pickupDateTimeOffsetMinutes = offsetMinutes;

                    Calendar calendar = Calendar.getInstance();

                    // Without an arrival time no pickupDate or directions can be computed, so the
                    // screen finishes at once with RESULT_OK.
                    if (arrivalDate == null) {
                        AirportPickupActivity.this.setResult(RESULT_OK);
                        AirportPickupActivity.this.finish();
                        return;
                    }

                    calendar.setTime(arrivalDate);
                    // E.g. an arrival at 15:40 with a 25-minute offset gives a pickupDate of
                    // 16:05.
                    calendar.add(Calendar.MINUTE, offsetMinutes);

                    DataService.data().pickupDate = calendar.getTime();

                    calendar = Calendar.getInstance();
                    TimeZone tz = calendar.getTimeZone();
                    // The device zone's offset in milliseconds at pickupDate is subtracted, so in
                    // a UTC-8 zone eight hours are added before the value goes to the request in
                    // seconds.
                    final int minSinceTZStart = tz.getOffset(DataService.data().pickupDate.getTime());
                    calendar.setTimeInMillis(DataService.data().pickupDate.getTime() - minSinceTZStart);
                    // The progress shown here is hidden by the directions success handler, which
                    // also finishes the screen.
                    showProgress();

                    new GetGoogleDirections(DataService.data().pickupLocation.getCoordinate(), DataService.data().dropOffLocation.getCoordinate(), DataService.data().stops, calendar.getTimeInMillis() / 1000).execute();
                }
            }
        });

        pickupDetailsView.setOnTimeOffsetChangedListener(new PickupDetailsView.OnTimeOffsetChangedListener() {
            @Override
            public void onTimeOffsetChanged(int hours, int minutes) {
                // Offset changes are ignored until an arrival time is known.
                if (arrivalDate == null) {
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(arrivalDate);
                // Hours and minutes are added separately; e.g. 1 and 15 on a 15:40 arrival shows
                // 16:55.
                calendar.add(Calendar.HOUR, hours);
                calendar.add(Calendar.MINUTE, minutes);
                updateConfirmationPickupTime(calendar.getTime());
            }
        });

        // Set the flight's arrival time, if available
        FlightInfo info = DataService.data().flightInfo;
        if (info != null) {
            if (info.arrivalDateTimeEstimatedLocal!= null) {
                arrivalDate = info.arrivalDateTimeEstimatedLocal;
            } else if (info.arrivalDateTimeScheduledLocal != null) {
                arrivalDate = info.arrivalDateTimeScheduledLocal;
            }

            // A null airport counts as domestic, but a present airport whose country is null is
            // not equal to "US" and counts as foreign.
            boolean international = info.departureAirport!=null && !"US".equals(info.departureAirport.country);
            boolean foreignDest = info.originArrivalAirport!=null && !"US".equals(info.originArrivalAirport.country);
            // Either end outside the US gives 60 free wait minutes, otherwise 30; e.g. a flight
            // from a CA airport to a US one gets 60.
            if (international || foreignDest) {
                pickupDetailsView.setFreeWaitTimeMinutes(60);
            } else {
                pickupDetailsView.setFreeWaitTimeMinutes(30);
            }

        }
        // Before any offset change, the label shows the bare arrival time, or an empty time part
        // when it is unknown.
        updateConfirmationPickupTime(arrivalDate);

        // Set the starting offset based on the previous value, or some default
        int startingOffset = DataService.data().pickupDateTimeOffsetMinutes != null ?
                DataService.data().pickupDateTimeOffsetMinutes :
                10;
        // Same rule as the confirm branch: the stored offset or 10 minutes.
        pickupDetailsView.setStartingOffset(startingOffset);

        // If the user quits by backing out, the result we finish with is now canceled.
        setResult(RESULT_CANCELED);

    }

    private void updateTime(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(arrivalDate);
        calendar.add(Calendar.MINUTE, 10);
        updateConfirmationPickupTime(calendar.getTime());
    }

    private void updateConfirmationPickupTime(Date time) {
        // Formats the time for the pickup location, whereas the drop-off screen formats for the
        // drop-off location.
        confirmationButton.setText(getString(R.string.confirm_pickup_time, time != null ? DateUtils.toEstimatedArrivalFormAirport(time, DataService.data().pickupLocation) : ""));
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Pickup Offset screen";
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_airport_pickup;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Flight details are refilled on every resume, not only on creation.
        if (DataService.data().flightInfo != null) {
            setFlightInfoData();

            FlightCheckAirport airport = DataService.data().flightInfo.originArrivalAirport;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Network callbacks
     */

    @Subscribe
    public void on(NetworkEvents.GetAirportPickupOptionsSuccess event) {
        // The stored pickup option is reapplied after the price is set, so an earlier choice stays
        // selected.
        hideProgress();
        meetingAreaView.setTerminalPickupPrice(event.content);
        meetingAreaView.setSelectedPickupOption(DataService.data().pickupOption);
    }

    @Subscribe
    public void on(NetworkEvents.GetGoogleDirectionsSuccess e) {
        hideProgress();
        // Ends the directions path started by the confirm button; the caller reads pickupDate, the
        // offset and directions from the shared data.
        DataService.data().directions = e.content;
        this.setResult(RESULT_OK);
        AirportPickupActivity.this.finish();
    }

    private void setFlightInfoData() {
        FlightInfo flightInfo = DataService.data().flightInfo;

        TextView flightNumber = (TextView) findViewById(R.id.flight_number);
        flightNumber.setText(getString(R.string.flight_number, DataService.data().flightInfo.flightNumber));

        TextView airline = (TextView) findViewById(R.id.airline);
        if (flightInfo.airline != null) {
            airline.setText(flightInfo.airline.name);
        }

        TextView airportIata = (TextView) findViewById(R.id.departure_arrival_airport);
        TextView arrivalIata = (TextView) findViewById(R.id.arrival_iata);
        TextView airport = (TextView) findViewById(R.id.airport);
        TextView airportAddress = (TextView) findViewById(R.id.airport_address);
        if (flightInfo.departureAirport != null && flightInfo.originArrivalAirport != null) {
            // The details shown come from the arrival airport, but only when the departure airport
            // is also known, since the header shows both codes.
            FlightCheckAirport arrivalAirport = flightInfo.originArrivalAirport;
            airportIata.setText(flightInfo.departureAirport.iataCode + "-" + arrivalAirport.iataCode);
            arrivalIata.setText(arrivalAirport.iataCode);
            airport.setText(arrivalAirport.name);
            airportAddress.setText(arrivalAirport.city + " " + arrivalAirport.state + " " + arrivalAirport.country);
        }

        SimpleDateFormat dayOfWeekSdf = new SimpleDateFormat("EEE", Locale.US);
        SimpleDateFormat dateSdf = new SimpleDateFormat("MMM dd", Locale.US);
        SimpleDateFormat arrivalTimeSdf = new SimpleDateFormat("hh:mm a", Locale.US);
        // The day, date and time formatters all use the pickup location's zone.
        DateUtils.setTimezoneFromLocation(dayOfWeekSdf, DataService.data().pickupLocation);
        DateUtils.setTimezoneFromLocation(dateSdf, DataService.data().pickupLocation);
        DateUtils.setTimezoneFromLocation(arrivalTimeSdf, DataService.data().pickupLocation);

        TextView dayOfTheWeek = (TextView) findViewById(R.id.day_of_week);
        TextView date = (TextView) findViewById(R.id.date);
        TextView arrivalTime = (TextView) findViewById(R.id.gate_arrival_time);

        // Unlike the drop-off screen there is no base time field to start from; arrival stays null
        // unless an estimated or scheduled local time exists.
        Date arrival = null;
        if (flightInfo.arrivalDateTimeEstimatedLocal != null) {
            arrival = flightInfo.arrivalDateTimeEstimatedLocal;
        } else if (flightInfo.arrivalDateTimeScheduledLocal != null) {
            arrival = flightInfo.arrivalDateTimeScheduledLocal;
        }

        // Update the time of arrival and gate arrival time views.
        if (arrival != null) {
            dayOfTheWeek.setText(dayOfWeekSdf.format(arrival));
            date.setText(dateSdf.format(arrival));
            arrivalTime.setText(arrivalTimeSdf.format(arrival));

            // Only a known arrival is passed on to the pickup-details view.
            pickupDetailsView.setGateArrivalTime(arrival);
        } else {
            // The day-of-week view keeps its earlier text when there is no arrival.
            date.setText("n\\a");
            arrivalTime.setText("n\\a");
        }

        // Update the arrival terminal number.
        TextView terminalNumber = (TextView) findViewById(R.id.terminal_number);
        // Terminal and gate each show the fixed fallback text when missing.
        if (flightInfo.arrivalTerminal != null) {
            terminalNumber.setText(flightInfo.arrivalTerminal);
        } else {
            terminalNumber.setText("n\\a");
        }

        // Update the arrival gate number.
        TextView gate = (TextView) findViewById(R.id.gate_name);
        if (flightInfo.arrivalGate != null) {
            gate.setText(flightInfo.arrivalGate);
        } else {
            gate.setText("n\\a");
        }
    }


}
