package com.dradavex.activities;

import static com.dradavex.activities.favorites.FavoritePlacesActivityTest.fromSideMenu;
import static com.dradavex.activities.favorites.FavoritePlacesActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.activities.earnings.InviteFriendsActivity;
import com.dradavex.views.common.ClearableEditTextHolderView;
import com.stripe.android.view.CardInputWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The payments overview from the side menu: the cards of each account, invite friends, adding a card,
 * deleting cards.
 */
@RunWith(RobolectricTestRunner.class)
public class AllPaymentMethodsActivityTest {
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

    /**
     * Rows: header, Personal, its Visa, add, Acme, its Mastercard, its global Amex, add global, add business, activate.
     * A personal card and a corporate one are added.
     */
    @Test
    public void listsTheCardsAndAddsOne() {
        RecyclerView list = fromSideMenu(host, R.id.payments, AllPaymentMethodsActivity.class).findViewById(R.id.payment_methods_recycler_view);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 10, 10000));
        assertEquals("••••1111", number(list, 2));
        assertEquals("••••4444", number(list, 5));
        assertEquals("••••0005", number(list, 6));
        row(list, 0).performClick();
        assertEquals(InviteFriendsActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

        addCard(list, 3, "4242424242424242");
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 11, 10000));
        assertEquals("••••4242", number(list, 3));

        addCard(list, 9, "4000056655665556");
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 12, 10000));
        assertEquals("••••5556", number(list, 7));
    }

    /** Taps the add row, types a card as a user does and goes back when the screen closes. */
    private void addCard(RecyclerView list, int position, String number) {
        row(list, position).performClick();
        enterCard(host.follow(CreditCardActivity.class), number);
        host.finishTop();
    }

    /** Types a card into the card screen as a user does and taps Next. */
    static void enterCard(CreditCardActivity card, String number) {
        CardInputWidget input = card.findViewById(R.id.card_input_widget);
        input.setCardNumber(number);
        input.setExpiryDate(11, 2031);
        input.setCvcCode("123");
        ((ClearableEditTextHolderView) card.findViewById(R.id.card_holder)).setText("Anna Reed");
        ((ClearableEditTextHolderView) card.findViewById(R.id.billing_zip)).setText("10024");
        card.findViewById(R.id.next).performClick();
    }

    /** Each kind of card goes with its own request: the account's card, the global card, the personal card. */
    @Test
    public void deletesEachKindOfCard() {
        RecyclerView list = fromSideMenu(host, R.id.payments, AllPaymentMethodsActivity.class).findViewById(R.id.payment_methods_recycler_view);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 10, 10000));
        delete(list, 5);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 9 && "••••0005".equals(number(list, 5)), 10000));
        delete(list, 5);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 8, 10000));
        delete(list, 2);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 7, 10000));
    }

    private static void delete(RecyclerView list, int position) {
        row(list, position).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String number(RecyclerView list, int position) {
        TextView number = row(list, position).findViewById(R.id.credit_card_number);
        return number == null ? "" : number.getText().toString();
    }
}
