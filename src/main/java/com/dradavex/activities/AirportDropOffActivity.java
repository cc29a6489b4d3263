/*
 * Lets the user pick when to be collected for a ride to a departing flight, then returns that time
 * through the shared DataService data and an activity result. onCreate takes the flight's
 * departure instant (estimated before scheduled) and hands it to DepartureDetailsView. Each
 * pickup-time change from that view sets pickupDate and asks for Google directions. The directions
 * success event then reads the view's recomputed pickup date back into pickupDate and into the
 * button label. The confirm button stores pickupDate and finishes with RESULT_OK, while the manual
 * path picks a date and then a time in pickup-location pickers and finishes directly; backing out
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
import com.dradavex.util.DialogPickerUtils;
import com.dradavex.views.flightdetails.DepartureDetailsView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;

/**
 * Drop off at the airport.
 */
public class AirportDropOffActivity extends BaseDrawerActivity {
    /**
     * Receives the departure time, and its pickup-time listener and getPickupDate feed the
     * directions request and the stored pickup date.
     */
    private DepartureDetailsView departureDetailsView;
    private TextView confirmationButton;
    /**
     * Set once in onCreate from flight info; while it stays null, getGoogleDirections sends no
     * request.
     */
    private Date departureDate;
    /**
     * Last pickup time from the view's listener or from the directions reply; the confirm button
     * does nothing until it is non-null.
     */
    private Date pickupDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        departureDetailsView = (DepartureDetailsView) findViewById(R.id.departure_details_view);
        confirmationButton = (TextView) findViewById(R.id.confirmation_button);

        // Same view id as confirmationButton, so this listener sits on the button whose label
        // updateConfirmationPickupTime rewrites.
        TextView bookRideButton = (TextView) findViewById(R.id.confirmation_button);

        bookRideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming before any pickup time exists is ignored and the screen stays open.
                if (pickupDate == null) {
                    return;
                }

                // The caller reads the chosen time from the shared data rather than from an
                // intent, so this store must come before finish.
                DataService.data().pickupDate = pickupDate;

                AirportDropOffActivity.this.setResult(RESULT_OK);
                AirportDropOffActivity.this.finish();
            }
        });

        findViewById(R.id.enter_pickup_time_manually).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                //Start of picker should be 5 mins from now.
                calendar.setTime(new Date());
                // This instant is also the picker's lower bound; e.g. at 14:02 the bound passed on
                // is 14:07.
                calendar.add(Calendar.MINUTE, 5);
                Date earliestPickupTime = calendar.getTime();

                //Find if we have a date from the estimate screen
                Date selectedTime;
                // A time stored earlier, including one saved by this screen's confirm button,
                // becomes the picker's starting value.
                if (DataService.data().pickupDate != null) {
                    selectedTime = DataService.data().pickupDate;
                } else {  //Otherwise use 5 mins from now
                    selectedTime = calendar.getTime();
                }

                //Start the picker with the estimate selected
                openDatePicker(selectedTime, earliestPickupTime);
            }
        });

        // Set the flight's departure time, if available
        FlightInfo info = DataService.data().flightInfo;
        if (info != null) {
            // The estimated time wins over the scheduled one; if both are null, departureDate
            // stays null and the view is given no departure time.
            if (info.departureDateTimeEstimatedLocal!= null) {
                departureDate = info.departureDateTimeEstimatedLocal;
            } else if (info.departureDateTimeScheduledLocal != null) {
                departureDate = info.departureDateTimeScheduledLocal;
            }

            if (departureDate!= null) {
                departureDetailsView.setDepartureTime(departureDate);
            }
        }

        // Before any pickup is chosen, the label shows the departure time, or an empty time part
        // when it is unknown.
        updateConfirmationPickupTime(departureDate);

        departureDetailsView.setOnPickupTimeChangedListener(new DepartureDetailsView.OnPickupTimeChangedListener() {
            @Override
            public void onPickupTimeChanged(Date time) {
                // Stored before the request, so confirm works even if no directions reply arrives;
                // a reply then replaces it with the view's own value.
                pickupDate = time;
                getGoogleDirections();
            }
        });

        // If the user quits by backing out, the result we finish with is now canceled.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Dropoff Offset screen";
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_airport_drop_off;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (DataService.data().flightInfo != null) {
            setFlightInfoData();
        }

        departureDetailsView.updateTime();
    }

    /**
     * Event callbacks
     */

    @Subscribe
    public void on(NetworkEvents.GetGoogleDirectionsSuccess e) {
        // Directions go into the shared data, the view refreshes, and only then is its pickup date
        // read back, so pickupDate and the label both reflect this reply.
        hideProgress();
        DataService.data().directions = e.content;
        departureDetailsView.updateDepartureDetails();
        pickupDate = departureDetailsView.getPickupDate();
        updateConfirmationPickupTime(pickupDate);
    }

    private void updateConfirmationPickupTime(Date time) {
        // Formats the time for the drop-off location; a null time leaves the time part of the
        // label empty.
        confirmationButton.setText(getString(R.string.confirm_pickup_time, time != null ? DateUtils.toEstimatedArrivalFormAirport(time, DataService.data().dropOffLocation) : ""));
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
        TextView departureIata = (TextView) findViewById(R.id.departure_iata);
        TextView airport = (TextView) findViewById(R.id.airport);
        TextView airportAddress = (TextView) findViewById(R.id.airport_address);
        if (flightInfo.departureAirport != null && flightInfo.originArrivalAirport != null) {
            FlightCheckAirport iata = flightInfo.departureAirport;
            airportIata.setText(iata.iataCode + "-" + flightInfo.originArrivalAirport.iataCode);
            departureIata.setText(iata.iataCode);
            airport.setText(iata.name);
            airportAddress.setText(iata.city + " " + iata.state + " " + iata.country);
        }

        // The day, date and time formatters all get the drop-off location's zone.
        SimpleDateFormat dayOfWeekSdf = new SimpleDateFormat("EEE", Locale.US);
        SimpleDateFormat dateSdf = new SimpleDateFormat("MMM dd", Locale.US);
        SimpleDateFormat departureTimeSdf = new SimpleDateFormat("hh:mm a", Locale.US);

        DateUtils.setTimezoneFromLocation(dayOfWeekSdf, DataService.data().dropOffLocation);
        DateUtils.setTimezoneFromLocation(dateSdf, DataService.data().dropOffLocation);
        DateUtils.setTimezoneFromLocation(departureTimeSdf, DataService.data().dropOffLocation);

        TextView dayOfTheWeek = (TextView) findViewById(R.id.day_of_week);
        TextView date = (TextView) findViewById(R.id.date);
        TextView departureTime = (TextView) findViewById(R.id.departure_time);

        // Starts from departureTime and is replaced by the estimated, then the scheduled, local
        // time when either is present.
        Date departure = flightInfo.departureTime;

        if (flightInfo.departureDateTimeEstimatedLocal != null) {
            departure = flightInfo.departureDateTimeEstimatedLocal;
        } else if (flightInfo.departureDateTimeScheduledLocal != null) {
            departure = flightInfo.departureDateTimeScheduledLocal;
        }

        Calendar calendar = Calendar.getInstance(Locale.US);
        if (departure != null) {
            calendar.setTime(departure);
        }
        calendar.setTimeZone(DateUtils.getTimeZoneForLocation(DataService.data().dropOffLocation));
        departure = departure != null ? calendar.getTime() : null;

        // With no known time, date and time show the not-available text, but the day-of-week view
        // keeps whatever text it had.
        if (departure != null) {
            dayOfTheWeek.setText(dayOfWeekSdf.format(departure));
            date.setText(dateSdf.format(departure));
            departureTime.setText(departureTimeSdf.format(departure));
        } else {
            date.setText(R.string.not_available_abbreviation);
            departureTime.setText(R.string.not_available_abbreviation);
        }

        TextView terminalNumber = (TextView) findViewById(R.id.terminal_number);
        // Terminal and gate each fall back to the not-available text when missing.
        if (flightInfo.departureTerminal != null) {
            terminalNumber.setText(flightInfo.departureTerminal);
        } else {
            terminalNumber.setText(R.string.not_available_abbreviation);
        }

        TextView gate = (TextView) findViewById(R.id.gate_name);
        if (flightInfo.departureGate != null) {
            gate.setText(flightInfo.departureGate);
        } else {
            gate.setText(R.string.not_available_abbreviation);
        }
    }

    /**
     * Builds the directions request time from departureDate minus the view's drop-off offset;
     * returns without a request when departureDate is null.
     */
    private void getGoogleDirections() {
        if (departureDate == null) {
           return;
        }

        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();
        // getOffset gives milliseconds for the device's default zone at that instant, daylight
        // saving included; e.g. in a UTC-5 zone it is -18,000,000, so subtracting it adds five
        // hours.
        final int minSinceTZStart = tz.getOffset(departureDate.getTime());
        calendar.setTimeInMillis(departureDate.getTime()-minSinceTZStart);
        // The view's offset is then taken off; with a 2-hour offset, 7,200,000 ms are removed.
        calendar.setTimeInMillis(calendar.getTimeInMillis()-departureDetailsView.getDropoffOffsetMillis());

        // The request takes seconds, so the millis are divided by 1000; both pickupLocation and
        // dropOffLocation must be set, and the reply arrives later as a GetGoogleDirectionsSuccess
        // event.
        new GetGoogleDirections(DataService.data().pickupLocation.getCoordinate(), DataService.data().dropOffLocation.getCoordinate(), DataService.data().stops, calendar.getTimeInMillis()/1000).execute();
    }


    /**
     * Opens a date picker and then a time picker. Nothing opens when earliestTime is null.
     * initialTime is both the pickers' starting value and the base for the result; earliestTime
     * is the date picker's lower bound.
     */
    private void openDatePicker(final Date initialTime, final Date earliestTime){
        if (earliestTime == null) {
            return;
        }
        DataService.data().pickupLocation.getCoordinate();
        final TimeZone timeZone;
        // Both pickers and the result calendar use the pickup location's zone.
        timeZone = DateUtils.getTimeZoneForLocation(DataService.data().pickupLocation);
        DialogPickerUtils.createDatePickerDialog(initialTime, earliestTime,
                null, timeZone, new DialogPickerUtils.DateSetListener(){
                    @Override
                    public void onDateSet(final int year, final int month, final int dayOfMonth) {
                        // cal is captured by the time listener below, which writes the final
                        // fields onto it.
                        final Calendar cal = Calendar.getInstance();
                        cal.setTimeZone(timeZone);
                        // Fields the pickers never set, such as seconds and milliseconds, keep
                        // initialTime's values.
                        cal.setTime(initialTime);

                        // Only year, month and day change here; hour and minute still come from
                        // initialTime until the time picker sets them.
                        cal.set(year, month, dayOfMonth);

                        // The time picker starts from initialTime, not from the date just chosen.
                        DialogPickerUtils.createTimePickerDialog(initialTime, null, null,
                                timeZone, new DialogPickerUtils.TimeSetListener() {
                            @Override
                            public void onTimeSet(final int hour, final int minute) {
                                cal.set(year, month, dayOfMonth,
                                        hour, minute);

                                // This path stores the time and finishes directly, with no
                                // directions request and without the confirm button.
                                DataService.data().pickupDate = cal.getTime();
                                setResult(RESULT_OK);
                                AirportDropOffActivity.this.finish();
                            }
                        }).show(getSupportFragmentManager(), "time_picker_dialog");
                    }
                }).show(getSupportFragmentManager(), "date_picker_dialog");
    }

}
