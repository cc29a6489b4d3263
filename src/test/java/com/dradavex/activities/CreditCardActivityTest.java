/*
 * Drives the card form under Robolectric through a fresh AppHost per test, closed after each. The
 * test starts the form with the card-reader extra and checks that tapping the info row starts no
 * activity. It then hands the form a scan result as if the scanner had answered, and checks the
 * card number, the reader banner and when Next becomes enabled.
 */
package com.dradavex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.microblink.blinkcard.entities.recognizers.Recognizer;
import com.microblink.blinkcard.entities.recognizers.RecognizerBundle;
import com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The card form's scanning, started from PaymentMethodsActivity's Intent with the card reader asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCardActivityTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The scanner's licence refuses, so tapping the reader opens nothing; a scan result handed back fills the number, and the form still needs a zip. */
    @Test
    public void scanningIsRefusedAndAScanResultFillsTheNumber() {
        Intent intent = new Intent(host.app, CreditCardActivity.class).putExtra("is_business", true)
                .putExtra("account_code", "ACME01").putExtra("profile_id", "5001").putExtra("reader_needed", true);
        CreditCardActivity card = (CreditCardActivity) host.start(intent);
        assertEquals(View.VISIBLE, card.findViewById(R.id.rlReaderNeeded).getVisibility());
        // Clearing the queue here makes the null check below see only what the tap started.
        shadowOf(host.app).clearNextStartedActivities();
        card.findViewById(R.id.llInfo).performClick();
        AppHost.idle();
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // Passes when there is no toast at all or when the latest toast is the licence message.
        assertTrue(ShadowToast.getLatestToast() == null || "Card scanning is not licensed".equals(ShadowToast.getTextOfLatestToast()));

        // Builds the intent a finished scan would return: a recognizer holding a Valid result with
        // the card number, saved into the intent through a RecognizerBundle.
        BlinkCardRecognizer scanned = new BlinkCardRecognizer();
        scanned.setResult(new BlinkCardRecognizer.Result(Recognizer.Result.State.Valid, "4242424242424242"));
        Intent result = new Intent();
        new RecognizerBundle(scanned).saveToIntent(result);
        // Delivers that intent as the result of request 13 with RESULT_OK, as if the scanner had
        // finished.
        shadowOf(card).callOnActivityResult(13, Activity.RESULT_OK, result);
        assertEquals(View.INVISIBLE, card.findViewById(R.id.rlReaderNeeded).getVisibility());
        // Spaces are stripped before comparing, so any digit grouping in the field does not
        // matter.
        assertEquals("4242424242424242", ((EditText) card.findViewById(R.id.et_card_number)).getText().toString().replace(" ", ""));

        ((EditText) card.findViewById(R.id.et_expiry_date)).setText("12/30");
        ((EditText) card.findViewById(R.id.et_cvc_number)).setText("123");
        ConfirmationActivityTest.type(card, R.id.card_holder, "Anna Reed");
        // With expiry, CVC and holder filled but no zip, Next stays disabled; typing the zip
        // enables it.
        assertTrue(!card.findViewById(R.id.next).isEnabled());
        ConfirmationActivityTest.type(card, R.id.billing_zip, "10017");
        assertTrue(card.findViewById(R.id.next).isEnabled());
    }
}
