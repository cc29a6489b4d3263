/*
 * Drives the profile payment flow from start to end under Robolectric. It goes from the side menu
 * to My Profile, then into the account edit screen, then to the personal payment list. There a new
 * card is entered through the card widget and then tapped to become the default. Each screen
 * change is taken with host.follow. Every asynchronous load is awaited by polling an adapter count
 * or a row's text with AppHost.waitUntil, with a ten-second limit.
 */
package com.dradavex.activities.profile;

import static com.dradavex.activities.favorites.FavoritePlacesActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.activities.CreditCardActivity;
import com.dradavex.views.common.ClearableEditTextHolderView;
import com.stripe.android.view.CardInputWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Personal payment methods, from my profile's personal account: add a card, make it the default.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalPaymentActivityTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Paired with setUp, so each test starts on a fresh host.
        host.close();
    }

    /** Rows: the header, the cards, the add row. */
    @Test
    public void addedCardBecomesTheDefault() {
        RecyclerView profile = MyInfoActivityTest.fromSideMenu(host, R.id.my_profile, MyProfileActivity.class).findViewById(R.id.recycler_view);
        // Waits for all five profile rows, so that row 2 exists when it is clicked.
        assertTrue(AppHost.waitUntil(() -> profile.getAdapter().getItemCount() == 5, 10000));
        row(profile, 2).performClick();
        View payment = host.follow(EditAccountActivity.class).findViewById(R.id.default_payment);
        // the row opens the payments once the account's cards are in
        assertTrue(AppHost.waitUntil(() -> MyInfoActivityTest.text(payment, R.id.title).startsWith("••••"), 10000));
        payment.performClick();
        PersonalPaymentActivity screen = host.follow(PersonalPaymentActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Three rows: the header at 0, the one existing card at 1 and the add row at 2. The card
        // at 1 must start out checked as the default.
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 3, 10000));
        assertTrue(checked(list, 1));

        // While one card is listed, position 2 is the add row.
        row(list, 2).performClick();
        CreditCardActivity card = host.follow(CreditCardActivity.class);
        CardInputWidget input = card.findViewById(R.id.card_input_widget);
        input.setCardNumber("5105105105105100");
        input.setExpiryDate(6, 2032);
        input.setCvcCode("321");
        ((ClearableEditTextHolderView) card.findViewById(R.id.card_holder)).setText("Anna Reed");
        ((ClearableEditTextHolderView) card.findViewById(R.id.billing_zip)).setText("10024");
        card.findViewById(R.id.next).performClick();
        // Closes the card screen on top and returns to the payment list. Its adapter then grows to
        // four rows: header, two cards and the add row.
        host.finishTop();
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 4, 10000));

        // With two cards, the new card sits at position 2 and the add row moves to 3. This click
        // therefore picks the new card, and the check mark must move from row 1 to row 2.
        row(list, 2).performClick();
        assertTrue(AppHost.waitUntil(() -> checked(list, 2) && !checked(list, 1), 10000));
        // The row shows only the last four digits of the number entered above, after a mask.
        assertEquals("••••5100", ((android.widget.TextView) row(list, 2).findViewById(R.id.credit_card_number)).getText().toString());
    }

    private static boolean checked(RecyclerView list, int position) {
        // A row counts as the default only when its check mark is VISIBLE. INVISIBLE and GONE both
        // read as not checked.
        return row(list, position).findViewById(R.id.checkmark).getVisibility() == View.VISIBLE;
    }
}
