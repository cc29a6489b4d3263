/*
 * Opens the support screen from Home, lays its list out at a fixed size, and clicks rows by
 * adapter position to check the intent each one starts: dial, support and feedback mail with the
 * device details, the store review, and a policies page loaded in the app's web screen. A second
 * test turns on Robolectric's check that started activities resolve and adds only a browser for
 * the store's web page, so the review falls back to that page and mail shows a toast.
 */
package com.dradavex.activities.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The support screen from the side menu: call and e-mail support with the device details, the
 * review in the store, and the privacy and policy pages in the app's web page screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
    private AppHost host;
    private RecyclerView list;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.signIn();
        host.launch();
        host.follow(HomeActivity.class).findViewById(R.id.support).performClick();
        list = host.follow(SupportActivity.class).findViewById(R.id.recycler_view);
        // Measured and laid out by hand at 1080 by 4000 so the rows up to position 9 are bound and
        // findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void callMailReviewAndThePagesInTheApp() {
        // Rows are picked by adapter position, so these indexes follow the list's order; row 1
        // dials.
        assertEquals("tel:+1800-555-0100", click(1).getDataString());
        Intent mail = click(2);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("appsupport@carsupport.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("E-mail support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getExtras().get(Intent.EXTRA_TEXT).toString();
        // EXTRA_TEXT is read through getExtras().get and toString, so it works whether it was put
        // as a String or as another CharSequence; passing the text to assertTrue shows it if the
        // check fails.
        assertTrue(text, text.contains("App version: 1.0") && text.contains("Customer ID: 5001"));
        assertEquals("E-mail feedback", click(4).getStringExtra(Intent.EXTRA_SUBJECT));
        // A market: URI opens the store app's page for this package.
        assertEquals("market://details?id=com.dradavex", click(5).getDataString());
        // Row 9 is the version row: text only, and not clickable.
        View version = list.findViewHolderForAdapterPosition(9).itemView;
        assertEquals("Version 1.0 (1)", ((TextView) version.findViewById(R.id.title)).getText().toString());
        assertFalse(version.isClickable());

        // Row 8 opens the policies page in the app's own web screen.
        list.findViewHolderForAdapterPosition(8).itemView.performClick();
        WebViewActivity page = host.follow(WebViewActivity.class);
        assertEquals("Policies", ((TextView) page.findViewById(R.id.action_bar_title)).getText().toString());
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://carservice.example/terms-and-conditions", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The web screen has its own dial button, which calls the same number as row 1.
        page.findViewById(R.id.dial_icon_holder).performClick();
        assertEquals("tel:+1800-555-0100", shadowOf(host.app).getNextStartedActivity().getDataString());
    }

    /** Without a store app the review opens the store's web page; without a mail app a note shows. */
    @Test
    public void withoutStoreOrMailApp() {
        // With checkActivities on, starting an intent that no activity handles throws instead of
        // being recorded, so the app's fallbacks run.
        shadowOf(host.app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL resolves, to a browser, so the market: URI from row 5 fails and the app
        // opens this one instead.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.dradavex")), browser);
        assertEquals("https://play.google.com/store/apps/details?id=com.dradavex", click(5).getDataString());
        // Row 2's mail intent finds no app, so a toast shows in place of an activity.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Mail services are not available", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks a row, runs the pending work, and returns the intent that was started, or null if
     * none was.
     */
    private Intent click(int row) {
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        AppHost.idle();
        return shadowOf(host.app).getNextStartedActivity();
    }
}
