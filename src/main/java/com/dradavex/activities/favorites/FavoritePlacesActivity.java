/*
 * Shows the selected account's saved places as one list and lets the user add, edit or delete
 * them. Each resume requests the tagged locations, and the GetTaggedLocationsSuccess handler hands
 * the whole result to the adapter, which refills its two lists. The adapter shows home and office
 * places first, then an "add address" row, then the rest. Tapping the add row or a place opens
 * FavoritePlaceLocationActivity, while a long press confirms and sends a delete. The delete's
 * success event requests the list again.
 */
package com.dradavex.activities.favorites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.AddressHistory;
import com.dradavex.model.Location;
import com.dradavex.model.Passenger;
import com.dradavex.model.TagState;
import com.dradavex.networking.favorites.DeleteFavoritePlace;
import com.dradavex.networking.location.GetTaggedLocations;
import com.dradavex.services.DataService;
import com.dradavex.views.favorite.AddAddressView;
import com.dradavex.views.favorite.FavoriteAddressView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class FavoritePlacesActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Starts null. It is read as the "customer id" extra for the place editor and as the fallback
     * customer when a delete has no customerNo.
     */
    private Integer customerId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite_places);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Set once here. The event handler casts recyclerView.getAdapter() back to Adapter, so the
        // adapter set here must stay of that type.
        recyclerView.setAdapter(new Adapter());
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Favorite Places screen";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requires DataService.data().selectedAccount to be set. The result arrives as
        // GetTaggedLocationsSuccess. Loaded on every resume, so places saved or deleted on the
        // screens this one opens are shown on return.
        new GetTaggedLocations(DataService.data().selectedAccount.profileId).execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Subscribe
    public void on(NetworkEvents.GetTaggedLocationsSuccess event) {
        this.hideProgress();

        final Adapter adapter = (Adapter) recyclerView.getAdapter();
        // Each response is treated as the full set of places, not a page, so it replaces
        // everything shown.
        adapter.setFavoritePlaces(event.content);
    }

    /**
     * The list is loaded again, so the deleted place leaves it. The progress shown by the delete
     * is hidden when the list arrives.
     */
    @Subscribe
    public void on(NetworkEvents.DeleteFavoritePlaceSuccess event) {
        new GetTaggedLocations(DataService.data().selectedAccount.profileId).execute();
    }

    private void addAddress() {
        // Only the customer id is passed, with no tag or location, so the target screen starts
        // without an existing place.
        Intent intent = new Intent(this, FavoritePlaceLocationActivity.class);
        intent.putExtra("customer id", this.customerId);
        startActivity(intent);
    }

    private void deleteAddress(final AddressHistory addressHistory) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_place_dialog_title)
                .setMessage(R.string.delete_place_dialog_message)
                .setNegativeButton(R.string.delete_place_dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.delete_place_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FavoritePlacesActivity.this.showProgress();

                        // A customerNo of 0 counts as unset. In that case the screen's customerId
                        // is used instead, and it may be null (boxed on both sides, so a null is
                        // passed on rather than unboxed).
                        final Integer customerId = (addressHistory.customerNo != 0) ? Integer.valueOf(addressHistory.customerNo) : FavoritePlacesActivity.this.customerId;

                        new DeleteFavoritePlace(addressHistory.tag, customerId).execute();
                    }
                });

        // The buttons are fetched only after show(), since an AlertDialog creates them when it is
        // shown.
        final AlertDialog dialog = builder.show();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.ride_red));

        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(this, R.color.light_blue));
    }

    private void editAddress(Location address) {
        Intent intent = new Intent(this, FavoritePlaceLocationActivity.class);
        intent.putExtra("tag key", address.tag);
        intent.putExtra("location key", address);
        intent.putExtra("customer id", this.customerId);
        startActivity(intent);
    }

    /**
     * Rows are the predefined places, then the add row, then the other places. With 2 predefined
     * and 3 others, the count is 6: positions 0-1 are predefined, 2 is the add row, and 3-5 map to
     * otherPlaces indices 0-2.
     */
    private class Adapter extends RecyclerView.Adapter<FavoriteBaseViewHolder> {

        private static final int ADD_ADDRESS_VIEW_TYPE = 0;
        private static final int ADDRESS_VIEW_TYPE = 1;

        private ArrayList<Location> predefinedPlaces = new ArrayList<>();
        private ArrayList<Location> otherPlaces = new ArrayList<>();

        public void setFavoritePlaces(ArrayList<Location> addresses) {
            this.predefinedPlaces.clear();
            this.otherPlaces.clear();

            for (Location address : addresses) {
                // A place counts as predefined only when its locationName equals TagState.HOME or
                // TagState.OFFICE. Any other name, null included, goes to otherPlaces. The
                // server's order is kept within each list.
                if (TagState.HOME.equals(address.locationName) || TagState.OFFICE.equals(address.locationName)) {
                    this.predefinedPlaces.add(address);

                    continue;
                }

                this.otherPlaces.add(address);
            }

            // The whole data set is replaced, so every row is redrawn.
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        @NonNull
        @Override
        public FavoriteBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Views are built in code. Their listeners read the view's current address when
            // clicked, so a recycled row acts on whatever it is bound to now.
            switch (viewType) {
                case ADD_ADDRESS_VIEW_TYPE: {
                    AddAddressView addAddressView = new AddAddressView(FavoritePlacesActivity.this);
                    addAddressView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addAddress();
                        }
                    });

                    return new AddAddressViewHolder(addAddressView);
                }
                case ADDRESS_VIEW_TYPE: {
                    final FavoriteAddressView addressView = new FavoriteAddressView(FavoritePlacesActivity.this);
                    addressView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editAddress(addressView.getAddressHistory());
                        }
                    });
                    // A long press asks before deleting, as on the favourite rides. The place is
                    // handed on as an AddressHistory under its own tag.
                    addressView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            AddressHistory addressHistory = new AddressHistory(addressView.getAddressHistory());
                            addressHistory.tag = addressView.getAddressHistory().tag;
                            deleteAddress(addressHistory);
                            return true;
                        }
                    });

                    FavoritePlacesActivity.FavoriteAddressViewHolder viewHolder = new FavoritePlacesActivity.FavoriteAddressViewHolder(addressView);

                    return viewHolder;
                }
            }

            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull FavoriteBaseViewHolder holder, int position) {
            // The add row shows no address, so there is nothing to bind.
            if (!(holder instanceof FavoriteAddressViewHolder)) {
                return;
            }

            final FavoriteAddressViewHolder favoriteAddressViewHolder = (FavoriteAddressViewHolder) holder;
            favoriteAddressViewHolder.getAddressView().setAddressHistory(getAddress(position));
        }

        @Override
        public int getItemViewType(int position) {
            // The add row's position equals the predefined count. With no home or office place it
            // is position 0.
            if (position == this.predefinedPlaces.size()) {
                return ADD_ADDRESS_VIEW_TYPE;
            }

            return ADDRESS_VIEW_TYPE;
        }

        // The "add address" row sits between the predefined places and the other places.
        private Location getAddress(int position) {
            if (position < this.predefinedPlaces.size()) {
                return this.predefinedPlaces.get(position);
            }

            if (position == this.predefinedPlaces.size()) {
                return null;
            }

            // Subtracting the predefined count and 1 for the add row gives the otherPlaces index.
            // With 2 predefined places, position 4 maps to index 1.
            if (position < this.predefinedPlaces.size() + this.otherPlaces.size() + 1) {
                return this.otherPlaces.get(position - this.predefinedPlaces.size() - 1);
            }

            return null;
        }

        @Override
        public int getItemCount() {
            // The 1 is the add row, so the list has one row even when no places come back.
            return this.predefinedPlaces.size() + this.otherPlaces.size() + 1;
        }
    }

    /**
     * Joins first and last name with a space. If lastName is empty, firstName is returned as it
     * is, even when it is empty or null. A null passenger gives "".
     */
    private String formatName(Passenger passenger) {
        if (passenger != null) {
            if (TextUtils.isEmpty(passenger.lastName)) {
                return passenger.firstName;
            }

            if (TextUtils.isEmpty(passenger.firstName)) {
                return passenger.lastName;
            }

            return passenger.firstName + " " + passenger.lastName;
        }

        return "";
    }

    private void resetActionBarTitle() {

    }

    /**
     * A shared base type lets one adapter return both row kinds.
     */
    private static class FavoriteBaseViewHolder extends RecyclerView.ViewHolder {

        public FavoriteBaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private static class AddAddressViewHolder extends FavoriteBaseViewHolder {

        public AddAddressViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private static class FavoriteAddressViewHolder extends FavoriteBaseViewHolder {

        public FavoriteAddressViewHolder(@NonNull FavoriteAddressView addressView) {
            super(addressView);
        }

        public FavoriteAddressView getAddressView() {
            // The cast holds because the constructor only accepts a FavoriteAddressView.
            return (FavoriteAddressView) itemView;
        }
    }
}
