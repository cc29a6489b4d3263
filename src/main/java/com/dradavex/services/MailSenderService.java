/*
 * Turns one booking into a plain-text email of "label : value" lines and hands it to a mail app
 * through an ACTION_SENDTO mailto intent. The subject joins the job id, the passenger text from
 * getPassengerFullName and the pickup date and time. The body follows with booking, car, pickup
 * and drop-off lines, and each optional line is dropped when its booking field is missing or
 * empty. The intent is started for a result with ThankYouActivity.SEND_TO_TRIPIT_REQUEST, and a
 * toast is shown instead when no mail app can take it.
 */
package com.dradavex.services;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.activities.ThankYouActivity;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.BookingType;
import com.dradavex.model.Passenger;
import com.dradavex.model.booking.BookingComment;
import com.dradavex.model.booking.CommentType;
import com.dradavex.model.flight.BookingFlight;
import com.dradavex.model.flight.FlightPickupOption;
import com.dradavex.util.DateUtils;
import com.dradavex.util.LocationUtils;

import java.util.Date;

public class MailSenderService {

    /**
     * Dereferences booking and activity without checks, so both must be non-null; the optional
     * booking fields are checked before use.
     */
    public static void sendRidesToTripit(BookingResponse booking, Activity activity) {
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
        mailIntent.setType("message/rfc822");
        mailIntent.setData(Uri.parse("mailto:plans@tripit.com"));
        String mailTitle = "";
        String mailText = "\nTripIt Approved \n\n";
        // Example: jobId 42 and passenger Ann Lee with a known pickup give the subject
        // "Confirmation #42 for Ann Lee at <date> <time>"; with no jobId the subject starts with "
        // for Ann Lee".
        if (booking.jobId != null) {
            mailTitle += "Confirmation #" + booking.jobId;
            mailText += "Booking confirmation # :" + booking.jobId + "\n";
        }

        mailTitle += getPassengerFullName(booking);
        String date = "";
        String time = "";
        // Parsing takes the pickup coordinate and both formatters take the pickup itself, so the
        // time is read only when both are present. Otherwise date and time stay empty, and the
        // subject suffix and the booking date, pick-up date and pick-up time lines are all
        // skipped.
        if (booking.actualPickupTime != null && booking.pickup != null) {
            Date pickupTime = DateUtils.parseJobSearchDate(booking.actualPickupTime, booking.pickup.getCoordinate());
            date = DateUtils.toTripitDate(pickupTime, booking.pickup);
            time = DateUtils.toTripitTime(pickupTime, booking.pickup);
        }

        if (!date.isEmpty() && !time.isEmpty()) {
            mailTitle += " at " + date + " " + time;
        }
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTitle);

        String companyName = App.getContext().getString(R.string.dradavex);
        String bookingSiteName = companyName + " (via App)";

        if (!date.isEmpty()) {
            mailText += "Booking date : " + date + "\n";
        }
        mailText += "Booking site name : " + bookingSiteName + "\n";
        mailText += "Booking site phone : " + "+1212-555-0100" + "\n";
        mailText += "Booking site web-page : " + "www.booking-site.example" + "\n";
        mailText += "\nCar Information\n\n";
        mailText += "Car rental company" + " : " + companyName + " \n";
        if (booking.jobId != null) {
            mailText += "Car rental confirmation # : " + booking.jobId + "\n";
        }
        mailText += "Car rental company : " + companyName + "\n";
        mailText += "Car rental phone : " + "+1212-555-0100" + "\n";

        if (!TextUtils.isEmpty(booking.carClassDescription)) {
            mailText += "Car type : " + booking.carClassDescription + "\n";
        }

        if (!date.isEmpty()) {
            mailText += "Pick-up date : " + date + "\n";
        }

        if (!time.isEmpty()) {
            mailText += "Pick-up time : " + time + "\n";
        }

        // Holds terminal and flight text for an airport pickup, appended later to the pickup
        // address. Example: terminal B, pickupOption IN, airline AA and number 100 give
        // "\nTerminal B Inside\nAirline & Flight #: AA 100\n". A null terminal leaves only "
        // Inside" or " Outside", and any option other than IN counts as outside.
        String terminalandAirLine = "";
        if (LocationUtils.isAirport(booking.pickup) && booking.flight != null) {
            String terminal = "";
            if (booking.flight.terminal != null) {
                terminal = "\nTerminal " + booking.flight.terminal;
            }

            if (booking.flight.pickupOption == FlightPickupOption.IN) {
                terminal += " Inside";
            } else {
                terminal += " Outside";
            }

            if (!TextUtils.isEmpty(booking.flight.airline) && !TextUtils.isEmpty(booking.flight.number)) {
                terminal += "\nAirline & Flight #: " + booking.flight.airline + " " + booking.flight.number;
            }
            if (!terminal.isEmpty()) {
                terminal += "\n";
                terminalandAirLine += terminal;
            }
        }

        String pickupAddress = "";
        if (booking.pickup != null && !TextUtils.isEmpty(booking.pickup.address)) {
            pickupAddress = booking.pickup.address + terminalandAirLine;
            // The hire-type suffix follows the terminal text, which ends in a newline, so for an
            // airport pickup it lands on its own line. Example: ByTheHour with rideDurationMinutes
            // 120 adds " By the hour: 120min", while ByTheHour without a duration adds nothing.
            if (booking.type != null) {
                if (booking.type == BookingType.ByTheHour && booking.rideDurationMinutes != null) {
                    pickupAddress += " By the hour: " + booking.rideDurationMinutes + "min";
                } else if (booking.type == BookingType.AsDirected) {
                    pickupAddress += " As Directed";
                }
            }
        }
        mailText += "Pick-up location address : " + pickupAddress + "\n";

        if (booking.bookingComments != null && !booking.bookingComments.isEmpty()) {
            BookingComment comment = null;
            // Only the first comment of type DirectionsComment is used and later ones are ignored;
            // an empty content drops the line.
            for (BookingComment bookingComment : booking.bookingComments) {
                if (bookingComment.type != null && bookingComment.type == CommentType.DirectionsComment) {
                    comment = bookingComment;
                    break;
                }
            }

            if (comment != null && !TextUtils.isEmpty(comment.content)) {
                mailText += "Pick-up instructions :  " + comment.content + "\n";
            }
        }

        String dropoffAddress = "";
        String terminalair = "";

        // Destination flight text mirrors the pickup text without the inside or outside part, and
        // here an empty terminal is skipped as well as a null one.
        if (LocationUtils.isAirport(booking.destination) && booking.destinationFlight != null) {
            BookingFlight destinationFlight = booking.destinationFlight;
            if (!TextUtils.isEmpty(destinationFlight.terminal)) {
                terminalair = "\nTerminal " + destinationFlight.terminal;
            }

            if (!TextUtils.isEmpty(destinationFlight.airline) && !TextUtils.isEmpty(destinationFlight.number)) {
                terminalair += "\nAirline & Flight #: " + destinationFlight.airline + " " + destinationFlight.number;
            }
            if (!terminalair.isEmpty()) {
                terminalair += "\n";
            }
        }

        // Only point-to-point bookings get a drop-off line, so the destination flight text built
        // above appears only for them.
        if (booking.type != null && booking.type == BookingType.PointToPoint && booking.destination != null && !TextUtils.isEmpty(booking.destination.address)) {
            dropoffAddress = booking.destination.address + terminalair;
            mailText += "Drop-off location address : " + dropoffAddress + "\n";
        }

        mailText += "\n\nEnd of Car Information\n";

        mailIntent.putExtra(Intent.EXTRA_TEXT, mailText);
        mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // ActivityNotFoundException means no installed app handles the mailto intent; the user
        // sees a short toast and nothing is retried.
        try {
            activity.startActivityForResult(mailIntent, ThankYouActivity.SEND_TO_TRIPIT_REQUEST);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "Mail services are not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the subject fragment from the first passenger only, with a leading " for ". Example:
     * Ann and Lee give " for Ann Lee", and Ann with a null last name gives " for Ann " with a
     * trailing space. An empty list, a null first entry or two null names give an empty string.
     */
    private static String getPassengerFullName(BookingResponse booking) {
        String result = "";
        if (booking.passengers == null || booking.passengers.isEmpty())
            return result;

        Passenger passenger = booking.passengers.get(0);
        if (passenger == null)
            return result;

        if (passenger.firstName != null) {
            result += passenger.firstName + " ";
        }

        if (passenger.lastName != null) {
            result += passenger.lastName;
        }

        if (!result.isEmpty()) {
            result = " for " + result;
        }

        return result;
    }


}
