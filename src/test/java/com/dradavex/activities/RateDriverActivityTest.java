package com.dradavex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.model.DriverInfo;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J34: rating the driver of a finished ride, from the screen's Intent with the job id and the driver.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDriverActivityTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        host.signIn();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The past ride's driver is made a preferred driver and rated; a second rating of the ride is refused (22001) and the screen still goes home. */
    @Test
    public void rateTheDriverOnce() {
        RateDriverActivity rate = open();
        assertEquals("#D300 Sam", ((TextView) rate.findViewById(R.id.driver_full_name)).getText().toString());
        ((Switch) rate.findViewById(R.id.preferred_driver_switch)).setChecked(true);
        assertTrue(AppHost.waitUntil(() -> customer().getAsJsonArray("preferred_drivers").toString().contains("D300"), 10000));
        submit(rate, 4, "Smooth ride");
        host.follow(HomeActivity.class);
        assertEquals("[4]", driver().getAsJsonArray("ratings").toString());

        submit(open(), 5, "Again");
        host.follow(HomeActivity.class);
        assertEquals("[4]", driver().getAsJsonArray("ratings").toString());
    }

    private RateDriverActivity open() {
        DriverInfo driver = new DriverInfo("D300", "Sam");
        driver.nickName = "Sam";
        Intent intent = new Intent(host.app, RateDriverActivity.class)
                .putExtra(RateDriverActivity.JOB_ID_KEY, 70003)
                .putExtra(RateDriverActivity.DRIVER_INFO_KEY, driver);
        RateDriverActivity rate = (RateDriverActivity) host.start(intent);
        // the preferred drivers' answer sets the switch
        assertTrue(AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        return rate;
    }

    private static void submit(RateDriverActivity rate, float stars, String comment) {
        AppHost.idle();
        ((RatingBar) rate.findViewById(R.id.driver_rating_view)).setRating(stars);
        ((EditText) rate.findViewById(R.id.note_edit_text)).setText(comment);
        rate.findViewById(R.id.submit_button).performClick();
    }

    private JsonObject customer() {
        return host.server.seed().getAsJsonArray("customers").get(0).getAsJsonObject();
    }

    private JsonObject driver() {
        return host.server.seed().getAsJsonArray("drivers").get(2).getAsJsonObject();
    }
}
