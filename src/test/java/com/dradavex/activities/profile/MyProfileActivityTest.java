/*
 * Tests My profile's account rows and the account editor against the seeded server, reaching the
 * screen through the side-menu helper of MyInfoActivityTest, which waits for Home to load the
 * accounts. The business test edits a requirement value in a dialog and the job title on the
 * shared edit screen, checks the ride-policy classes, changes the member's role and leaves the
 * account, then expects one row fewer. The personal test picks a car class and a default reward,
 * then opens payments. A third test activates a new account from the activate row. The asserts
 * read the server's seed directly.
 */
package com.dradavex.activities.profile;

import static com.dradavex.activities.profile.MyInfoActivityTest.fromSideMenu;
import static com.dradavex.activities.profile.MyInfoActivityTest.latestDialog;
import static com.dradavex.activities.profile.MyInfoActivityTest.row;
import static com.dradavex.activities.profile.MyInfoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.activities.ActivateCorporateAccountActivity;
import com.dradavex.views.common.ClearableEditTextHolderView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My profile from the side menu with its account rows, the business account (requirements,
 * job title, ride policy, role, leaving the account) and the personal one (car class, default reward, payments);
 * the rows follow the accounts left and activated.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {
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
    public void businessAccount() {
        RecyclerView list = myProfile();
        // Row 3 is the business account and row 2 the personal one; row 4 is the activate row.
        assertEquals("Acme Corporation", text(row(list, 3), R.id.account_name));
        row(list, 3).performClick();
        EditAccountActivity account = host.follow(EditAccountActivity.class);
        LinearLayout requirements = account.findViewById(R.id.ll_account_requirements);
        assertTrue(AppHost.waitUntil(() -> requirements.getChildCount() == 2, 10000));
        // The first requirement row already shows a value; the second is filled in through a
        // dialog.
        assertEquals("CC200", text(requirements.getChildAt(0), R.id.title));

        requirements.getChildAt(1).performClick();
        editIn(latestDialog()).setText("PRJ42");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitUntil(() -> "PRJ42".equals(text(requirements.getChildAt(1), R.id.title)), 10000));
        // The value is stored in the customer's udf_values under the account key and the field
        // number, here ACME01 and 12.
        assertEquals("PRJ42", anna().getAsJsonObject("udf_values").getAsJsonObject("ACME01").get("12").getAsString());

        account.findViewById(R.id.default_job_title).performClick();
        EditInfoActivity edit = host.follow(EditInfoActivity.class);
        edit.<ClearableEditTextHolderView>findViewById(R.id.edit_text_holder).getEditText().setText("Head of travel");
        edit.findViewById(R.id.next).performClick();
        host.finishTop();
        assertEquals("Head of travel", anna().get("job_title").getAsString());
        assertTrue(AppHost.waitUntil(() -> "Head of travel".equals(text(account.findViewById(R.id.default_job_title), R.id.title)), 10000));

        account.findViewById(R.id.default_ride_policies).performClick();
        CarClassChooserActivity policy = host.follow(CarClassChooserActivity.class);
        RecyclerView classes = policy.findViewById(R.id.recycler_view);
        assertTrue(AppHost.waitUntil(() -> classes.getAdapter() != null && classes.getAdapter().getItemCount() == 5, 10000));
        // The last of the five classes is drawn at alpha 0.5 on the policy screen.
        assertEquals(0.5f, row(classes, 4).findViewById(R.id.text).getAlpha(), 0);
        policy.onBackPressed();
        host.finishTop();

        account.findViewById(R.id.default_role).performClick();
        ChangeRoleActivity role = host.follow(ChangeRoleActivity.class);
        RecyclerView roles = role.findViewById(R.id.recycler_view);
        assertEquals(3, roles.getAdapter().getItemCount());
        row(roles, 1).performClick();
        // Picking the second role asks for confirmation, and the member's role in the seed then
        // reads LIMITED_ADMIN.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.finishTop();
        assertEquals("LIMITED_ADMIN", acmeMember().get("role").getAsString());

        // The result of this wait is not asserted; it only gives the account screen time to show
        // its scroll view again after the role change, before the delete row is tapped.
        AppHost.waitUntil(() -> account.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE, 10000);
        account.findViewById(R.id.delete_holder).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.finishTop();
        // Leaving removes the customer from the account's members, so acmeMember finds none, and
        // My profile drops from five rows to four.
        assertNull(acmeMember());
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 4, 10000));
    }

    /** The activate row: an account activated there is listed on return. */
    @Test
    public void activatedAccountIsListed() {
        RecyclerView list = myProfile();
        row(list, 4).performClick();
        ActivateCorporateAccountActivity activate = host.follow(ActivateCorporateAccountActivity.class);
        ((EditText) activate.findViewById(R.id.account_number)).setText("GLOBEX");
        ((EditText) activate.findViewById(R.id.account_code)).setText("GX-2040");
        activate.findViewById(R.id.next).performClick();
        host.finishTop();
        // The list grows from five rows to six, and the new account takes position 4, where the
        // activate row was.
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 6, 10000));
        assertEquals("Globex Travel", text(row(list, 4), R.id.account_name));
    }

    @Test
    public void personalAccount() {
        RecyclerView list = myProfile();
        row(list, 2).performClick();
        EditAccountActivity account = host.follow(EditAccountActivity.class);
        View reward = account.findViewById(R.id.default_reward);
        // The reward row is filled in only after the account loads, so its title is polled before
        // its visibility is checked.
        assertTrue(AppHost.waitUntil(() -> "United".equals(text(reward, R.id.title)), 10000));
        assertEquals(View.VISIBLE, reward.getVisibility());

        account.findViewById(R.id.default_car_class).performClick();
        CarClassChooserActivity chooser = host.follow(CarClassChooserActivity.class);
        RecyclerView classes = chooser.findViewById(R.id.recycler_view);
        assertTrue(AppHost.waitUntil(() -> classes.getAdapter() != null && classes.getAdapter().getItemCount() == 5, 10000));
        row(classes, 3).performClick();
        // Choosing a class shows a checkmark on that row, and the seed's pref_car_class becomes
        // SUV.
        assertTrue(AppHost.waitUntil(() -> row(classes, 3).findViewById(R.id.checkmark).getVisibility() == View.VISIBLE, 10000));
        assertEquals("SUV", anna().get("pref_car_class").getAsString());
        chooser.onBackPressed();
        host.finishTop();

        reward.performClick();
        DefaultRewardChooserActivity rewards = host.follow(DefaultRewardChooserActivity.class);
        RecyclerView programs = rewards.findViewById(R.id.earnings_recycler_view);
        assertTrue(AppHost.waitUntil(() -> programs.getVisibility() == View.VISIBLE && programs.getAdapter().getItemCount() == 3, 10000));
        row(programs, 0).performClick();
        // Tapping the first program opens a dialog for its id; once the row shows a reward_id
        // view, a second tap selects it as the default.
        editIn(latestDialog()).setText("IHG123456");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitUntil(() -> row(programs, 0).findViewById(R.id.reward_id) != null, 10000));
        row(programs, 0).performClick();
        assertTrue(AppHost.waitUntil(() -> row(programs, 0).findViewById(R.id.checkmark).getVisibility() == View.VISIBLE, 10000));
        // Only the chosen program carries the checkmark; the second row's is gone.
        assertEquals(View.GONE, row(programs, 1).findViewById(R.id.checkmark).getVisibility());
        rewards.onBackPressed();
        host.finishTop();
        assertTrue(AppHost.waitUntil(() -> "IHG".equals(text(reward, R.id.title)), 10000));

        account.findViewById(R.id.default_payment).performClick();
        // The test ends once the payment screen opens.
        host.follow(PersonalPaymentActivity.class);
    }

    /** Signs in Anna through Home (which loads her accounts), then opens my profile from the side menu. */
    private RecyclerView myProfile() {
        MyProfileActivity profile = fromSideMenu(host, R.id.my_profile, MyProfileActivity.class);
        RecyclerView list = profile.findViewById(R.id.recycler_view);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 5, 10000));
        return list;
    }

    private JsonObject anna() {
        return host.server.seed().getAsJsonArray("customers").get(0).getAsJsonObject();
    }

    private JsonObject acmeMember() {
        // Looks in account index 3 of the seed for customer 1001 and returns null once that
        // customer is no longer a member.
        for (JsonElement member : host.server.seed().getAsJsonArray("accounts").get(3).getAsJsonObject().getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("customer").getAsInt() == 1001) return member.getAsJsonObject();
        }
        return null;
    }

    /** The text field inside the dialog's own view. */
    public static EditText editIn(Dialog dialog) {
        // Searches the dialog's decor view, so the dialog's own layout need not expose an id for
        // the field.
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth first: the view is checked before its children, the first match in child order
        // wins, and null means no view of that type.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
