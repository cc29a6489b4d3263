/*
 * Opens Home signed in and drives its side menu by clicks. Results are read from the shadow
 * application's queue of started activities. opened() clicks an entry, takes the next queued
 * intent and checks its target class, so each entry's start must be the next item in that queue.
 * Rides entries are also checked by their ride_filter extra. Logout is checked through the
 * confirmation AlertDialog and the access and refresh tokens in UserDefaultsService.
 */
package com.dradavex.views.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.activities.AllPaymentMethodsActivity;
import com.dradavex.activities.HomeActivity;
import com.dradavex.activities.RidesActivity;
import com.dradavex.activities.WelcomeActivity;
import com.dradavex.activities.earnings.InviteFriendsActivity;
import com.dradavex.activities.earnings.MyEarningsActivity;
import com.dradavex.activities.faq.SupportActivity;
import com.dradavex.activities.favorites.FavoritePlacesActivity;
import com.dradavex.activities.favorites.FavoriteRidesActivity;
import com.dradavex.activities.profile.MyProfileActivity;
import com.dradavex.services.UserDefaultsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The side menu of Home (a BaseDrawerActivity): header, entries and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuViewTest {
    private AppHost host;
    private HomeActivity home;
    private View menu;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        host.signIn();
        host.launch();
        home = host.follow(HomeActivity.class);
        // Every entry and header view both tests use is looked up inside this side menu view.
        menu = home.findViewById(R.id.side_menu_view);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The hamburger opens the drawer with the customer; Rides and Favorites open their entries; each entry opens its screen. */
    @Test
    public void entriesOpenTheirScreens() {
        home.findViewById(R.id.hamburger_button).performClick();
        // The drawer slides as frames are drawn; nothing draws here, so the frames are stepped by hand.
        View drawer = home.findViewById(R.id.drawer_layout);
        // Steps at most 60 frames of 16 ms, about one second. Each step advances the main looper
        // and lets the drawer compute its scroll, and the loop stops as soon as the drawer reports
        // open.
        for (int frame = 0; frame < 60 && !home.isSideMenuOpen(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(home.isSideMenuOpen());
        // The header shows the signed-in customer's full name and, below it, the email.
        assertEquals("Anna Reed", text(R.id.name));
        assertEquals("anna.reed@example.com", text(R.id.email));
        // Anna has a ride under way, so Home shows "track my ride".
        assertTrue(AppHost.waitUntil(() -> menu.findViewById(R.id.track_my_ride).getVisibility() == View.VISIBLE, 10000));

        // Track my ride opens Rides filtered to rides in progress.
        assertEquals(RidesActivity.RidesFilter.IN_PROGRESS, filter(opened(R.id.track_my_ride, RidesActivity.class)));
        ((ViewGroup) menu.findViewById(R.id.rides)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rides_holder).getVisibility());
        assertEquals(RidesActivity.RidesFilter.NEXT, filter(opened(R.id.rides_next_30_days, RidesActivity.class)));
        assertEquals(RidesActivity.RidesFilter.PAST, filter(opened(R.id.rides_past_30_days, RidesActivity.class)));
        assertEquals(RidesActivity.RidesFilter.CANCELED, filter(opened(R.id.rides_canceled, RidesActivity.class)));
        // Favorites opens its entries and closes Rides
        ((ViewGroup) menu.findViewById(R.id.favorites)).getChildAt(0).performClick();
        // The favorites header must reveal its own holder and collapse the rides holder, so only
        // one group is open at a time.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.favourites_holder).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.rides_holder).getVisibility());
        opened(R.id.favourites_rides, FavoriteRidesActivity.class);
        opened(R.id.favourites_places, FavoritePlacesActivity.class);
        opened(R.id.payments, AllPaymentMethodsActivity.class);
        opened(R.id.my_earnings, MyEarningsActivity.class);
        opened(R.id.share_and_earn, InviteFriendsActivity.class);
        opened(R.id.my_profile, MyProfileActivity.class);
        opened(R.id.support, SupportActivity.class);
        menu.findViewById(R.id.email_feedback).performClick();
        Intent mail = shadowOf(host.app).getNextStartedActivity();
        // The feedback entry sends an email intent to a mailto address instead of opening a screen
        // of the app.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        // Book a ride targets Home itself, and the current Home finishes.
        opened(R.id.book_a_ride, HomeActivity.class);
        assertTrue(home.isFinishing());
    }

    /** Logout asks first ("No" keeps the session); "Yes" clears the tokens and opens Welcome. */
    @Test
    public void logoutEndsTheSession() {
        menu.findViewById(R.id.logout).performClick();
        // The negative button dismisses the dialog without logging out, so the access token stays
        // and Home keeps running.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs posted work first, so a logout would already have happened before the checks.
        AppHost.idle();
        assertFalse(UserDefaultsService.loadAccessToken().isEmpty());
        assertFalse(home.isFinishing());

        menu.findViewById(R.id.logout).performClick();
        // The positive button confirms. Welcome follows, and both tokens become empty strings.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        host.follow(WelcomeActivity.class);
        assertTrue(UserDefaultsService.loadAccessToken().isEmpty());
        assertTrue(UserDefaultsService.loadRefreshToken().isEmpty());
    }

    private Intent opened(int entry, Class<? extends Activity> screen) {
        menu.findViewById(entry).performClick();
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        // Compares class names, because the queued intent carries only a component, not the Class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Object filter(Intent intent) {
        // Returns Object so the result compares to the RidesFilter constants by equals in
        // assertEquals.
        return intent.getSerializableExtra("ride_filter");
    }

    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    private static AlertDialog alert() {
        return AppHost.alert();
    }
}
