/*
 * Drives the rides screens in Robolectric against the host's seeded server. Each test signs in and
 * opens a list through openRides, which clicks a home-menu entry, follows the RidesActivity and
 * waits for the adapter to reach an expected count. Rows are tapped with clickRow, and the screen
 * that opens is picked up with host.follow. Ride actions go through rideAction, which opens the
 * chooser dialog and taps the row whose text matches a string resource. latestDialog polls the
 * shown dialogs for the newest visible alert.
 */
package com.dradavex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.events.EventBus;
import com.dradavex.events.NetworkEvents;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/**
 * The rides lists the side menu opens, with the passenger filter and a tap that opens the ride;
 * The ride actions of the opened ride (e-mail, print, calendar, cancel).
 */
@RunWith(RobolectricTestRunner.class)
public class RidesActivityTest {
    /**
     * Built fresh for each test by setUp and closed in tearDown, so no state carries from one test
     * to the next.
     */
    private AppHost host;
    /**
     * Stays null until the PDF success event arrives; rideActions polls it to know the print
     * request came back.
     */
    private byte[] pdf;

    @Before
    public void setUp() {
        // Permissions are granted on the host before signIn, so the signed-in app starts with
        // location and storage access.
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        host.signIn();
    }

    @After
    public void tearDown() {
        // The test object is registered only inside rideActions, but this unregister runs after
        // every test.
        EventBus.unregister(this);
        host.close();
    }

    /** The report the print job is handed. */
    @Subscribe
    public void on(NetworkEvents.RideDetailsPdfReportSuccess event) {
        // Keeps the raw bytes so the test can check their header.
        pdf = event.content;
    }

    /** Next 90 days, narrowed to Ben's ride on Anna's company account, and that ride opened in preview. */
    @Test
    public void upcomingRidesFilteredAndOpened() {
        // Three rows are expected in this list before filtering.
        RidesActivity rides = openRides(R.id.rides_next_30_days, 3);
        rides.findViewById(R.id.passenger_filter_view).performClick();
        // Position 2 of the passenger list is the passenger being filtered for, and the tap
        // narrows the rides list below.
        clickRow(rides.findViewById(R.id.passenger_view).findViewById(R.id.passenger_recycler_view), 2);
        RecyclerView list = rides.findViewById(R.id.trip_info_recycler_view);
        // The adapter count is read straight after clickRow's idle, so the filter must already
        // have applied by then.
        assertEquals(1, list.getAdapter().getItemCount());
        clickRow(list, 0);
        ConfirmationActivity details = host.follow(ConfirmationActivity.class);
        // The action bar header tells that the confirmation screen opened on the ride's details.
        assertEquals(details.getString(R.string.confirmation_ride_details_header), text(details, R.id.action_bar_name));
    }

    /** The other lists: past and cancelled rides, and the ride in progress opening tracking by its reservation number. */
    @Test
    public void pastCancelledAndInProgressLists() {
        RidesActivity past = openRides(R.id.rides_past_30_days, 1);
        // The cancelled list is started directly with the RIDE_FILTER extra rather than through
        // the menu.
        past.startActivity(new Intent(past, RidesActivity.class).putExtra(RidesActivity.RIDE_FILTER, RidesActivity.RidesFilter.CANCELED));
        RidesActivity cancelled = host.follow(RidesActivity.class);
        assertTrue(AppHost.waitUntil(() -> listOf(cancelled) == 1, 10000));
        cancelled.startActivity(new Intent(cancelled, RidesActivity.class).putExtra(RidesActivity.RIDE_FILTER, RidesActivity.RidesFilter.IN_PROGRESS));
        RidesActivity inProgress = host.follow(RidesActivity.class);
        assertTrue(AppHost.waitUntil(() -> listOf(inProgress) == 1, 10000));
        clickRow(inProgress.findViewById(R.id.trip_info_recycler_view), 0);
        // The in-progress row opens tracking with its reservation number passed under JOB_ID_KEY.
        assertEquals("DV70002", shadowOf(host.app).getNextStartedActivity().getStringExtra(TrackingActivity.JOB_ID_KEY));
    }

    /** A ride that can't be fetched any more takes the spinner down and opens nothing. */
    @Test
    public void failedFetchTakesTheSpinnerDown() {
        RidesActivity rides = openRides(R.id.rides_next_30_days, 3);
        // Anna stops administering Acme, so Ben's ride on it is no longer hers to see
        host.server.seed().getAsJsonArray("accounts").get(3).getAsJsonObject().getAsJsonArray("members").get(0).getAsJsonObject().addProperty("role", "EMPLOYEE");
        // The seed now refuses the fetch, so tapping row 1 makes the details request fail.
        clickRow(rides.findViewById(R.id.trip_info_recycler_view), 1);
        // The spinner is captured right after the tap, before it can be dismissed.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.waitUntil(() -> !spinner.isShowing(), 10000));
        // A null peek means the failed fetch started no screen.
        assertNull(shadowOf(host.app).peekNextStartedActivity());
    }

    /** The ride actions: details by e-mail, printed, put in the calendar; cancelling returns to the list with its dialog. */
    @Test
    public void rideActions() {
        RidesActivity rides = openRides(R.id.rides_next_30_days, 3);
        // Row 2 is the ride whose reservation number later appears in the calendar title.
        clickRow(rides.findViewById(R.id.trip_info_recycler_view), 2);
        ConfirmationActivity details = host.follow(ConfirmationActivity.class);

        rideAction(details, R.string.email_ride_details);
        AlertDialog mail = latestDialog();
        // The address goes into the first EditText found in the mail dialog's view tree.
        first(mail.getWindow().getDecorView(), EditText.class).setText("anna.reed@example.com");
        mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the newest alert's message reads as the sent confirmation.
        assertTrue(AppHost.waitUntil(() -> "Ride Details E-mail has been sent".equals(message(latestDialog())), 10000));

        rideAction(details, R.string.add_to_calendar_one_line);
        Intent calendar = shadowOf(host.app).getNextStartedActivity();
        assertEquals("Ride #DV70001", calendar.getStringExtra(CalendarContract.Events.TITLE));

        // Registered only now, so on() sees just the print request's event.
        EventBus.register(this);
        rideAction(details, R.string.print_ride_details);
        assertTrue(AppHost.waitUntil(() -> pdf != null, 10000));
        // The first five bytes must read "%PDF-" in ASCII; a report shorter than five bytes throws
        // here.
        assertEquals("%PDF-", new String(pdf, 0, 5, StandardCharsets.US_ASCII));

        rideAction(details, R.string.cancel_ride);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing the details screen must leave the rides list on top.
        assertTrue(host.finishTop() instanceof RidesActivity);
        assertEquals(rides.getString(R.string.ride_has_been_canceled), title(latestDialog()));
        // The cancelled ride leaves the list, so the count goes from 3 to 2.
        assertTrue(AppHost.waitUntil(() -> listOf(rides) == 2, 10000));
    }

    private RidesActivity openRides(int menuEntry, int expected) {
        host.launch();
        Activity home = host.home();
        home.findViewById(menuEntry).performClick();
        RidesActivity rides = host.follow(RidesActivity.class);
        assertTrue(AppHost.waitUntil(() -> listOf(rides) == expected, 10000));
        // the rides are asked for on resume and again once the vehicle types are in
        AppHost.waitUntil(() -> false, 1000);
        return rides;
    }

    /**
     * Opens the confirm button's chooser, then scans item_holder's rows for the one whose text
     * equals the given string. It clicks that row and idles, or throws an AssertionError naming
     * the missing label.
     */
    private void rideAction(ConfirmationActivity details, int option) {
        details.findViewById(R.id.confirm_button).performClick();
        AppHost.idle();
        ViewGroup items = latestDialog().findViewById(R.id.item_holder);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView row = items.getChildAt(i).findViewById(R.id.text_view);
            if (row.getText().toString().equals(details.getString(option))) {
                items.getChildAt(i).performClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no ride action " + details.getString(option));
    }

    private static int listOf(RidesActivity rides) {
        return ((RecyclerView) rides.findViewById(R.id.trip_info_recycler_view)).getAdapter().getItemCount();
    }

    /**
     * Robolectric gives the list no size until it is measured, so it is measured and laid out at
     * 1080×4000 to create view holders. A position that falls outside that height has no holder,
     * and the click then fails with a NullPointerException.
     */
    static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.idle();
    }

    /**
     * Depth-first search that returns the view itself when it matches, otherwise the first match
     * among its children in order. It returns null when nothing matches; for a view that is not a
     * ViewGroup, the loop ends at once.
     */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The newest alert still showing (the progress spinner is a dialog too). */
    static AlertDialog latestDialog() {
        // A one-element array, because the lambda cannot assign a local variable.
        AlertDialog[] found = new AlertDialog[1];
        // Each poll overwrites found[0], so the last showing AlertDialog in shown order wins.
        // Dialogs that are not alerts, such as the spinner, are skipped. The assertion fails if
        // none shows within 10 s.
        assertTrue(AppHost.waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()) found[0] = (AlertDialog) dialog;
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    /**
     * Returns null when the dialog has no message view.
     */
    private static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Returns null when the dialog has no title view.
     */
    private static String title(AlertDialog dialog) {
        TextView title = dialog.findViewById(R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }
}
