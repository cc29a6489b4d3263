/*
 * Shows a PassengerView in add-passenger mode for the current account, plus guest actions. Each
 * onResume configures the view from the intent extras, starts a GetPassengers request and attaches
 * click listeners. The success event fills the list, or hides the view when the list is empty.
 * Remove deletes a passenger from DataService's passengersArray and returns to
 * ConfirmationActivity. Edit and book both route to GuestInfoActivity, either to edit the guest at
 * a known position or to add a new guest passenger. The PassengerView callback closes the screen
 * once a passenger is picked.
 */
package com.dradavex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.GetPassengers;
import com.dradavex.services.DataService;
import com.dradavex.views.home.PassengerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class AddPassangerActivity extends BaseActivity {

    /**
     * Extra key; when true, the screen shows the edit/remove guest row instead of the
     * book-for-guest row.
     */
    public static final String IS_GUEST = "is_guest";
    private PassengerView passengerView;
    private TextView remove_guest, edit_guest;
    private LinearLayout edit_remove_guest_view, book_for_guest_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_passanger_activity);
        passengerView = (PassengerView) findViewById(R.id.passenger_view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All setup lives in onResume, so it runs again each time the screen returns to the
        // foreground. setOnClickListener replaces earlier listeners instead of stacking them.
        passengerView.setMode(PassengerView.EmployeeViewMode.ADD_PASSENGER);

        passengerView.setFromConformationPage(true);

        if (getIntent().getExtras() != null) {
            // The position is passed only when both extras are present, so the 0 default is never
            // used here.
            if (getIntent().hasExtra("add_new_passenger") && getIntent().hasExtra("passenger_adapter_positon")) {
                passengerView.setForAddPassengerAsGues(getIntent().getIntExtra("passenger_adapter_positon", 0),
                        getIntent().getBooleanExtra("add_new_passenger", false));
            }
        }

        // The guest flag alone is still applied when no position extra was sent.
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("add_new_passenger")) {
                passengerView.passengerAsGuest = getIntent().getBooleanExtra("add_new_passenger", false);
            }
        }

        setupCallbacks();
        (new GetPassengers(DataService.data().getAccountCode())).execute();

        edit_remove_guest_view = (LinearLayout) findViewById(R.id.edit_remove_guest_view);
        book_for_guest_view = (LinearLayout) findViewById(R.id.book_for_guest_view);

        remove_guest = (TextView) findViewById(R.id.remove_guest);
        edit_guest = (TextView) findViewById(R.id.edit_guest);

        remove_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the passenger at the passed position. For example, with three passengers
                // and position 1, two remain and the first becomes the current passenger. Without
                // the extra nothing is removed, but the count below is still recomputed.
                if (getIntent().hasExtra("passenger_adapter_positon")) {
                    DataService.data().passengersArray.remove(getIntent().getIntExtra("passenger_adapter_positon", 0));
                    // If the list becomes empty, the current passenger is left as it was while the
                    // count becomes 0.
                    if (!DataService.data().passengersArray.isEmpty()) {
                        DataService.data().passenger = DataService.data().passengersArray.get(0);
                    }
                }
                DataService.data().numberOfPassengers = DataService.data().passengersArray.size();
                Intent intent = new Intent(AddPassangerActivity.this, ConfirmationActivity.class);
                // If a ConfirmationActivity is already in the task, CLEAR_TOP closes the
                // activities above it instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        edit_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing an existing guest needs both the guest flag and a stored position. In
                // edit mode the click does nothing unless editing is allowed.
                if (passengerView.passengerAsGuest && passengerView.positionForPassengerAsGuest != null) {
                    if (DataService.data().isInEditMode()) {
                        if (DataService.data().isEditAllowed()) {
                            Intent intent = new Intent(AddPassangerActivity.this, GuestInfoActivity.class);
                            intent.putExtra("check_read_contacts_visibility", true);
                            intent.putExtra("passenger_adapter_positon", passengerView.positionForPassengerAsGuest);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(AddPassangerActivity.this, GuestInfoActivity.class);
                        intent.putExtra("check_read_contacts_visibility", true);
                        intent.putExtra("passenger_adapter_positon", passengerView.positionForPassengerAsGuest);
                        startActivity(intent);
                    }
                } else {
                    // Without a known guest position, GuestInfoActivity is opened to add a new
                    // guest passenger.
                    Intent intent = new Intent(AddPassangerActivity.this, GuestInfoActivity.class);
                    intent.putExtra("add_guest_as_new_passenger", true);
                    startActivity(intent);
                }
            }
        });


        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra(IS_GUEST)) {
                // Only a true value switches the rows; otherwise the layout's default visibility
                // stands.
                if (getIntent().getBooleanExtra(IS_GUEST, false)) {
                    edit_remove_guest_view.setVisibility(View.VISIBLE);
                    book_for_guest_view.setVisibility(View.GONE);
                }
            }
        }

        // Same routing as edit_guest: a known guest position opens that guest for editing (subject
        // to edit permission in edit mode); otherwise a new guest is added.
        book_for_guest_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengerView.passengerAsGuest && passengerView.positionForPassengerAsGuest != null) {

                    if (DataService.data().isInEditMode()) {
                        if (DataService.data().isEditAllowed()) {
                            Intent intent = new Intent(AddPassangerActivity.this, GuestInfoActivity.class);
                            intent.putExtra("check_read_contacts_visibility", true);
                            intent.putExtra("passenger_adapter_positon", passengerView.positionForPassengerAsGuest);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(AddPassangerActivity.this, GuestInfoActivity.class);
                        intent.putExtra("check_read_contacts_visibility", true);
                        intent.putExtra("passenger_adapter_positon", passengerView.positionForPassengerAsGuest);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(AddPassangerActivity.this, GuestInfoActivity.class);
                    intent.putExtra("add_guest_as_new_passenger", true);
                    startActivity(intent);
                }
            }
        });
    }

    @Subscribe
    public void on(NetworkEvents.GetPassengersSuccess event) {
        // An empty result hides the passenger list entirely rather than opening it.
        passengerView.setPassengers((ArrayList) event.content);
        if (event.content.size() > 0) {
            passengerView.open();
        } else {
            passengerView.setVisibility(View.GONE);
        }
    }

    private void setupCallbacks() {
        // Selecting a passenger in the view closes this screen.
        passengerView.setCallback(new PassengerView.PassengerViewCallback() {
            @Override
            public void passengerSelectedActivity() {
                finish();
            }
        });
    }
}
