/*
 * Builds an Android calendar insert intent from a booking and launches the calendar app for a
 * result. The title comes from the reservation number, and the one-hour event window comes from
 * the pickup time in the pickup location's time zone. The description is assembled in order:
 * confirmation number, pickup time, pickup flight notes, pickup address, drop-off flight notes,
 * drop-off address, car class, first directions comment and passenger names. Each section is added
 * only when its data is present, except the two addresses.
 */
package com.dradavex.services;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.dradavex.activities.ThankYouActivity;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.Passenger;
import com.dradavex.model.booking.BookingComment;
import com.dradavex.model.booking.CommentType;
import com.dradavex.model.flight.BookingFlight;
import com.dradavex.model.flight.FlightPickupOption;
import com.dradavex.util.DateUtils;
import com.dradavex.util.LocationUtils;

import java.util.Calendar;
import java.util.Date;

public class CalendarEventService {
    public static void saveEventToCalendar(BookingResponse response, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI);
        // Collects newline-terminated lines in the order they will appear in the calendar entry.
        String eventDescription = "";

        if (response.reservationNumber != null) {
            intent.putExtra(CalendarContract.Events.TITLE, "Ride #" + response.reservationNumber);
            eventDescription += "Confirmation Number: " + response.reservationNumber + "\n";
        }
        if (response.pickupDateTime != null && response.pickup != null) {
            // The stored pickup string is parsed using the pickup coordinate, and the Calendar is
            // set to the pickup location's zone, so the millisecond values are absolute instants.
            Date date = DateUtils.parseJobSearchDate(response.pickupDateTime, response.pickup.getCoordinate());

            Calendar cal = Calendar.getInstance(DateUtils.getTimeZoneForLocation(response.pickup));
            cal.setTime(date);
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
            // The end time is the begin time plus 3600 seconds, e.g. a 10:00 pickup gives an 11:00
            // end.
            cal.add(Calendar.SECOND, 3600);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis());

            eventDescription += "Date & Time of Pickup: " +  response.pickupDateTime + "\n";
        }
        // Flight notes are added only when the pickup is an airport and flight data exists.
        if (LocationUtils.isAirport(response.pickup) && response.flight != null) {
            BookingFlight bookingFlight = response.flight;
            String note = "";
            if (bookingFlight.terminal != null)
                note += "\nTerminal " + bookingFlight.terminal;
            // Any option other than IN, including null, adds Outside. With terminal B, option IN,
            // airline X and number 12, the note becomes "\nTerminal B Inside\nAirline & Flight #:
            // X 12\n". Without a terminal it starts with " Outside" and has no leading newline.
            if (bookingFlight.pickupOption == FlightPickupOption.IN)
                note += " Inside";
            else
                note += " Outside";

            if (!TextUtils.isEmpty(bookingFlight.airline) && !TextUtils.isEmpty(bookingFlight.number))
                note += "\nAirline & Flight #: " + bookingFlight.airline + " " + bookingFlight.number;

            // A closing newline is added so the pickup location starts on its own line.
            if (!note.isEmpty())
                note += "\n";
            eventDescription += note;
        }

        eventDescription += "Pickup Location: " + response.pickup.address + "\n";

        // Drop-off flight notes follow the pickup address. Unlike the pickup block, the terminal
        // is checked with isEmpty and no inside/outside option is written, so with no terminal and
        // no airline data nothing is appended.
        if (LocationUtils.isAirport(response.destination) && response.destinationFlight != null){
            BookingFlight destinationFlight = response.destinationFlight;
            String destinationNotes = "";
            if (!TextUtils.isEmpty(destinationFlight.terminal)) destinationNotes += "\nTerminal " + destinationFlight.terminal;

            if (!TextUtils.isEmpty(destinationFlight.airline) && !TextUtils.isEmpty(destinationFlight.number))
                destinationNotes += "\nAirline & Flight #: " + destinationFlight.airline + " " + destinationFlight.number;

            if (!destinationNotes.isEmpty()) destinationNotes += "\n";
            eventDescription += destinationNotes;
        }
        eventDescription += "Dropoff Location: " + response.dropOff.address + "\n";
        if (!TextUtils.isEmpty(response.carClassDescription))
            eventDescription += "Car Class: " + response.carClassDescription + "\n";

        // Only the first comment of type DirectionsComment is used; the loop stops as soon as it
        // finds one.
        BookingComment dropOffCommet = null;
        if (response.bookingComments != null && !response.bookingComments.isEmpty()) {
            for (BookingComment bookingComment : response.bookingComments) {
                if (bookingComment.type != null && bookingComment.type == CommentType.DirectionsComment) {
                    dropOffCommet = bookingComment;
                    break;
                }
            }
        }

        // A matching comment with empty content adds no Instructions line.
        if (dropOffCommet != null && !TextUtils.isEmpty(dropOffCommet.content)) {
            eventDescription += "Instructions: " + dropOffCommet.content + "\n";
        }

        // The Passengers heading is written whenever the list is non-empty, even if no passenger
        // has a name. Each name is first then last, separated by a space; a first name alone keeps
        // its trailing space, and nameless passengers are skipped.
        if (response.passengers != null && !response.passengers.isEmpty()) {
            eventDescription += "Passengers:\n";
            StringBuilder fullNameStringBuilder = new StringBuilder();
            for (Passenger passenger : response.passengers) {
                String fullName = "";
                if (!TextUtils.isEmpty(passenger.firstName))
                    fullName += passenger.firstName + " ";
                if (!TextUtils.isEmpty(passenger.lastName))
                    fullName += passenger.lastName;

                if (!fullName.isEmpty())
                    fullNameStringBuilder.append(fullName).append("\n");
            }
            eventDescription += fullNameStringBuilder.toString();
        }

        intent.putExtra(CalendarContract.Events.DESCRIPTION, eventDescription);
        // The request code identifies this result in the activity's onActivityResult.
        activity.startActivityForResult(intent, ThankYouActivity.WRITE_EVENT_TO_CALENDAR_REQUEST);
    }
}
