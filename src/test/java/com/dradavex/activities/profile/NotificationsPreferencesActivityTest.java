/*
 * Tests the notification preferences screen opened from my info, against a seeded server where
 * push and receipt e-mail start on and SMS starts off. It checks that one of SMS and push always
 * stays on: the switch of the only channel left on can't be clicked until the other is turned on.
 * Next saves the changed switches, and the test reads them back from the customer's notifications
 * in the seed; the confirmation e-mail is never touched and stays on. Row 8 is checked first,
 * because it starts an activity with a URL rather than a screen in the app.
 */
package com.dradavex.activities.profile;

import static com.dradavex.activities.profile.MyInfoActivityTest.myInfo;
import static com.dradavex.activities.profile.MyInfoActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Notification preferences, from my info's row: loaded, changed and saved; the last channel on
 * (SMS or push) can't be switched off. My info's next row opens the marketing preferences page.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsPreferencesActivityTest {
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
    public void loadChangeAndSave() {
        RecyclerView info = myInfo(host).findViewById(R.id.recycler_view);
        // the marketing preferences open in the browser with the e-mail in Base64
        row(info, 8).performClick();
        // getNextStartedActivity returns the intent that the row started, so no screen has to be
        // followed.
        assertEquals("https://www.rides.example/marketing-preferences?v=YW5uYS5yZWVkQGV4YW1wbGUuY29t", shadowOf(host.app).getNextStartedActivity().getDataString());
        row(info, 7).performClick();
        NotificationsPreferencesActivity screen = host.follow(NotificationsPreferencesActivity.class);
        Switch sms = screen.findViewById(R.id.smsSwitch), push = screen.findViewById(R.id.pushSwitch), receipt = screen.findViewById(R.id.receiptSwitch);
        assertTrue(AppHost.waitUntil(() -> push.isChecked() && receipt.isChecked(), 10000));
        assertFalse(sms.isChecked());
        // With SMS off, push is the only channel on, so its switch is locked.
        assertFalse(push.isClickable());

        sms.performClick();
        assertTrue(push.isClickable());
        push.performClick();
        // After the swap, SMS is the only channel on, so its switch is the one that locks.
        assertFalse(sms.isClickable());
        receipt.performClick();
        screen.findViewById(R.id.next).performClick();
        host.finishTop();

        JsonObject saved = host.server.seed().getAsJsonArray("customers").get(0).getAsJsonObject().getAsJsonObject("notifications");
        assertTrue(saved.get("sms_notification").getAsBoolean());
        assertFalse(saved.get("push_notification").getAsBoolean());
        assertFalse(saved.get("receipt_email").getAsBoolean());
        assertTrue(saved.get("confirmation_email").getAsBoolean());
    }
}
