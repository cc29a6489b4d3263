/*
 * Tests the corporate-account activation screen, which is reached from the last row of the
 * payments overview opened from the side menu. Each test gets a fresh AppHost from setUp with
 * location and storage permissions granted, and tearDown closes it. Helpers open the list, fill
 * the account number and code, and look for a message among the dialogs that are showing.
 * Assertions wait with AppHost.waitUntil because server answers arrive asynchronously.
 */
package com.dradavex.activities;

import static com.dradavex.activities.favorites.FavoritePlacesActivityTest.fromSideMenu;
import static com.dradavex.activities.favorites.FavoritePlacesActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Activating a corporate account from the payments overview's footer row.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateCorporateAccountActivityTest {
    /**
     * A new host is assigned before each test and closed after it, so no state carries between
     * tests.
     */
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

    /** The activated account joins the payments; it takes no cards, so a card added on it is refused with the server's message. */
    @Test
    public void activatedAccountJoinsThePayments() {
        RecyclerView list = openPayments();
        activate(open(list), "GLOBEX", "GX-2040");
        host.finishTop();
        // The list grows from the 10 rows openPayments waits for to 12, so activation adds two
        // rows.
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 12, 10000));

        row(list, 10).performClick();
        CreditCardActivity card = host.follow(CreditCardActivity.class);
        AllPaymentMethodsActivityTest.enterCard(card, "4242424242424242");
        assertTrue(AppHost.waitUntil(() -> shown("Globex Travel does not accept credit cards"), 10000));
        // The card screen stays open after the refusal rather than finishing.
        assertFalse(card.isFinishing());
    }

    /** A wrong code (24000) shows the error and the dialling button; an account already active (14000) is named in a dialog; neither adds the server's message. */
    @Test
    public void wrongCodeAndAccountAlreadyActive() {
        ActivateCorporateAccountActivity screen = open(openPayments());
        activate(screen, "GLOBEX", "GX-0000");
        View call = screen.findViewById(R.id.call_customer_service);
        // The call button's visibility is the signal that the answer has arrived. The error view
        // is checked only after that.
        assertTrue(AppHost.waitUntil(() -> call.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error).getVisibility());
        // The error appears on the screen itself, not as a dialog with the server's text.
        assertFalse(shown("The activation code is not valid"));
        call.performClick();
        // Taking the next started activity after the click yields the dial Intent that the button
        // starts.
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100102", dial.getData().toString());

        // The same screen is reused, so the second attempt overwrites the first one's fields.
        activate(screen, "ACME01", "ACME-7731");
        assertTrue(AppHost.waitUntil(() -> shown("The account Acme Corporation is already activated."), 10000));
        assertFalse(shown("The account is already activated"));
    }

    private RecyclerView openPayments() {
        RecyclerView list = fromSideMenu(host, R.id.payments, AllPaymentMethodsActivity.class).findViewById(R.id.payment_methods_recycler_view);
        // The overview starts at 10 rows, and waiting for that count guarantees the list has
        // loaded before any row is tapped.
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 10, 10000));
        return list;
    }

    private ActivateCorporateAccountActivity open(RecyclerView list) {
        // The activation row is the last one. With 10 rows that is position 9.
        row(list, list.getAdapter().getItemCount() - 1).performClick();
        return host.follow(ActivateCorporateAccountActivity.class);
    }

    private static void activate(ActivateCorporateAccountActivity screen, String number, String code) {
        ((EditText) screen.findViewById(R.id.account_number)).setText(number);
        ((EditText) screen.findViewById(R.id.account_code)).setText(code);
        // Next only starts the request, so callers must wait for its outcome.
        screen.findViewById(R.id.next).performClick();
    }

    private static boolean shown(String message) {
        // getShownDialogs can still list dialogs that were dismissed, so isShowing is checked.
        // Dialogs without a message view give null and are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            // contentEquals requires the whole text to match exactly, not just contain the
            // message.
            if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) return true;
        }
        return false;
    }
}
