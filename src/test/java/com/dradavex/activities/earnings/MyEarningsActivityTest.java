/*
 * Opens My earnings from the side menu and works its list of four rewards rows: a program number
 * added through the entry dialog, a reward removed through a confirm dialog, and the rules for an
 * empty or refused number. Results are checked on screen and in the server's seed data, in the
 * rewards array of the first customer, which holds one entry when each of the first two tests
 * ends. The row, text, dialog and edit helpers come from the profile screen tests.
 */
package com.dradavex.activities.earnings;

import static com.dradavex.activities.profile.MyInfoActivityTest.fromSideMenu;
import static com.dradavex.activities.profile.MyInfoActivityTest.latestDialog;
import static com.dradavex.activities.profile.MyInfoActivityTest.row;
import static com.dradavex.activities.profile.MyInfoActivityTest.shownMessage;
import static com.dradavex.activities.profile.MyInfoActivityTest.text;
import static com.dradavex.activities.profile.MyProfileActivityTest.editIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.activities.HomeActivity;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My earnings from the side menu: the rewards programs listed, one added, one removed.
 */
@RunWith(RobolectricTestRunner.class)
public class MyEarningsActivityTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void addAndRemoveReward() {
        RecyclerView list = earnings();
        // Row 2 already holds a reward; it is the row removed below.
        assertEquals("United", text(row(list, 2), R.id.provider_name));

        // Clicking row 3 opens a dialog with a field for the number.
        row(list, 3).performClick();
        editIn(latestDialog()).setText("AA1234567");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the server accepts the number, row 3 shows the program's name.
        assertTrue(AppHost.waitUntil(() -> "AAdvantage".equals(text(row(list, 3), R.id.provider_name)), 10000));

        // This dialog is confirmed without typing anything; its positive button removes the
        // reward.
        row(list, 2).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A removed row no longer has a provider name view, which is how the removal is seen on
        // screen.
        assertTrue(AppHost.waitUntil(() -> row(list, 2).findViewById(R.id.provider_name) == null, 10000));
        assertEquals(1, rewards().size());
        // The reward left is provider 3, the one just added, so the removal took row 2's reward
        // and kept the new one.
        assertEquals(3, rewards().get(0).getAsJsonObject().get("provider_id").getAsInt());
    }

    /** An empty number can't be applied; one the server refuses shows its message and adds nothing. */
    @Test
    public void emptyOrRefusedNumber() {
        RecyclerView list = earnings();
        row(list, 1).performClick();
        Button apply = latestDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        // Apply starts disabled and turns on once the field has text; "12" is enough to enable it
        // but, at 2 characters, short of the 6 to 20 the refusal names.
        assertFalse(apply.isEnabled());
        editIn(latestDialog()).setText("12");
        assertTrue(apply.isEnabled());
        apply.performClick();
        assertTrue(AppHost.waitUntil(() -> shownMessage() != null && shownMessage().contains("6 to 20"), 10000));
        // Still one reward: the refusal added nothing.
        assertEquals(1, rewards().size());
    }

    /** A rewards fetch that can't reach the server still shows the list once the spinner goes. */
    @Test
    public void unreachedRewardsStillShowTheList() {
        host.signIn();
        host.launch();
        HomeActivity home = host.home();
        // From here on the app's requests go to a server it can't reach.
        System.setProperty("dradavex.server", "http://127.0.0.1:9");
        home.findViewById(R.id.my_earnings).performClick();
        View list = host.follow(MyEarningsActivity.class).findViewById(R.id.earnings_recycler_view);
        // Only visibility is checked; what the list holds after the failed fetch is not.
        assertTrue(AppHost.waitUntil(() -> list.getVisibility() == View.VISIBLE, 10000));
    }

    /**
     * Shared opening: waits until the list is visible and has its four rows, so positions 1 to 3
     * are safe to click.
     */
    private RecyclerView earnings() {
        MyEarningsActivity earnings = fromSideMenu(host, R.id.my_earnings, MyEarningsActivity.class);
        RecyclerView list = earnings.findViewById(R.id.earnings_recycler_view);
        assertTrue(AppHost.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 4, 10000));
        return list;
    }

    private JsonArray rewards() {
        // Reads the server's seed data directly, so changes made through the app show here without
        // a fetch.
        return host.server.seed().getAsJsonArray("customers").get(0).getAsJsonObject().getAsJsonArray("rewards");
    }
}
