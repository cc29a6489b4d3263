/*
 * Lists the user's rides for one view picked by the RIDE_FILTER extra: in progress, next, past or
 * cancelled. onCreate asks for vehicle types first, and when they arrive the ride request for that
 * filter is sent. Each ride response rebuilds the ride and passenger lists in handleRides, which
 * also attaches the matching vehicle type and fills the adapter. The passenger picker then filters
 * that list on the device without another request. Tapping a row opens live tracking for
 * in-progress rides, or otherwise fetches the full ride and opens ConfirmationActivity for a
 * result. A cancel or save result shows a dialog and reloads the list, as onResume also does.
 */
package com.dradavex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.Passenger;
import com.dradavex.model.jobsearch.JobSearchFilterRequest;
import com.dradavex.model.price.VehicleType;
import com.dradavex.networking.booking.GetTrackingRide;
import com.dradavex.networking.pricing.GetVehicleTypePointToPoint;
import com.dradavex.networking.rides.GetCancelledRide;
import com.dradavex.networking.rides.GetRides;
import com.dradavex.services.DataService;
import com.dradavex.util.RideFetcher;
import com.dradavex.views.TripView;
import com.dradavex.views.common.PassengerFilterView;
import com.dradavex.views.home.PassengerView;

import java.io.Serializable;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class RidesActivity extends BaseActivity {
    /**
     * Request code for ConfirmationActivity; onActivityResult acts only on results that carry it.
     */
    private static final int EDIT_JOB_REQUEST = 13;
    public static final String RIDE_FILTER = "ride_filter";
    private static final int VISIBLE_JOBS_THRESHOLD = 5;

    /**
     * Serializable so it can travel as an intent extra under RIDE_FILTER.
     */
    public enum RidesFilter implements Serializable {
        PAST,
        IN_PROGRESS,
        NEXT,
        CANCELED
    }
    private JobSearchFilterRequest filterRequest;
    private Adapter adapter;
    private RecyclerView recyclerView;
    private TextView ridesActionBarName;
    private PassengerView passengerView;
    private PassengerFilterView passengerFilterView;
    /**
     * Distinct passengers taken from the current rides, keyed by profileId, and fed to the
     * passenger picker.
     */
    private ArrayList<Passenger> passengers = new ArrayList<>();
    private ArrayList<BookingResponse> jobSearchResponses;
    private RidesFilter ridesFilter;
    private TextView noRidesLabel;
    /**
     * The unfiltered rides from the latest response; passenger filtering always starts from this
     * list.
     */
    private ArrayList<BookingResponse> rides = new ArrayList<>();
    private int page;
    private int perPage = 25;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rides);
        ridesActionBarName = (TextView) findViewById(R.id.rides_action_bar_name);
        passengerView = (PassengerView)findViewById(R.id.passenger_view);
        passengerFilterView = (PassengerFilterView) findViewById(R.id.passenger_filter_view);
        recyclerView = (RecyclerView) findViewById(R.id.trip_info_recycler_view);
        noRidesLabel  = (TextView) findViewById(R.id.no_rides_label);
        passengerView.setMode(PassengerView.EmployeeViewMode.RIDES);
            passengerView.setListener(new PassengerView.Listener() {
            @Override
            public void onPassengerSelected(Passenger passenger) {
                // Shows the chosen name in the filter view, closes the picker and shows the list
                // again.
                passengerFilterView.setText(passenger.firstName + " " + passenger.lastName);
                passengerView.close();
                recyclerView.setVisibility(View.VISIBLE);
                page = 0;
                // A passenger without a profile id restores the full, unfiltered list instead of
                // filtering.
                if(passenger.profileId == null) {
                    showAllRides();
                    return;
                }
                filter(passenger.profileId);

            }

            @Override
            public void onGuestSelected() {

            }


        });
        passengerFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is hidden while the picker is open; picking a passenger or pressing
                // Back shows it again.
                passengerView.open();
                recyclerView.setVisibility(View.INVISIBLE);
            }
        });
        passengerFilterView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // An empty adapter is attached now; handleRides later gets it back from the RecyclerView
        // and fills it.
        recyclerView.setAdapter(new Adapter());
        Intent intent = getIntent();
        if (intent != null) {
            ridesFilter = (RidesFilter) intent.getSerializableExtra(RIDE_FILTER);
        }
        if(ridesFilter != null) {
            // Requests are built only for a known filter, so a missing extra leaves the screen
            // empty with no request sent.
            filterRequest = setJobSearchRequestParams();
        }
        if (filterRequest != null) {
            if (ridesFilter.equals(RidesFilter.IN_PROGRESS)) {
                ridesActionBarName.setText("Track My Ride");
            }

            if (ridesFilter.equals(RidesFilter.NEXT)) {
                ridesActionBarName.setText("Next 90 days");
            }
            if (ridesFilter.equals(RidesFilter.PAST)) {
                ridesActionBarName.setText("Past 90 days");
            }
            if (ridesFilter.equals(RidesFilter.CANCELED)) {
                ridesActionBarName.setText("Cancelled (No Charge)");
            }


            // Vehicle types are loaded before any rides; the ride request follows in
            // on(GetVehicleTypePointToPointSuccess).
            showProgress();
            new GetVehicleTypePointToPoint().execute();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // On first start this runs right after onCreate, so next, past and in-progress rides are
        // requested here and again once vehicle types arrive; cancelled rides load only from the
        // vehicle-type handler.
        reloadJobs();
    }

    @Override
    protected String getAnalyticsScreenName() {
        // Falls back to "Rides" when no filter was passed and otherwise names the screen after the
        // filter.
        if (getIntent().getSerializableExtra(RIDE_FILTER) == null) {
            return "Rides";
        }

        RidesFilter filterType = (RidesFilter) getIntent().getSerializableExtra(RIDE_FILTER);

        if (filterType == null) {
            return "Rides";
        }

        switch (filterType) {
            case NEXT:
                return "Upcoming Rides";
            case PAST:
                return "Past Rides";
            case CANCELED:
                return "Canceled Rides";
            case IN_PROGRESS:
                return "Current Rides";
            default:
                return "Rides";
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open passenger picker and keeps the user on this screen.
        if (passengerView.isOpen()) {
            passengerView.close();
            recyclerView.setVisibility(View.VISIBLE);
            return;
        }
        // In edit mode, session data is cleared and HomeActivity starts as a fresh task;
        // super.onBackPressed still runs after that and closes this activity.
        if (DataService.data().isInEditMode()) {
            DataService.clear();
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Subscribe
    public void on(NetworkEvents.GetCancelledRideSuccess event) {
        hideProgress();
        // Every ride response resets both lists before handleRides, so a reload replaces the rows
        // instead of adding to them.
        rides = new ArrayList<>();
        passengers = new ArrayList<>();
        recyclerView.removeAllViews();
        jobSearchResponses = event.content;
        handleRides(jobSearchResponses);
    }

    @Subscribe
    public void on(NetworkEvents.GetTrackingRideSuccess event) {
        hideProgress();
        rides = new ArrayList<>();
        passengers = new ArrayList<>();
        recyclerView.removeAllViews();
        jobSearchResponses = event.content;
        handleRides(jobSearchResponses);
        // Only the tracking response switches between the "no rides" label and the list.
        if (jobSearchResponses.isEmpty()) {
            noRidesLabel.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noRidesLabel.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void on(NetworkEvents.GetRidesSuccess event) {
        hideProgress();
        rides = new ArrayList<>();
        passengers = new ArrayList<>();
        recyclerView.removeAllViews();
        jobSearchResponses = event.content;
        handleRides(jobSearchResponses);
    }

    /**
     * For each ride, the passenger is added if their profileId is new, and the vehicle type whose
     * code matches reservationVehicleType (ignoring case) is attached; the last match wins. The
     * adapter then gets a copy of the rides, so later filtering does not change the rides list.
     */
    private void handleRides(ArrayList<BookingResponse> responses) {
        for (BookingResponse response : responses) {
            if (!isPassengerAdded(new Passenger(response.passengerFirstName, response.passengerLastName, response.passengerProfileId))) {
                passengers.add(new Passenger(response.passengerFirstName, response.passengerLastName, response.passengerProfileId));
            }
            // Relies on DataService already holding the vehicle types stored by
            // on(GetVehicleTypePointToPointSuccess).
            for (VehicleType vehicleType : DataService.getVehicleTypeArray()) {
                if (response.reservationVehicleType.equalsIgnoreCase(vehicleType.vehicleTypeCode)) {
                    response.vehicleType = vehicleType;
                }
            }
            rides.add(response);
        }
        passengerView.setPassengers(passengers);
        // The passenger filter becomes clickable once a response has filled the passenger list.
        passengerFilterView.setClickable(true);
        adapter = (Adapter)recyclerView.getAdapter();
        adapter.jobSearchResponses = new ArrayList<>();
        adapter.jobSearchResponses.addAll(rides);
        adapter.notifyDataSetChanged();
        waitingForJobs = false;
        recyclerView.setVisibility(View.VISIBLE);

    }


    /**
     * Compares only profileId, so two rides for the same profile give one picker entry even if the
     * names differ.
     */
    public boolean isPassengerAdded(Passenger passenger) {
        for (Passenger active : passengers) {
            if (active.profileId.equals(passenger.profileId)) {
                return true;
            }
        }
        return false;
    }



    @Subscribe
    public void on(NetworkEvents.JobSearchFailure event) {
        hideProgress();

    }

    private boolean waitingForJobs;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == EDIT_JOB_REQUEST) {
            // The action comes back from ConfirmationActivity in the "job action result" extra.
            ConfirmationActivity.JobAction action = (ConfirmationActivity.JobAction) data.getSerializableExtra("job action result");

            if (action == ConfirmationActivity.JobAction.Canceled) {
                new AlertDialog.Builder(this).setTitle(getString(R.string.ride_has_been_canceled))
                    .setMessage(getString(R.string.ride_has_been_canceled_message))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.light_blue));

                // Reloads so the list reflects the change just made in ConfirmationActivity.
                reloadJobs();

            }

            if (action == ConfirmationActivity.JobAction.Saved) {
                new AlertDialog.Builder(this).setTitle(getString(R.string.ride_has_been_saved))
                    .setMessage(getString(R.string.ride_has_been_saved_message))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.light_blue));

                reloadJobs();

            }
        }
    }

    /**
     * Re-sends the ride request for the current filter; the cancelled filter is not re-sent here.
     */
    private void reloadJobs() {
        if (ridesFilter == null) {
            return;
        }
        if (ridesFilter.equals(RidesFilter.IN_PROGRESS)) {
            showProgress();
            new GetTrackingRide().execute();
        }
        if (ridesFilter.equals(RidesFilter.NEXT)) {
            showProgress();
            // The day count is passed as a string; "90" and "-90" match the "Next 90 days" and
            // "Past 90 days" titles.
            new GetRides("90").execute();
        }
        if (ridesFilter.equals(RidesFilter.PAST)) {
            showProgress();
            new GetRides("-90").execute();
        }
    }

    private void jobSelected(BookingResponse info) {
        onViewDetails(info.reservationNumber);
    }

    /**
     * fetchRide shows the spinner, and each listener path hides it again.
     */
    private void onViewDetails(String jobId) {
        fetchRide(jobId, new RideFetcher.FetchDoneListener() {
            @Override
            public void onRideFetchDone(BookingResponse bookingResponse) {
                hideProgress();
                // DataService is set up with the fetched ride before ConfirmationActivity starts,
                // and its result returns to onActivityResult under EDIT_JOB_REQUEST.
                DataService.prepareForEditRideNew(bookingResponse);

                Intent intent = new Intent(RidesActivity.this, ConfirmationActivity.class);
                startActivityForResult(intent, EDIT_JOB_REQUEST);
            }

            @Override
            public void onError() {
                hideProgress();
            }
        });
    }


    @Subscribe
    public void on(NetworkEvents.GetVehicleTypePointToPointSuccess event) {
        // Vehicle types are stored before any ride request, so handleRides can match them when the
        // rides arrive.
        DataService.setVehicleTypeArray(event.content);
        if (ridesFilter.equals(RidesFilter.IN_PROGRESS)) {
            showProgress();
            new GetTrackingRide().execute();
        }
        if (ridesFilter.equals(RidesFilter.NEXT)) {
            showProgress();
            new GetRides("90").execute();
        }
        if (ridesFilter.equals(RidesFilter.PAST)) {
            showProgress();
            new GetRides("-90").execute();
        }
        if (ridesFilter.equals(RidesFilter.CANCELED)) {
            showProgress();
            new GetCancelledRide().execute();
        }
    }



    private void fetchRide(String jobId, RideFetcher.FetchDoneListener listener) {
        showProgress();
        new RideFetcher().fetch(jobId, listener);
    }

    /**
     * Picks the preset request for the filter; for an admin account, the request also gets that
     * account's code as accountId.
     */
    private JobSearchFilterRequest setJobSearchRequestParams() {

        JobSearchFilterRequest request = null;

        switch (ridesFilter) {
            case NEXT:
                request = JobSearchFilterRequest.createUpcomingFilterRequest();
                break;
            case PAST:
                request = JobSearchFilterRequest.createPastFilterRequest();
                break;
            case CANCELED:
                request = JobSearchFilterRequest.createCanceledNoChargeFilterRequest();
                break;
            case IN_PROGRESS:
                request = JobSearchFilterRequest.createInProgressFilterRequest();
                break;
        }

        if (DataService.data().selectedAccount != null && DataService.data().selectedAccount.isAdmin()) {
            request.accountId = DataService.data().selectedAccount.accountCode;
        }

        return request;
    }

    /**
     * Gives the filter's string resource, or the select-passenger title when passengerView is
     * true.
     */
    private String getActionBarTitle(boolean passengerView) {
        String title = "";

        switch (ridesFilter) {
            case NEXT:
                title = getResources().getString(R.string.upcoming);
                break;
            case PAST:
                title = getResources().getString(R.string.past);
                break;
            case CANCELED:
                title = getResources().getString(R.string.canceled_no_charge);
                break;
            case IN_PROGRESS:
                title = getResources().getString(R.string.in_progress);
                break;
        }

        if (passengerView) {
            title = getResources().getString(R.string.select_passenger);
        }

        return title;
    }


    /**
     * Keeps rides whose passengerProfileId matches, ignoring case, and gives the adapter the new
     * list.
     */
    private void filter(String profileId) {
        ArrayList<BookingResponse> list = new ArrayList<>();
        for (BookingResponse bookingResponse : rides) {
            if (bookingResponse.passengerProfileId.equalsIgnoreCase(profileId)) {
                list.add(bookingResponse);
            }
        }
        adapter.filterList(list);
    }
    private void showAllRides() {
        // Gives the adapter the rides list itself rather than a copy.
        adapter.allRidesList(rides);

    }
    private class Adapter extends RecyclerView.Adapter<TripViewHolder> {
        private ArrayList<BookingResponse> jobSearchResponses = new ArrayList<>();

        public Adapter() {
        }

        /**
         * Replaces the first entry with the same jobId and redraws; an unknown jobId leaves the
         * list unchanged.
         */
        public void updateJob(BookingResponse info) {
            for (int i = 0; i < jobSearchResponses.size(); i++) {
                if (jobSearchResponses.get(i).jobId == info.jobId) {
                    jobSearchResponses.set(i, info);
                    notifyDataSetChanged();
                   return;
                }

            }

        }

        @Override
        public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a TripView built in code, with no layout inflation.
            return new TripViewHolder(new TripView(RidesActivity.this));
        }

        @Override
        public void onBindViewHolder(TripViewHolder holder, int position) {
            holder.setTripInfo(jobSearchResponses.get(position));

        }

        @Override
        public int getItemCount() {
            return jobSearchResponses.size();
        }
        /**
         * Both setters replace the adapter's list reference and redraw every row.
         */
        public void allRidesList(ArrayList<BookingResponse> list) {
            jobSearchResponses = list;
            notifyDataSetChanged();
        }

        public void filterList(ArrayList<BookingResponse> list) {
            jobSearchResponses = list;
            notifyDataSetChanged();
        }


    }



    private class TripViewHolder extends RecyclerView.ViewHolder {
        /**
         * Reset on each bind; the click listener reads it at tap time, so a recycled holder opens
         * the ride it now shows.
         */
        private BookingResponse job;

        public void setTripInfo(BookingResponse info) {
            job = info;
            ((TripView)itemView).setTripInfo(info, false);
        }

        public TripViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In-progress rides open live tracking keyed by reservation number; any other
                    // filter fetches the ride and opens it for editing.
                    if (ridesFilter.equals(RidesFilter.IN_PROGRESS)) {
                        Intent intent = new Intent(RidesActivity.this, TrackingActivity.class);
                        intent.putExtra("job id key", job.reservationNumber);
                        startActivity(intent);
                    } else {
                        jobSelected(job);
                    }

                }
            });

        }
    }
}
