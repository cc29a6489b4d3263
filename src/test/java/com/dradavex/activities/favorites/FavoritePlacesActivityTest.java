package com.dradavex.activities.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.activities.HomeActivity;
import com.dradavex.views.common.ClearableEditTextHolderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * J35: favourite places, from the side menu of Home: add one found by search, rename and update one.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritePlacesActivityTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void addPlaceFoundBySearch() {
        RecyclerView list = fromSideMenu(host, R.id.favourites_places, FavoritePlacesActivity.class).findViewById(R.id.recycler_view);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 3, 10000));
        EditFavoritePlaceActivity edit = pickBySearch(list, 2, "Empire");
        assertTrue(((TextView) edit.findViewById(R.id.address)).getText().toString().startsWith("20 W 34th St"));
        save(edit, "Gym");
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 4, 10000));
        assertEquals("Gym", title(list, 3));
    }

    /** The three ways of saving: an empty name can't be saved, the same name updates, a new name replaces the place. */
    @Test
    public void updateAndRenamePlaces() {
        RecyclerView list = fromSideMenu(host, R.id.favourites_places, FavoritePlacesActivity.class).findViewById(R.id.recycler_view);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 3, 10000));
        EditFavoritePlaceActivity edit = pickBySearch(list, 0, "Grand Central");
        View next = edit.findViewById(R.id.next);
        ((ClearableEditTextHolderView) edit.findViewById(R.id.place_name)).setText("");
        assertFalse(next.isEnabled());
        next.performClick();
        assertFalse(edit.isFinishing());
        save(edit, "Home");
        assertTrue(AppHost.waitUntil(() -> subtitle(list, 0).startsWith("89 E 42nd St"), 10000));

        save(pickBySearch(list, 1, "Barclays"), "Arena");
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 3 && "Arena".equals(title(list, 2)), 10000));
    }

    /** Opens the place screen from the list's row, searches and picks the first place found. */
    private EditFavoritePlaceActivity pickBySearch(RecyclerView list, int position, String query) {
        row(list, position).performClick();
        FavoritePlaceLocationActivity location = host.follow(FavoritePlaceLocationActivity.class);
        EditText search = location.findViewById(R.id.location_edit_text);
        search.requestFocus();
        search.setText(query.substring(0, 3));
        search.setText(query);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView found = location.findViewById(R.id.autocomplete_addresses_recycler_view);
        assertTrue(AppHost.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() > 0, 10000));
        row(found, 0).performClick();
        return host.follow(EditFavoritePlaceActivity.class);
    }

    /** Names the place, taps Next and goes back to the list as the screens close. */
    private void save(EditFavoritePlaceActivity edit, String name) {
        ((ClearableEditTextHolderView) edit.findViewById(R.id.place_name)).setText(name);
        edit.findViewById(R.id.next).performClick();
        host.finishTop();
        host.finishTop();
    }

    /** Signs in Anna, opens Home and taps the side menu item. */
    public static <T extends Activity> T fromSideMenu(AppHost host, int item, Class<T> screen) {
        host.signIn();
        host.launch();
        HomeActivity home = host.home();
        home.findViewById(item).performClick();
        return host.follow(screen);
    }

    /** The list's row at the position, laid out as the screen shows it. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The place's name shown in the row ("" for the add row). */
    private static String title(RecyclerView list, int position) {
        TextView title = row(list, position).findViewById(R.id.title_text_view);
        return title == null ? "" : title.getText().toString();
    }

    private static String subtitle(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.subtitle_text_view)).getText().toString();
    }
}
