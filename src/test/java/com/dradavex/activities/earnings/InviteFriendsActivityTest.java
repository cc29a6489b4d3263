/*
 * Opens Invite friends from the side menu, waits for the invite code and reward text to load, then
 * clicks each share option and checks the intent it starts, ending with the details message.
 * Before that, it adds one component that handles plain-text ACTION_SEND to Robolectric's package
 * manager, so the social share has exactly one app to offer. Side-menu navigation and reading the
 * shown message use MyInfoActivityTest's static helpers.
 */
package com.dradavex.activities.earnings;

import static com.dradavex.activities.profile.MyInfoActivityTest.fromSideMenu;
import static com.dradavex.activities.profile.MyInfoActivityTest.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.widget.TextView;

import com.dradavex.AppHost;
import com.dradavex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Invite friends from the side menu: the code and reward, shared by SMS, e-mail and the social
 * apps found on the device, and the details dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {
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
    public void shareCodeAndReadDetails() throws Exception {
        // A component in an outside package, added only so the social share finds one app.
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.composer.ShareActivity");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(facebook);
        // The filter matches a plain-text send: the action, the MIME type and the default
        // category, which an implicit activity start needs to match.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(facebook, send);

        InviteFriendsActivity invite = fromSideMenu(host, R.id.share_and_earn, InviteFriendsActivity.class);
        TextView code = invite.findViewById(R.id.code), reward = invite.findViewById(R.id.you_get_they_get);
        // The code and the reward load from the server, so both are awaited together, for up to 10
        // seconds.
        assertTrue(AppHost.waitUntil(() -> "ANNAR10".equals(code.getText().toString()) && reward.getText().toString().equals("You get $5, they get $5"), 10000));

        invite.findViewById(R.id.share_with_sms).performClick();
        Intent sms = shadowOf(host.app).getNextStartedActivity();
        // sms: with no number leaves the recipient to the user; the invite text goes in the
        // sms_body extra.
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("ANNAR10"));

        invite.findViewById(R.id.share_with_email).performClick();
        Intent mail = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Get $5 off your first ride", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        invite.findViewById(R.id.share_with_social_media).performClick();
        // The chooser carries the apps it found as EXTRA_INITIAL_INTENTS; with one app added, one
        // intent is expected, aimed at that component.
        Parcelable[] social = shadowOf(host.app).getNextStartedActivity().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, social.length);
        assertEquals(facebook, ((Intent) social[0]).getComponent());

        invite.findViewById(R.id.details).performClick();
        assertTrue(shownMessage().contains("$5 off"));
    }
}
