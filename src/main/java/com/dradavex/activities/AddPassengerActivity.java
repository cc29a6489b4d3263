/*
 * Lets the user choose a passenger for the current account and reports the outcome through the
 * activity result. onCreate sets RESULT_CANCELED as the default, and the PassengerView listener
 * switches it to RESULT_OK. Each onResume reloads the passengers, and an empty list closes the
 * screen at once with no passenger set.
 */
package com.dradavex.activities;

import android.app.Activity;
import android.os.Bundle;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Passenger;
import com.dradavex.networking.GetPassengers;
import com.dradavex.services.DataService;
import com.dradavex.views.home.PassengerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class AddPassengerActivity extends BaseActivity {

    private PassengerView passengerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_passenger);
        passengerView = (PassengerView) findViewById(R.id.add_guest_passenger_view);
        passengerView.setMode(PassengerView.EmployeeViewMode.ADD_PASSENGER);
        // Picking a passenger stores it with a count of 1. Picking a guest only reports OK and
        // leaves DataService's passenger untouched.
        passengerView.setListener(new PassengerView.Listener() {
            @Override
            public void onPassengerSelected(Passenger passenger) {
                DataService.data().passenger = passenger;
                DataService.data().numberOfPassengers = 1;
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onGuestSelected() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        // The default result, so leaving without a choice reports a cancel. The listener and the
        // empty-list branch replace it with OK.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Add Passenger screen";
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgress();
        (new GetPassengers(DataService.data().getAccountCode())).execute();
    }

    @Override
    public void onBackPressed() {
        // Backing out resets to a single passenger with none chosen before the activity closes.
        DataService.data().numberOfPassengers = 1;
        DataService.data().passenger = null;
        super.onBackPressed();
    }

    @Subscribe
    public void on(NetworkEvents.GetPassengersSuccess event) {
        // With no passengers there is nothing to choose, so the screen returns OK with the
        // passenger cleared and the count set to 1.
        if (event.content.isEmpty()) {
            DataService.data().passenger = null;
            DataService.data().numberOfPassengers = 1;
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            passengerView.setPassengers((ArrayList) event.content);
            passengerView.open();
            hideProgress();
        }
    }
}
