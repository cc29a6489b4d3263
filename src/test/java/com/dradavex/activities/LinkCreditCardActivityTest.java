/*
 * Drives LinkCreditCardActivity under Robolectric through an AppHost, which grants storage
 * permission, starts the screen from an Intent carrying a RegistrationInfo extra, and follows
 * whatever activity each click opens. Each test builds its own host in setUp and closes it in
 * tearDown. Card details go in through the ClearableEditTextHolderView wrappers: fillCard sets all
 * four fields and field looks each one up on the screen started in setUp.
 */
package com.dradavex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.model.registration.RegistrationInfo;
import com.dradavex.services.UserDefaultsService;
import com.dradavex.views.common.ClearableEditTextHolderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-up with a card and an invitation code, from LinkCreditCardActivity's Intent (nothing in the
 * app starts it) with the registration_info extra it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkCreditCardActivityTest {
    private AppHost host;
    private LinkCreditCardActivity screen;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        RegistrationInfo info = new RegistrationInfo("eli.stone@example.com", "+1 (415) 555-2671", "Secret12");
        // The names are set after construction; the first test expects the card-holder field to
        // show them joined by one space.
        info.firstName = "Eli";
        info.lastName = "Stone";
        Intent intent = new Intent(host.app, LinkCreditCardActivity.class).putExtra("registration_info", info);
        screen = (LinkCreditCardActivity) host.start(intent);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** A number of no known card kind keeps Next off; a good one goes on to the code (the server refuses an unknown one), the EU check, the card and Home. */
    @Test
    public void cardAndInvitationCodeOpenHome() {
        assertEquals("Eli Stone", field(R.id.card_holder).getQuery());
        // This number is of no known card kind, so Next must stay disabled even though the other
        // three fields are filled.
        fillCard("1234567812345678", "12/30");
        assertFalse(screen.findViewById(R.id.next).isEnabled());
        // Text goes into the inner EditText, while getQuery returns the formatted value: 16 digits
        // come back as four groups of four joined by dashes.
        field(R.id.credit_card_number).getEditText().setText("4111111111111111");
        assertEquals("4111-1111-1111-1111", field(R.id.credit_card_number).getQuery());
        screen.findViewById(R.id.next).performClick();

        InvitationCodeActivity code = host.follow(InvitationCodeActivity.class);
        EditText invitation = code.findViewById(R.id.invitation_code);
        invitation.setText("NOSUCHCODE");
        code.findViewById(R.id.next).performClick();
        // The refusal shows the app's own try-again string, not the server's wording.
        TextView refused = AppHost.alert().findViewById(android.R.id.message);
        assertEquals(code.getString(R.string.error_try_again), refused.getText().toString());
        AppHost.alert().dismiss();
        invitation.setText("ANNAR10");
        code.findViewById(R.id.next).performClick();
        host.follow(HomeActivity.class);
        // A non-empty saved token is the proof that sign-up finished after the accepted code.
        assertFalse(UserDefaultsService.loadAccessToken().isEmpty());
    }

    /** The server refuses an expired card after sign-up: its message comes in the API-error dialog. */
    @Test
    public void expiredCardShowsTheServersMessage() {
        // An expiry already in the past still passes the screen's own checks here; the refusal
        // only comes from the server after sign-up.
        fillCard("4111111111111111", "12/20");
        screen.findViewById(R.id.next).performClick();
        // Next on the code screen is pressed with the invitation field left empty.
        host.follow(InvitationCodeActivity.class).findViewById(R.id.next).performClick();
        // The error comes back after server calls, so this polls for up to 10000 ms until the
        // latest dialog is a showing AlertDialog.
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The card has expired", message.getText().toString());
    }

    /**
     * Only number and expiry vary between tests; CVV and billing zip are fixed.
     */
    private void fillCard(String number, String expiry) {
        field(R.id.credit_card_number).getEditText().setText(number);
        field(R.id.exp_date).getEditText().setText(expiry);
        field(R.id.cvv).getEditText().setText("123");
        field(R.id.billing_zip).getEditText().setText("10001");
    }

    /** Skip registers without a card and signs in. */
    @Test
    public void skipRegistersWithoutCard() {
        screen.findViewById(R.id.skip).performClick();
        HomeActivity home = host.follow(HomeActivity.class);
        // The default of false means a missing extra fails the check as well as an extra set to
        // false.
        assertTrue(home.getIntent().getBooleanExtra("set_business_account_as_default", false));
    }

    /**
     * The result is cast to the generic return type, so an id whose view is not a
     * ClearableEditTextHolderView throws at the call site.
     */
    private ClearableEditTextHolderView field(int id) {
        return screen.findViewById(id);
    }
}
