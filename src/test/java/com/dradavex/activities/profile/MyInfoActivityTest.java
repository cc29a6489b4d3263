/*
 * Tests the my-info screen, reached from Home's side menu through My profile and its first row,
 * against a seeded server whose first customer is the signed-in user. One test edits the first
 * name, turns push off, requests a password reset and closes the profile, then checks that the
 * stored token is cleared and that signing in again stores none. The other covers a phone stored
 * as plain text and an e-mail the server refuses. The static helpers that reach screens, lay out
 * rows and read dialogs are shared with the other profile tests.
 */
package com.dradavex.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.activities.HomeActivity;
import com.dradavex.activities.WelcomeActivity;
import com.dradavex.networking.authentication.Auth;
import com.dradavex.services.DataService;
import com.dradavex.services.UserDefaultsService;
import com.dradavex.views.common.ClearableEditTextHolderView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * My info from the side menu's My profile: edit a field, the push switch, change password, delete the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {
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
    public void editPushPasswordAndDelete() {
        MyInfoActivity info = myInfo(host);
        RecyclerView list = info.findViewById(R.id.recycler_view);
        assertEquals("+1 212-555-0100", text(row(list, 4), R.id.title));

        row(list, 1).performClick();
        EditInfoActivity edit = host.follow(EditInfoActivity.class);
        assertEquals(edit.getString(R.string.change_first_name), text(edit.findViewById(android.R.id.content), R.id.action_bar_title));
        edit.<ClearableEditTextHolderView>findViewById(R.id.edit_text_holder).getEditText().setText("Annie");
        edit.findViewById(R.id.next).performClick();
        host.finishTop();
        // The seed is read at once, without a wait, while the list row is polled because it may
        // refresh later.
        assertEquals("Annie", anna().get("first_name").getAsString());
        assertTrue(AppHost.waitUntil(() -> "Annie".equals(text(row(list, 1), R.id.title)), 10000));

        row(list, 5).performClick();
        // Row 5 is the push switch; the test waits for the shared customer data to flip before it
        // reads the seed.
        assertTrue(AppHost.waitUntil(() -> !DataService.data().getCustomer().pushNotificationEnabled, 10000));
        assertFalse(anna().get("push_notification_enabled").getAsBoolean());

        row(list, 9).performClick();
        // The first dialog asks to confirm the reset, and a second one shows the success message,
        // which is polled; the customer in the seed must then hold a reset code.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitUntil(() -> info.getString(R.string.reset_password_success).equals(shownMessage()), 10000));
        assertTrue(anna().has("reset_code"));
        latestDialog().dismiss();

        // Closing the profile takes two dialogs, a confirmation and then the success message,
        // after which the app shows the welcome screen.
        row(list, 10).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitUntil(() -> info.getString(R.string.profile_successfully_closed).equals(shownMessage()), 10000));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow(WelcomeActivity.class);
        assertEquals("", UserDefaultsService.loadAccessToken());
        // Signing in with the old credentials after closing: the wait is expected to time out
        // after 2000 ms, so no token is ever stored.
        new Auth("anna.reed@example.com", "Secret123").execute();
        AppHost.idle();
        assertFalse(AppHost.waitUntil(() -> !UserDefaultsService.loadAccessToken().isEmpty(), 2000));
    }

    /** A stored phone that does not parse is shown as stored; an e-mail the server refuses keeps the edit open with its message. */
    @Test
    public void unparsablePhoneAndInvalidEmail() {
        // The seed is changed before any screen opens, so the app loads this phone value when it
        // signs in.
        anna().addProperty("phone", "none");
        MyInfoActivity info = myInfo(host);
        RecyclerView list = info.findViewById(R.id.recycler_view);
        assertEquals("none", text(row(list, 4), R.id.title));
        row(list, 4).performClick();
        EditInfoActivity mobile = host.follow(EditInfoActivity.class);
        assertEquals("none", mobile.<ClearableEditTextHolderView>findViewById(R.id.edit_text_holder).getQuery());
        mobile.onBackPressed();
        host.finishTop();

        row(list, 3).performClick();
        EditInfoActivity edit = host.follow(EditInfoActivity.class);
        edit.<ClearableEditTextHolderView>findViewById(R.id.edit_text_holder).getEditText().setText("anna.example.com");
        edit.findViewById(R.id.next).performClick();
        // The server's refusal comes back as a dialog message; the edit screen stays open and the
        // seeded e-mail is unchanged.
        assertTrue(AppHost.waitUntil(() -> "The e-mail address is not valid".equals(shownMessage()), 10000));
        assertFalse(edit.isFinishing());
        assertEquals("anna.reed@example.com", anna().get("email").getAsString());
    }

    private JsonObject anna() {
        // Read live from the server's seed, so the asserts see what the app saved.
        return host.server.seed().getAsJsonArray("customers").get(0).getAsJsonObject();
    }

    /** Signs in Anna and opens my info as a user does: the side menu's My profile, then its profile row. */
    public static MyInfoActivity myInfo(AppHost host) {
        RecyclerView profile = fromSideMenu(host, R.id.my_profile, MyProfileActivity.class).findViewById(R.id.recycler_view);
        // The profile row exists only once the list has loaded; row returns null until then, and
        // the wait keeps polling.
        assertTrue(AppHost.waitUntil(() -> row(profile, 0) != null, 10000));
        row(profile, 0).performClick();
        return host.follow(MyInfoActivity.class);
    }

    /** Signs in Anna, opens Home and taps the side menu item. */
    public static <T extends Activity> T fromSideMenu(AppHost host, int item, Class<T> screen) {
        home(host).findViewById(item).performClick();
        return host.follow(screen);
    }

    /** Signs in Anna and starts the app, which opens Home and loads her profile and accounts. */
    public static HomeActivity home(AppHost host) {
        host.signIn();
        host.launch();
        HomeActivity home = host.follow(HomeActivity.class);
        // Home counts as ready only once the customer's accounts are in the shared data, since the
        // profile tests count account rows.
        assertTrue(AppHost.waitUntil(() -> DataService.data().customerAccounts != null, 10000));
        return home;
    }

    /** The list's row at the position, laid out as the screen shows it. */
    public static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080 by 1920 before each lookup makes the rows
        // reflect the adapter's latest data, even when no layout pass has run.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A position that is not laid out, or lies past the end, gives no holder, and callers that
        // poll rely on the null.
        return holder == null ? null : holder.itemView;
    }

    /** The text of the view with the id inside the view, or null when there is none. */
    public static String text(View view, int id) {
        TextView text = view == null ? null : view.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    public static AlertDialog latestDialog() {
        // Waits up to ten seconds for a showing dialog; an already dismissed dialog stays the
        // latest but fails isShowing, so the wait goes on until a new one opens.
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) dialog;
    }

    /** The message of the dialog on top, or null while none shows. */
    public static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing dialog and a hidden one both give null, so callers that compare against a
        // constant with equals simply keep waiting.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
