/*
 * Renders one saved ride as a card. populateWithRide copies booking fields into the widgets and
 * rebuilds an ordered location list, which the inner adapter shows as an itinerary. The widgets
 * are looked up in bindViews, so it has to have run before populateWithRide. Clicks and long
 * clicks on an overlay child are forwarded to the card itself, so listeners attached to this view
 * fire. The ride passed in is kept, returned by getSavedRide and read again by the adapter for the
 * pickup and drop-off aliases.
 */
package com.dradavex.views.favorite;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.Location;
import com.dradavex.model.SavedRide;
import com.dradavex.views.base.BaseCompoundView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavoriteRideView extends BaseCompoundView {

    private SavedRide savedRide;
    /**
     * Ordered itinerary behind the adapter: pickup first, then any stops, then the destination if
     * present. initLocations rebuilds it in place, so the adapter always reads the same list
     * instance.
     */
    private ArrayList<Location> locations = new ArrayList<>();
    private TextView tripCarClassTextView;
    private ImageView tripPriceCarIcon;
    private TextView tripPaxLimitTextView;
    private TextView tripLuggageLimitTextView;
    private RecyclerView tripItineraryRecyclerView;
    private ImageView noteAddedImageView;
    private ImageView childSeatsAddedImageView;
    private TextView passengerNameTextView;

    public FavoriteRideView(Context context) {
        super(context);
    }

    public FavoriteRideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteRideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_favorite_ride;
    }

    @Override
    protected void bindViews(View view) {
        tripCarClassTextView = findViewById(R.id.trip_car_class_name);
        tripPriceCarIcon = findViewById(R.id.price_icon);
        tripPaxLimitTextView = findViewById(R.id.pax_limit);
        tripLuggageLimitTextView = findViewById(R.id.luggage_limit);
        noteAddedImageView = findViewById(R.id.note_added_icon);
        childSeatsAddedImageView = findViewById(R.id.child_seats_added_icon);
        passengerNameTextView = findViewById(R.id.passenger_name);

        tripItineraryRecyclerView = findViewById(R.id.trip_itinerary_recycler_view);
        tripItineraryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads the outer locations list directly, so when the ride changes it only
        // needs notifying, never replacing.
        tripItineraryRecyclerView.setAdapter(new Adapter());

        // Forwarding to performClick and performLongClick lets callers register listeners on
        // FavoriteRideView rather than on the overlay child that receives the touch.
        View clickGrabber = findViewById(R.id.click_grabber);
        clickGrabber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performClick();
            }
        });
        clickGrabber.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return performLongClick();
            }
        });
    }

    public SavedRide getSavedRide() {
        return savedRide;
    }

    /**
     * The ride is stored before the null check, so getSavedRide reflects a null or booking-less
     * ride even though the widgets keep whatever the previous ride showed.
     */
    public void populateWithRide(SavedRide savedRide) {
        this.savedRide = savedRide;
        if (savedRide == null || savedRide.booking == null) {
            return;
        }

        String merchandisingId = savedRide.booking.merchandisingId;

        // Both limits use the same format string, with the booking's passenger or luggage capacity
        // as the argument.
        tripPaxLimitTextView.setText(
                getContext().getString(R.string.limit, savedRide.booking.paxCapacity));
        tripLuggageLimitTextView.setText(
                getContext().getString(R.string.limit, savedRide.booking.luggageCapacity));

        // The car icon is loaded only when the booking has a merchandising id; otherwise the image
        // view keeps its previous image.
        if (merchandisingId != null) {
            String imageUrl = savedRide.booking.imageUrl;
            Context context = getContext();

            if (imageUrl != "" && imageUrl != null && URLUtil.isValidUrl(imageUrl)) {
                Picasso.with(context).load(imageUrl).into(tripPriceCarIcon);
            } else {
                // Fall back to the bundled car image when no valid URL is available
                Picasso.with(context).load(R.drawable.alc_car).into(tripPriceCarIcon);
            }
        }

        // A null description leaves the previous text in place.
        if (savedRide.booking.carClassDescription != null) {
            tripCarClassTextView.setText(savedRide.booking.carClassDescription);
        }

        // A non-empty child seat list switches to the added icon; null and empty both count as no
        // seats.
        if (savedRide.booking.childSeats != null && !savedRide.booking.childSeats.isEmpty()) {
            childSeatsAddedImageView.setImageResource(R.drawable.child_seat_added);
        } else {
            childSeatsAddedImageView.setImageResource(R.drawable.child_seats_not_added);
        }

        // TextUtils.isEmpty treats null and empty instructions alike, so both give the not-added
        // note icon.
        if (!TextUtils.isEmpty(savedRide.booking.specialInstructions)) {
            noteAddedImageView.setImageResource(R.drawable.note_added);
        } else {
            noteAddedImageView.setImageResource(R.drawable.note_not_added);
        }

        // The passenger name is always cleared here, and nothing in this view fills it.
        passengerNameTextView.setText("");
        initLocations(savedRide.booking);
    }

    /**
     * Rebuilds the itinerary. For example, pickup P, stops S1 and S2 and destination D give [P,
     * S1, S2, D], while no stops and no destination give just [P]. The pickup is added
     * unconditionally.
     */
    private void initLocations(BookingResponse booking) {
        locations.clear();
        locations.add(booking.pickup);
        if (booking.stops != null) {
            for (Location location : booking.stops) {
                locations.add(location);
            }
        }
        if (booking.destination != null) {
            locations.add(booking.destination);
        }
        tripItineraryRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Aliases are read from the current ride at bind time, so they follow whichever ride
     * populateWithRide last stored; both are null when there is none.
     */
    private String getPickupAlias() {
        if (savedRide == null || savedRide.booking == null) {
            return null;
        }
        return savedRide.booking.pickupAlias;
    }

    private String getDropoffAlias() {
        if (savedRide == null || savedRide.booking == null) {
            return null;
        }
        return savedRide.booking.dropoffAlias;
    }

    private class Adapter extends RecyclerView.Adapter<LocationViewHolder> {

        @Override
        public LocationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new LocationViewHolder(new FavoriteRideLocationItemView(getContext()));
        }

        @Override
        public void onBindViewHolder(final LocationViewHolder holder, int position) {
            // Roles come from position and list size, not from the entry itself. Index 0 is
            // pickup, the last index is drop-off, and indexes 1 and 2 are stops only when
            // something follows them. For [P, S1, D], index 1 is the first stop and index 2 the
            // drop-off; a single-entry list binds index 0 as both pickup and drop-off.
            if (position == 0) {
                holder.getLocationItemView().setAsPickup(getPickupAlias(), locations.get(position));
            }
            // Whatever comes last becomes the drop-off, so without a destination the final stop is
            // shown as the drop-off.
            if (position == locations.size() - 1) {
                holder.getLocationItemView().setAsDropoff(getDropoffAlias(),
                        locations.get(position));
            }
            if (position == 1 && locations.size() > 2) {
                holder.getLocationItemView().setAsFirstStop(locations.get(position));
            }
            if (position == 2 && locations.size() > 3) {
                holder.getLocationItemView().setAsSecondStop(locations.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return locations.size();
        }
    }

    /**
     * Wraps a FavoriteRideLocationItemView as the item view, so the cast in getLocationItemView
     * holds for every holder this adapter creates.
     */
    private static class LocationViewHolder extends RecyclerView.ViewHolder {

        public LocationViewHolder(FavoriteRideLocationItemView locationItemView) {
            super(locationItemView);
        }

        public FavoriteRideLocationItemView getLocationItemView() {
            return (FavoriteRideLocationItemView) itemView;
        }
    }
}
