package com.dradavex.activities.profile;

import static com.dradavex.activities.favorites.FavoritePlacesActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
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
 * J40: personal payment methods, from the screen's Intent (it reads no extras): add a card, make it the default.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalPaymentActivityTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Rows: the header, the cards, the add row. */
    @Test
    public void addedCardBecomesTheDefault() {
        host.signIn();
        PersonalPaymentActivity screen = (PersonalPaymentActivity) host.start(new Intent(host.app, PersonalPaymentActivity.class));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 3, 10000));
        assertTrue(checked(list, 1));

        row(list, 2).performClick();
        CreditCardActivity card = host.follow(CreditCardActivity.class);
        CardInputWidget input = card.findViewById(R.id.card_input_widget);
        input.setCardNumber("5105105105105100");
        input.setExpiryDate(6, 2032);
        input.setCvcCode("321");
        ((ClearableEditTextHolderView) card.findViewById(R.id.card_holder)).setText("Anna Reed");
        ((ClearableEditTextHolderView) card.findViewById(R.id.billing_zip)).setText("10024");
        card.findViewById(R.id.next).performClick();
        host.finishTop();
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 4, 10000));

        row(list, 2).performClick();
        assertTrue(AppHost.waitUntil(() -> checked(list, 2) && !checked(list, 1), 10000));
        assertEquals("••••5100", ((android.widget.TextView) row(list, 2).findViewById(R.id.credit_card_number)).getText().toString());
    }

    private static boolean checked(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.checkmark).getVisibility() == View.VISIBLE;
    }
}
