/*
 * Builds the event views directly on the Home activity, binds them to JSON parsed into
 * AccountEvents and EventJobSearchResponse, and checks their formatted text. The track buttons
 * start TrackingActivity through the shadow application's queue of started activities. The
 * manifest report is requested with EventExcelReport, and its bytes come back over the EventBus to
 * the Reports subscriber. The second test walks DataService's customer accounts and checks
 * canEditEventRide for each one.
 */
package com.dradavex.views.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.activities.HomeActivity;
import com.dradavex.activities.TrackingActivity;
import com.dradavex.events.EventBus;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Account;
import com.dradavex.model.events.AccountEvents;
import com.dradavex.model.events.EventJobSearchResponse;
import com.dradavex.networking.reports.EventExcelReport;
import com.dradavex.services.DataService;
import com.dradavex.views.EventTripViewCollapse;
import com.dradavex.views.EventTripViewExpand;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * A corporate event and its trips as the event views show them, tracking a trip, the event's
 * manifest report and who may edit an event's rides. No screen of the app shows them yet.
 */
@RunWith(RobolectricTestRunner.class)
public class EventViewTest {
    private AppHost host;
    private Activity home;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.signIn();
        host.launch();
        // Home supplies the Context for the views and is the activity that starts Tracking.
        home = host.follow(HomeActivity.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void eventAndTripsShowTrackAndTheManifestIsServed() {
        EventView event = new EventView(home);
        event.setEventInfo(new AccountEvents(JsonParser.parseString("{\"id\": 4001, \"account_name\": \"Acme Corp\","
                + " \"name\": \"Annual meeting\", \"venue\": \"Madison Avenue\", \"start_date\": \"2026-12-20T09:00:00\","
                + " \"end_date\": \"2026-12-22T18:00:00\"}").getAsJsonObject()));
        assertEquals("Annual meeting", text(event, R.id.name));
        // Only the date parts of start_date and end_date are shown, each as MM/dd/yy, joined by "
        // - ".
        assertEquals("12/20/26 - 12/22/26", text(event, R.id.start_date_end_date));

        EventJobSearchResponse trip = new EventJobSearchResponse(JsonParser.parseString("{\"job_id\": 70002,"
                + " \"pass_first_name\": \"Anna\", \"pass_last_name\": \"Reed\", \"pax_number\": 2, \"status\": \"DRIVER_IS_GOING_TO_PICKUP_LOCATION\","
                + " \"event_type\": \"ARRIVAL\", \"pickup_date\": \"2026-12-20 08:30:00\", \"pickup_latitude\": 40.7549, \"pickup_longitude\": -73.984,"
                + " \"pickup_address\": \"Madison Avenue\", \"destination_address\": \"86th Street\", \"total_fare\": \"$84.00\"}").getAsJsonObject());
        EventTripViewCollapse collapsed = new EventTripViewCollapse(home);
        collapsed.setTripInfo(trip, false);
        EventTripViewExpand expanded = new EventTripViewExpand(home);
        expanded.setTripInfo(trip, false);
        // pax_number 2 means the named passenger plus one more, which gives the "+1" suffix.
        assertEquals("Anna Reed +1", text(collapsed, R.id.for_passenger_name));
        // The status DRIVER_IS_GOING_TO_PICKUP_LOCATION reads "Driver en route" in both views.
        assertEquals("Driver en route", text(collapsed, R.id.trip_status));
        // trip_time keeps only the hour and minute of pickup_date.
        assertEquals("08:30", text(collapsed, R.id.trip_time));
        assertEquals("#70002", text(expanded, R.id.job_id));
        assertEquals("Driver en route", text(expanded, R.id.trip_status));

        expanded.findViewById(R.id.btn_track).performClick();
        // Taken off the queue so the collapsed view's intent can be compared with it before either
        // one is started.
        Intent tracking = shadowOf(host.app).getNextStartedActivity();
        collapsed.findViewById(R.id.btn_track).performClick();
        // Both track buttons must pass the same job id extra.
        assertEquals(tracking.getExtras().get("job id key"), shadowOf(host.app).getNextStartedActivity().getExtras().get("job id key"));
        Activity tracked = host.start(tracking);
        assertTrue(tracked instanceof TrackingActivity);
        TextView driver = tracked.findViewById(R.id.driver_name);
        assertTrue("the trip's ride loads", AppHost.waitUntil(() -> driver.getText().length() > 0, 10000));

        Reports reports = new Reports();
        // Registered before execute, so the success event cannot arrive unseen. It is unregistered
        // once the bytes are in.
        EventBus.register(reports);
        new EventExcelReport(4001).execute();
        assertTrue(AppHost.waitUntil(() -> reports.pdf != null, 10000));
        EventBus.unregister(reports);
        // ISO-8859-1 maps each byte to exactly one char. The binary content therefore converts
        // without loss, and its header and text can be searched as a string.
        String pdf = new String(reports.pdf, StandardCharsets.ISO_8859_1);
        // The bytes must begin with the PDF signature and include the event id, 4001, in the
        // manifest title.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Event manifest 4001"));
    }

    /** Only an administrator or travel arranger of the selected account may edit an event's rides. */
    @Test
    public void eventRidesAreEditableForAdministratorsOnly() {
        DataService data = DataService.data();
        // The signed-in customer has two accounts, and they load asynchronously.
        assertTrue(AppHost.waitUntil(() -> data.customerAccounts != null && data.customerAccounts.size() == 2, 10000));
        for (Account account : data.customerAccounts) {
            data.selectedAccount = account;
            // Editing must be allowed exactly for the account whose code is checked here and
            // refused for the other. The account code serves as the failure message.
            assertEquals(account.accountCode, account.accountCode.equals("ACME01"), data.canEditEventRide());
        }
        data.selectedAccount = null;
        // With no account selected, editing is refused.
        assertTrue(!data.canEditEventRide());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static class Reports {
        /**
         * volatile, so a write from whichever thread delivers the event is seen by the polling
         * loop.
         */
        volatile byte[] pdf;

        @Subscribe
        public void on(NetworkEvents.EventExcelReportSuccess event) {
            pdf = event.content;
        }
    }
}
