/*
 * Tests the thank-you screen reached through ConfirmationActivityTest's book and open helpers. The
 * sharing buttons are checked by the intents they start, read through next(), and the e-mail
 * result by the text of the newest dialog, through shown().
 */
package com.dradavex.activities;

import static com.dradavex.activities.ConfirmationActivityTest.ESB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.services.DataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The thank-you screen after a booking.
 */
@RunWith(RobolectricTestRunner.class)
public class ThankYouActivityTest {
    private AppHost host;

    @Before
    public void setUp() {
        // WRITE_CALENDAR is granted on top of location for the calendar button.
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_CALENDAR);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** E-mail the booking (SendJobConfirmationEmail), add it to the calendar, send it to TripIt, then Done opens the next rides. */
    @Test
    public void shareTheBookingThenDone() {
        ThankYouActivity t = ConfirmationActivityTest.book(host, ConfirmationActivityTest.open(host, ESB));
        t.findViewById(R.id.email_booking).performClick();
        // The answer helper fills in the e-mail prompt.
        ConfirmationActivityTest.answer("anna.reed@example.com");
        assertTrue(AppHost.waitUntil(() -> shown("Your booking has been e-mailed"), 10000));

        t.findViewById(R.id.add_to_calendar).performClick();
        Intent calendar = next();
        // The calendar insert targets the events URI and is titled with the booked ride's
        // reservation number.
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Ride #" + DataService.data().firstRide.reservationNumber, calendar.getStringExtra(CalendarContract.Events.TITLE));
        t.findViewById(R.id.send_to_tripit).performClick();
        assertEquals("mailto:plans@tripit.com", next().getData().toString());
        t.findViewById(R.id.done_button).performClick();
        // Done opens the rides list with the NEXT filter passed under "ride_filter".
        assertEquals(RidesActivity.RidesFilter.NEXT, host.follow(RidesActivity.class).getIntent().getSerializableExtra("ride_filter"));
    }

    /** Book a return ride swaps the booked pickup and drop-off and opens Home for the return ride. */
    @Test
    public void bookAReturnRide() {
        ThankYouActivity t = ConfirmationActivityTest.book(host, ConfirmationActivityTest.open(host, ESB));
        RecyclerView rides = t.findViewById(R.id.rides_recycler_view);
        View ride = ConfirmationActivityTest.row(rides, "Your Ride #");
        ride.findViewById(R.id.book_return_ride).performClick();
        host.follow(HomeActivity.class);
        // The return flag is set, and the booked pickup and drop-off streets appear swapped.
        assertTrue(DataService.data().returnRide);
        assertEquals("W 34th St", DataService.data().pickupLocation.streetName);
        assertEquals("W 86th St", DataService.data().dropOffLocation.streetName);
    }

    /**
     * Idles so pending starts land, then takes started intents off the queue, skipping any that
     * have neither a component nor data. It returns null once the queue runs out.
     */
    private Intent next() {
        AppHost.idle();
        Intent intent;
        do {
            intent = shadowOf(host.app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null && intent.getData() == null);
        return intent;
    }

    /**
     * Looks only at the latest dialog: true when it is showing and its view tree holds the given
     * text.
     */
    private static boolean shown(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && ConfirmationActivityTest.hasText(dialog.getWindow().getDecorView(), title);
    }
}
