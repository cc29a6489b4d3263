/*
 * Collapsible bottom drawer that lists saved rides as a horizontal row of icons; tapping one
 * passes the ride to the Listener. The list lives in a field that the inner Adapter reads on every
 * bind, so setSavedRides swaps the field and asks the adapter to redraw. A toggle button opens or
 * closes the drawer. Each change rotates the arrow and notifies the Listener, and getVisibleHeight
 * reports the full or collapsed height to match.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrono.android_animations_actions.actions.Actions;
import com.dradavex.R;
import com.dradavex.model.Location;
import com.dradavex.model.SavedRide;
import com.dradavex.views.base.BottomDrawerView;
import com.dradavex.views.common.SavedRideIconView;

import java.util.ArrayList;

public class SavedRidesView extends BottomDrawerView {
    /**
     * Optional; every callback is skipped while it is unset.
     */
    public interface Listener {
        void savedRideSelected(SavedRide savedRide);

        void onOpening();

        void onClosing();
    }

    private Listener listener;
    private RecyclerView savedRidesRecyclerView;
    private View topHolder;
    private ImageView arrowImageView;

    /**
     * Starts empty so the adapter can report zero items before any rides are set.
     */
    private ArrayList<SavedRide> savedRides = new ArrayList<>();

    public SavedRidesView(Context context) {
        super(context);
    }

    public SavedRidesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SavedRidesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* public methods */

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the reference instead of copying, so later changes to the caller's list show up on
     * the next bind. Expects a non-null list, since getItemCount calls size on it, and needs
     * bindViews to have attached the adapter.
     */
    public void setSavedRides(ArrayList<SavedRide> savedRides) {
        this.savedRides = savedRides;
        savedRidesRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public ArrayList<SavedRide> getSavedRides() {
        return savedRides;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * When open it reports the whole drawer height; when closed, only the height of the top holder
     * that stays on screen.
     */
    @Override
    public int getVisibleHeight() {
        if (isOpen()) {
            return getHeight();
        } else {
            return getClosedScreenHeight();
        }
    }

    @Override
    public String getAnalyticsViewName() {
        return "Saved rides screen";
    }

    /* user events handling */

    private void savedRideSelected(SavedRide savedRide) {
        if (listener != null) {
            listener.savedRideSelected(savedRide);
        }
    }

    /* base methods */

    @Override
    protected int getLayoutId() {
        return R.layout.view_home_saved_rides;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        topHolder = view.findViewById(R.id.top_holder);
        arrowImageView = view.findViewById(R.id.arrow);

        savedRidesRecyclerView = view.findViewById(R.id.saved_rides_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        savedRidesRecyclerView.setLayoutManager(layoutManager);
        savedRidesRecyclerView.setAdapter(new Adapter());

        // Toggles based on the current open state, so repeated taps alternate between open and
        // close.
        view.findViewById(R.id.button_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen()) {
                    close();
                } else {
                    open();
                }
            }
        });
    }

    @Override
    protected void onPostLayoutInit() {
    }

    @Override
    protected int getClosedScreenHeight() {
        return topHolder.getHeight();
    }

    @Override
    public void open() {
        // The base open runs first, then the arrow turns to 180 with a duration argument of 0.3
        // and the listener hears onOpening. close mirrors this, turning back to 0.
        super.open();
        Actions.play(Actions.rotateTo(180f, 0.3f), arrowImageView);

        if (listener != null) {
            listener.onOpening();
        }
    }

    @Override
    public void close() {
        super.close();
        Actions.play(Actions.rotateTo(0f, 0.3f), arrowImageView);
        if (listener != null) {
            listener.onClosing();
        }
    }

    /* adapter */

    private class Adapter extends RecyclerView.Adapter<SavedRideIconViewHolder> {
        @Override
        public SavedRideIconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets a fresh icon view created in code, not inflated from a layout.
            SavedRideIconView iconView = new SavedRideIconView(getContext());
            SavedRideIconViewHolder holder = new SavedRideIconViewHolder(iconView);
            return holder;
        }

        @Override
        public void onBindViewHolder(SavedRideIconViewHolder holder, int position) {
            // Reads the current savedRides field, so the list most recently passed to
            // setSavedRides is what gets shown.
            holder.setSavedRide(savedRides.get(position));
        }

        @Override
        public int getItemCount() {
            return savedRides.size();
        }
    }

    /* saved ride icon view holder */

    private class SavedRideIconViewHolder extends RecyclerView.ViewHolder {
        SavedRideIconView savedRideIconView;
        /**
         * Set on each bind and read by the click listener, so a recycled holder reports the ride
         * it shows now; before the first bind it is null.
         */
        private SavedRide savedRide;

        /**
         * An empty or null alias falls back to the location's address, and if the location is also
         * null the text passed on is null. For example, a ride with pickup alias Home and no
         * drop-off alias shows Home and the destination address.
         */
        public void setSavedRide(SavedRide savedRide) {
            this.savedRide = savedRide;
            String pickUpText = savedRide.booking.pickupAlias;
            if (TextUtils.isEmpty(pickUpText)) {
                pickUpText = getAddress(savedRide.booking.pickup);
            }

            String dropOffText = savedRide.booking.dropoffAlias;
            if (TextUtils.isEmpty(dropOffText)) {
                dropOffText = getAddress(savedRide.booking.destination);
            }
            savedRideIconView.setPickupText(pickUpText);
            savedRideIconView.setDropoffText(dropOffText);
        }

        public SavedRideIconViewHolder(SavedRideIconView savedRideIconView) {
            super(savedRideIconView);
            this.savedRideIconView = savedRideIconView;
            savedRideIconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    savedRideSelected(savedRide);
                }
            });
        }

        private String getAddress(Location location) {
            if (location != null) {
                return location.address;
            } else {
                return null;
            }
        }


    }
}
