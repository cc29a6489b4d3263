/*
 * Drives the favourite-rides screen under Robolectric, reached from Home's side menu through the
 * shared helpers of the favourite-places test, against a seeded server that lists one favourite
 * ride. One test checks the row's two icons and that tapping the row's click grabber returns to
 * Home with the ride's pickup and drop-off loaded into the shared data. The other long-presses the
 * same grabber and confirms the dialog, then expects the list to empty. Each test gets a fresh
 * host in setUp, and tearDown closes it.
 */
package com.dradavex.activities.favorites;

import static com.dradavex.activities.favorites.FavoritePlacesActivityTest.fromSideMenu;
import static com.dradavex.activities.favorites.FavoritePlacesActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.activities.HomeActivity;
import com.dradavex.services.DataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Favourite rides, from the side menu of Home: a tap books the ride again on Home, a long press deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteRidesActivityTest {
    private AppHost host;

    @Before
    public void setUp() {
        // Location and storage permissions are granted before any screen opens, so the flows never
        // stop at a permission prompt.
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The row marks the ride's note and no child seats; a tap books the ride again on Home. */
    @Test
    public void tapBooksTheRideAgainOnHome() {
        RecyclerView list = fromSideMenu(host, R.id.favourites_rides, FavoriteRidesActivity.class).findViewById(R.id.recycler_view);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 1, 10000));
        assertEquals(R.drawable.note_added, icon(row(list, 0), R.id.note_added_icon));
        assertEquals(R.drawable.child_seats_not_added, icon(row(list, 0), R.id.child_seats_added_icon));
        // Both tests act on the click grabber inside the row rather than on the row view itself.
        row(list, 0).findViewById(R.id.click_grabber).performClick();
        host.follow(HomeActivity.class);
        assertTrue(DataService.data().isSavedRide());
        assertEquals("245 W 86th St, New York, NY 10024, USA", DataService.data().pickupLocation.address);
        assertEquals("20 W 34th St, New York, NY 10001, USA", DataService.data().dropOffLocation.address);
    }

    @Test
    public void longPressDeletesTheRide() {
        RecyclerView list = fromSideMenu(host, R.id.favourites_rides, FavoriteRidesActivity.class).findViewById(R.id.recycler_view);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 1, 10000));
        row(list, 0).findViewById(R.id.click_grabber).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 0, 10000));
    }

    private static int icon(View row, int id) {
        // Compares resource ids rather than images: Robolectric's drawable shadow reports the
        // resource the drawable was created from, so the asserts can tell note_added from
        // child_seats_not_added.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
