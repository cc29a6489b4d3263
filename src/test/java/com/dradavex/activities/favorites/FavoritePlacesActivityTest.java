package com.dradavex.activities.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.BackendGeocoder;
import com.dradavex.R;
import com.dradavex.activities.HomeActivity;
import com.dradavex.views.common.ClearableEditTextHolderView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Favourite places, from the side menu of Home: add one found by search, rename and update one, delete one,
 * and the address at the map's centre.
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

    /** A long press on a place offers the delete dialog: Cancel keeps the place, Delete takes it from the list and the server. */
    @Test
    public void longPressDeletesAPlace() {
        RecyclerView list = fromSideMenu(host, R.id.favourites_places, FavoritePlacesActivity.class).findViewById(R.id.recycler_view);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 3, 10000));
        row(list, 1).performLongClick();
        AppHost.alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Office", title(list, 1));
        row(list, 1).performLongClick();
        AppHost.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 2 && "".equals(title(list, 1)), 10000));
        assertEquals(1, host.server.seed().getAsJsonArray("customers").get(0).getAsJsonObject().getAsJsonArray("tags").size());
    }

    /**
     * The place at the map's centre is looked up and offered with Confirm place: an existing place as it opens (and
     * renamed from there), a new one as the map is dragged. The phone knows where it is (at the office).
     */
    @Test
    @Config(shadows = BackendGeocoder.class)
    public void mapCentreIsLookedUp() {
        RecyclerView list = fromSideMenu(host, R.id.favourites_places, FavoritePlacesActivity.class).findViewById(R.id.recycler_view);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 3, 10000));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.75391);
        here.setLongitude(-73.97923);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        row(list, 1).performClick();
        FavoritePlaceLocationActivity office = host.follow(FavoritePlaceLocationActivity.class);
        assertTrue(AppHost.waitUntil(() -> offers(office, "350 Madison Ave, New York, NY 10017, USA"), 10000));
        office.findViewById(R.id.confirm_place_button).performClick();
        save(host.follow(EditFavoritePlaceActivity.class), "Work");
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 3 && "Work".equals(title(list, 2)), 10000));
        assertEquals("350 Madison Ave", subtitle(list, 2));

        row(list, 1).performClick();
        FavoritePlaceLocationActivity place = host.follow(FavoritePlaceLocationActivity.class);
        assertTrue(AppHost.waitUntil(() -> offers(place, "350 Madison Ave, New York, NY 10017, USA"), 10000));
        drag(place, new LatLng(40.752726, -73.977229));
        assertTrue(AppHost.waitUntil(() -> offers(place, "89 E 42nd St, New York, NY 10017, USA"), 10000));
    }

    /** The address shown in the place field, with Confirm place on screen. */
    private static boolean offers(FavoritePlaceLocationActivity screen, String address) {
        return screen.findViewById(R.id.confirm_button_holder).getVisibility() == View.VISIBLE
                && address.equals(((EditText) screen.findViewById(R.id.location_edit_text)).getText().toString());
    }

    /** Drags the map with a finger from the point to the map's centre. */
    private static void drag(FavoritePlaceLocationActivity screen, LatLng point) {
        GoogleMap map = ReflectionHelpers.getField(screen.findViewById(R.id.map_controller_view), "googleMap");
        View surface = screen.getSupportFragmentManager().findFragmentById(R.id.map_fragment).getView();
        Point from = map.getProjection().toScreenLocation(point), to = map.getProjection().toScreenLocation(map.getCameraPosition().target);
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        for (int i = 1; i <= 4; i++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * i / 4f, from.y + (to.y - from.y) * i / 4f, 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to.x, to.y, 0));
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
