/*
 * Lists the user's saved rides page by page, and for admin accounts lets them filter by passenger.
 * onCreate requests page 0 and the passenger list. The GetSavedRidesSuccess handler resets or
 * appends to savedRides, and the paging adapter asks fetchPage for later pages while hasMoreData
 * allows. Picking a passenger stores customerId and refreshes the adapter, and each later request
 * reads that id through prepareGetSavedRides. Tapping a ride opens it on the home screen; a long
 * press confirms a delete, whose success removes that one row.
 */
package com.dradavex.activities.favorites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.HomeActivity;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.adapters.BasePagingAdapter;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Passenger;
import com.dradavex.model.SavedRide;
import com.dradavex.networking.GetPassengers;
import com.dradavex.networking.favorites.DeleteRide;
import com.dradavex.networking.savedrides.GetSavedRides;
import com.dradavex.services.DataService;
import com.dradavex.views.common.PassengerFilterView;
import com.dradavex.views.favorite.FavoriteRideView;
import com.dradavex.views.home.PassengerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class FavoriteRidesActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private Adapter adapter = new Adapter();
    /**
     * This list is shared between the event handlers and the adapter, which binds rows from it and
     * takes its item count from it.
     */
    private ArrayList<SavedRide> savedRides = new ArrayList<>();
    private Integer customerId = null;
    /**
     * Before the first response, this lets hasMoreData allow page indices 0 and 1. Page 0's
     * totalPages then replaces it.
     */
    private int pageCount = 2;
    private int perPage = 25;

    private TextView actionBarTitleTextView;
    private PassengerView passengerView;
    private PassengerFilterView passengerFilterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite_rides);

        actionBarTitleTextView = findViewById(R.id.rides_action_bar_name);
        passengerView = findViewById(R.id.passenger_view);
        passengerFilterView = findViewById((R.id.passenger_filter_view));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(this.adapter);

        // Opens the picker only when it is closed, hiding the list and changing the title.
        // Selecting a passenger or pressing back undoes all three.
        passengerFilterView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!passengerView.isOpen())
                {
                    passengerView.open();
                    actionBarTitleTextView.setText(R.string.select_passenger);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });

        // It stays unclickable until GetPassengersSuccess has given the picker its passengers.
        passengerFilterView.setClickable(false);

        // Only an admin on a selected account sees the filter. With no selected account it is
        // hidden too.
        if ((DataService.data().selectedAccount == null) || (!DataService.data().selectedAccount.isAdmin()))
        {
            passengerFilterView.setVisibility(View.GONE);
        }
        else
        {
            passengerFilterView.setVisibility(View.VISIBLE);
        }

        passengerView.setMode(PassengerView.EmployeeViewMode.RIDES);
        passengerView.setListener(new PassengerView.Listener()
        {
            @Override
            public void onPassengerSelected(Passenger passenger)
            {
                passengerFilterView.setText(passenger.firstName + " " + passenger.lastName);
                customerId = passenger.id;
                passengerView.close();
                recyclerView.setVisibility(View.VISIBLE);

                resetActionBarTitle();

                // customerId is set before this call. onRefreshData empties the list, and later
                // page requests read the new id.
                adapter.refreshData();
            }

            @Override
            public void onGuestSelected()
            {
            }
        });

        showProgress();
        // The first page is requested directly, at index 0 with perPage rows.
        prepareGetSavedRides(0, this.perPage).execute();

        if (DataService.data().selectedAccount != null) {
            // Passengers are requested only when there is a selected account, matching when the
            // filter can be shown.
            new GetPassengers(DataService.data().selectedAccount.accountCode).execute();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Favorite Rides screen";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back closes the passenger picker first and leaves the screen only when the picker is
        // already closed.
        if (passengerView.isOpen()) {
            passengerView.close();
            resetActionBarTitle();
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void on(NetworkEvents.GetSavedRidesSuccess event) {
        this.hideProgress();

        // Page 0 clears the list and sets pageCount, and every page appends its rows. With
        // totalPages 3, pages 0, 1 and 2 can be loaded.
        if (event.content.pageNumber == 0) {
            this.savedRides.clear();
            this.pageCount = event.content.totalPages;
        }

        this.savedRides.addAll(event.content.data);
        this.adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void on(NetworkEvents.GetSavedRidesFailure event) {
        hideProgress();
        showErrorMessage(event.content);
    }

    @Subscribe
    public void on(NetworkEvents.GetPassengersSuccess event) {
        this.passengerView.setPassengers(event.content);
        this.passengerFilterView.setClickable(true);
    }

    @Subscribe
    public void on(NetworkEvents.DeleteRideSuccess event) {
        this.hideProgress();

        // position stays -1 when the response holds no id or the id is not in the loaded rides,
        // and then nothing changes.
        int position = -1;

        if (event.content != null) {
            int id = event.content;

            for (int i = 0; i < this.savedRides.size(); i++) {
                if (id == this.savedRides.get(i).id) {
                    position = i;
                    break;
                }
            }
        }

        if (position >= 0) {
            this.savedRides.remove(position);
            // Only the removed row is animated out, and the rows below shift up.
            recyclerView.getAdapter().notifyItemRemoved(position);
        }
    }

    /**
     * With a selected account, the request carries its account code and the chosen passenger's id,
     * which may be null. Without one, the account code is null and the id falls back to the
     * current customer's id when no passenger is chosen.
     */
    private GetSavedRides prepareGetSavedRides(int pageNumber, int perPage) {
        String accountCode = null;
        Integer customerId = null;

        if (DataService.data().selectedAccount != null) {
            accountCode = DataService.data().selectedAccount.accountCode;
            customerId = this.customerId;
        } else {
            customerId = this.customerId;

            if (customerId == null) {
                customerId = (DataService.data().getCustomer() != null) ? DataService.data().getCustomer().id : null;
            }
        }

        return new GetSavedRides(accountCode, customerId, pageNumber, perPage);
    }

    private void resetActionBarTitle()
    {
        actionBarTitleTextView.setText(R.string.favorite_rides);
    }

    private void openSavedRide(SavedRide savedRide) {
        // The ride is handed to DataService before HomeActivity starts.
        DataService.prepareForSavedRide(savedRide);
        startActivity(new Intent(this, HomeActivity.class));
    }

    private void deleteSavedRide(final SavedRide savedRide) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_ride_dialog_title)
                .setMessage(R.string.delete_ride_dialog_message)
                .setNegativeButton(R.string.delete_ride_dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.delete_ride_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FavoriteRidesActivity.this.showProgress();
                        new DeleteRide(savedRide.id).execute();
                    }
                });

        final AlertDialog dialog = builder.show();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.ride_red));

        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(this, R.color.light_blue));
    }

    private class Adapter extends BasePagingAdapter<FavoriteRideViewHolder> {

        @Override
        protected int getFirstPageIndex() {
            return 0;
        }

        @Override
        protected void onRefreshData() {
            savedRides.clear();
            notifyDataSetChanged();
        }

        @Override
        protected boolean hasMoreData(@IntRange(from = 0) int measuredPageIndex) {
            // Page indices below pageCount can be fetched. With pageCount 3, index 3 stops paging.
            return measuredPageIndex < pageCount;
        }

        @Override
        protected void fetchPage(@IntRange(from = 0) int pageIndex) {
            // The progress shown here is hidden by the success or failure handler.
            showProgress();
            prepareGetSavedRides(pageIndex, perPage).execute();
        }

        @Override
        public void doBindViewHolder(@NonNull FavoriteRideViewHolder holder, int position) {
            // Adapter positions index savedRides directly, with no extra rows.
            holder.getFavoriteRideView().populateWithRide(savedRides.get(position));
        }

        @NonNull
        @Override
        public FavoriteRideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final FavoriteRideView view = new FavoriteRideView(FavoriteRidesActivity.this);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSavedRide(view.getSavedRide());
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    deleteSavedRide(view.getSavedRide());
                    return true;
                }
            });

            return new FavoriteRideViewHolder(view);
        }
        @Override
        public int getItemCount() {
            return savedRides.size();
        }
    }

    /**
     * Wraps a FavoriteRideView. getFavoriteRideView's cast holds because the constructor only
     * accepts that view type.
     */
    private static class FavoriteRideViewHolder extends RecyclerView.ViewHolder {

        private SavedRide savedRide;

        public FavoriteRideViewHolder(@NonNull FavoriteRideView rideView) {
            super(rideView);
        }

        public FavoriteRideView getFavoriteRideView() {
            return (FavoriteRideView) itemView;
        }
    }
}
