/*
 * Books a ride through ConfirmationActivityTest's helpers, then opens the save screen from the
 * booked ride's row on the thank-you screen. After the save screen finishes, it checks what the
 * server stored: it calls GetSavedRides and GetTaggedLocations directly and catches their success
 * events in a Saved subscriber. The subscriber is registered before the requests run and
 * unregistered once both results are in.
 */
package com.dradavex.activities;

import static com.dradavex.activities.ConfirmationActivityTest.ESB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.events.EventBus;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.model.SavedRide;
import com.dradavex.networking.location.GetTaggedLocations;
import com.dradavex.networking.savedrides.GetSavedRides;
import com.dradavex.services.DataService;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

/**
 * Saving a booked ride from the thank-you screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveRideActivityTest {
    private AppHost host;

    @Before
    public void setUp() {
        // Only location permissions are granted here; the booking helpers carry the test through
        // to the thank-you screen.
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The ride is saved with the pickup's name (SaveRide) and the named pickup is tagged (TagAddress) before the screen closes with RESULT_OK. */
    @Test
    public void saveTheRideAndNameThePickup() {
        ThankYouActivity t = ConfirmationActivityTest.book(host, ConfirmationActivityTest.open(host, ESB));
        // Before any save, the ride row's caption is the plain save label.
        assertEquals(t.getString(R.string.save_ride), caption(t));
        ConfirmationActivityTest.row(t.findViewById(R.id.rides_recycler_view), "Your Ride #").findViewById(R.id.save_ride).performClick();
        SaveRideActivity save = host.follow(SaveRideActivity.class);
        RecyclerView places = save.findViewById(R.id.rides_recycler_view);
        // Waits until the places list has laid out at least one row.
        assertTrue(AppHost.waitUntil(() -> places.getChildCount() > 0, 5000));
        ((EditText) places.getChildAt(0).findViewById(R.id.location_name)).setText("Anna's flat");
        save.findViewById(R.id.save_button).performClick();
        // The save is asynchronous, so the test polls until the screen finishes, then reads the
        // result code.
        assertTrue(AppHost.waitUntil(save::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(save).getResultCode());

        Saved saved = new Saved();
        EventBus.register(saved);
        // Both requests run at once, and the wait below holds until each of Saved's fields is
        // filled.
        new GetSavedRides(null, DataService.data().getCustomerId(), 0, 25).execute();
        new GetTaggedLocations(DataService.data().getProfileId()).execute();
        assertTrue(AppHost.waitUntil(() -> saved.rides != null && saved.tags != null, 10000));
        EventBus.unregister(saved);
        // The typed name must come back as a saved ride's pickup alias and as a location's tag.
        assertTrue(saved.rides.stream().anyMatch(r -> "Anna's flat".equals(r.booking.pickupAlias)));
        assertTrue(saved.tags.stream().anyMatch(l -> "Anna's flat".equals(l.tag)));

        // The saved ride is marked on the thank-you screen, so its save does not open the screen again
        host.finishTop();
        assertTrue(AppHost.waitUntil(() -> t.getString(R.string.ride_has_been_saved).equals(caption(t)), 5000));
        // Clears earlier starts, so the null check below sees only what the second tap started.
        Shadows.shadowOf(host.app).clearNextStartedActivities();
        ConfirmationActivityTest.row(t.findViewById(R.id.rides_recycler_view), "Your Ride #").findViewById(R.id.save_ride).performClick();
        AppHost.idle();
        assertNull(Shadows.shadowOf(host.app).getNextStartedActivity());
    }

    /** The whole-ride checkmark starts shown, as the ride is saved by default; one tap clears it and the ride is not saved. */
    @Test
    public void uncheckTheWholeRide() {
        ThankYouActivity t = ConfirmationActivityTest.book(host, ConfirmationActivityTest.open(host, ESB));
        // The booked job id is kept to prove that no saved ride carries it.
        Integer booked = DataService.data().firstRide.jobId;
        ConfirmationActivityTest.row(t.findViewById(R.id.rides_recycler_view), "Your Ride #").findViewById(R.id.save_ride).performClick();
        SaveRideActivity save = host.follow(SaveRideActivity.class);
        RecyclerView places = save.findViewById(R.id.rides_recycler_view);
        assertTrue(AppHost.waitUntil(() -> places.getChildCount() > 0, 5000));
        View wholeRide = ConfirmationActivityTest.row(places, "Save the whole ride");
        // Visible at first because the whole ride is checked by default; one tap on the checkbox
        // hides the mark.
        assertEquals(View.VISIBLE, wholeRide.findViewById(R.id.check_mark_icon).getVisibility());
        wholeRide.findViewById(R.id.checkbox).performClick();
        assertEquals(View.INVISIBLE, wholeRide.findViewById(R.id.check_mark_icon).getVisibility());
        save.findViewById(R.id.save_button).performClick();
        assertTrue(AppHost.waitUntil(save::isFinishing, 10000));

        Saved saved = new Saved();
        EventBus.register(saved);
        new GetSavedRides(null, DataService.data().getCustomerId(), 0, 25).execute();
        assertTrue(AppHost.waitUntil(() -> saved.rides != null, 10000));
        EventBus.unregister(saved);
        // No saved ride may carry the booked job id once the whole ride was unchecked.
        assertTrue(saved.rides.stream().noneMatch(r -> booked.equals(r.booking.jobId)));
    }

    private static String caption(ThankYouActivity t) {
        View row = ConfirmationActivityTest.row(t.findViewById(R.id.rides_recycler_view), "Your Ride #");
        return ((TextView) row.findViewById(R.id.save_ride_caption)).getText().toString();
    }

    /**
     * Catches the two success events; each field stays null until its event arrives, which the
     * tests poll for.
     */
    public static class Saved {
        List<SavedRide> rides;
        List<Location> tags;

        @Subscribe
        public void on(NetworkEvents.GetSavedRidesSuccess event) {
            rides = event.content.data;
        }

        @Subscribe
        public void on(NetworkEvents.GetTaggedLocationsSuccess event) {
            tags = event.content;
        }
    }
}
