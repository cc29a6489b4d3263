/*
 * Lets the user save a finished booking: the pickup, each stop and the destination from the
 * booking passed in the intent are listed as editable, checkable rows, followed by one row that
 * toggles saving the whole ride and previews its pickup and drop-off names. Typing into a row
 * stores the name in that row's LocationInfo, and the first and last rows also refresh the preview
 * through two shared text watchers. Pressing save fetches the booking job first. Its success
 * handler sends one ride save and one address tag per checked, named place, and counts them in
 * loadingCount. Each success event lowers the count, and the screen finishes with RESULT_OK when
 * it reaches zero.
 */
package com.dradavex.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.Location;
import com.dradavex.networking.booking.GetBookingJob;
import com.dradavex.networking.favorites.TagAddress;
import com.dradavex.networking.savedrides.SaveRide;
import com.dradavex.services.DataService;
import com.dradavex.views.common.SavedRideIconView;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class SaveRideActivity extends BaseActivity {
    /**
     * The value must be a serializable BookingResponse and is read once in onCreate; without it
     * the list holds no locations.
     */
    public static final String BOOKING_RESPONSE_EXTRA = "booking response extra";

    /**
     * Row state for one place of the booking: name holds the label the user typed, and selected
     * says whether it is tagged on save. The same objects are read by the list rows, the preview
     * and the save handler.
     */
    private static class LocationInfo {
        Location location;
        String name;
        boolean selected;

        LocationInfo(Location location, String name, boolean selected) {
            this.location = location;
            this.name = name;
            this.selected = selected;
        }
    }


    /**
     * Ordered as pickup, then stops, then destination, so index 0 and the last index are the
     * pickup and drop-off used for the preview and the aliases.
     */
    private ArrayList<LocationInfo> locationInfos = new ArrayList<>();

    /**
     * Zero when the booking carried no job id.
     */
    private int jobId;
    private RecyclerView ridesRecyclerView;
    private Location dropoffLocation;
    private Location pickupLocation;
    /**
     * Set when the whole-ride row is created and null until then, which is why the text watchers
     * check it.
     */
    private SavedRideIconView savedRideIconView;
    /**
     * Starts true to match the checkmark shown on first bind; only the whole-ride row's checkbox
     * changes it.
     */
    private boolean shouldSaveWholeRide = true;
    private View saveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_ride);
        // Stays canceled unless the save requests complete; RESULT_OK is set only just before
        // finishing, in hideProgressIfAllRequestsAreFinished.
        setResult(RESULT_CANCELED);

        // Initialize views
        ridesRecyclerView = (RecyclerView) findViewById(R.id.rides_recycler_view);
        saveView = findViewById(R.id.save_button);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeat taps so the save flow is not started twice; clickability comes
                // back when the request count reaches zero.
                v.setClickable(false);
                save();
            }
        });

        // Get booking details from intent
        BookingResponse bookingResponse = (BookingResponse) getIntent().getSerializableExtra(BOOKING_RESPONSE_EXTRA);
        if (bookingResponse != null) {
            // Pickup and destination start with an empty name, so unless the user types one they
            // are not tagged and their aliases fall back to the address. Stops start named with
            // their street name and are tagged as they stand.
            locationInfos.add(new LocationInfo(bookingResponse.pickup, "", true));
            pickupLocation = bookingResponse.pickup;
            if (bookingResponse.stops != null) {
                for (Location location : bookingResponse.stops) {
                    locationInfos.add(new LocationInfo(location, location.streetName, true));
                }
            }
            locationInfos.add(new LocationInfo(bookingResponse.destination, "", true));
            dropoffLocation = bookingResponse.destination;
            jobId = bookingResponse.jobId != null ? bookingResponse.jobId : 0;
        }

        // Initialize the RecyclerView
        ridesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ridesRecyclerView.setAdapter(new Adapter());

    }

    private void cancel() {
        // Cancels the activity
        finish();
    }

    /**
     * Only fetches the booking job; the save requests themselves are sent from the
     * GetBookingJobSuccess handler when it arrives.
     */
    private void save() {
        showProgress();
        new GetBookingJob(jobId).execute();
    }

    /**
     * Attached only to the row at position 0. An empty field makes the preview fall back to the
     * pickup address, or to an empty string if there is no pickup.
     */
    private TextWatcher pickupTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (savedRideIconView != null) {
                if (s.length() > 0) {
                    savedRideIconView.setPickupText(s.toString());
                } else {
                    if (pickupLocation != null) {
                        savedRideIconView.setPickupText(pickupLocation.address);
                    } else {
                        savedRideIconView.setPickupText("");
                    }
                }
            }
        }
    };

    /**
     * Attached only to the last location row; it mirrors pickupTextWatcher for the drop-off side
     * of the preview.
     */
    private TextWatcher dropoffTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (savedRideIconView != null) {

                if (s.length() > 0) {
                    savedRideIconView.setDropoffText(s.toString());
                } else {
                    if (dropoffLocation != null) {
                        savedRideIconView.setDropoffText(dropoffLocation.address);
                    } else {
                        savedRideIconView.setDropoffText("");
                    }
                }
            }
        }
    };

    @Override
    protected String getAnalyticsScreenName() {
        return "Save Ride screen";
    }

    @Subscribe
    public void on(NetworkEvents.GetBookingJobSuccess event) {
        // The countdown restarts here and counts one for each save request sent below.
        loadingCount = 0;
        // Index 0 and the last index are the pickup and destination rows, as built in onCreate.
        LocationInfo pickupInfo = locationInfos.get(0);
        LocationInfo dropoffInfo = locationInfos.get(locationInfos.size() - 1);

        String defaultPickupAlias = pickupInfo.location != null ? pickupInfo.location.address : "";
        // Example: a pickup row with an empty name gets its address as alias; once the user types
        // a name, the name wins. The aliases are written onto the event's content as well as sent
        // below.
        event.content.pickupAlias = !TextUtils.isEmpty(pickupInfo.name) ? pickupInfo.name : defaultPickupAlias;

        String defaultDropoffAlias = dropoffInfo.location != null ? dropoffInfo.location.address : "";
        event.content.dropoffAlias = !TextUtils.isEmpty(dropoffInfo.name) ? dropoffInfo.name : defaultDropoffAlias;

        // The whole ride is saved by its job id with these aliases, and each checked place that
        // has a name is tagged. The screen closes when the last answer arrives.
        if (shouldSaveWholeRide) {
            // Example: whole ride checked and two selected rows with names gives loadingCount 3;
            // three success events take it to 2, 1 and 0, and the last one finishes the screen.
            loadingCount++;
            JsonObject ride = new JsonObject();
            ride.addProperty("job_id", jobId);
            ride.addProperty("pickupAlias", event.content.pickupAlias);
            ride.addProperty("dropoffAlias", event.content.dropoffAlias);
            new SaveRide(jobId, ride.toString(), DataService.data().getCustomerId()).execute();
        }
        for (LocationInfo info : locationInfos) {
            // Unselected rows, rows without a location and rows with an empty name are skipped, so
            // an unnamed pickup or drop-off is saved only as part of the whole ride.
            if (info.selected && info.location != null && !TextUtils.isEmpty(info.name)) {
                loadingCount++;
                new TagAddress(info.location, info.name, DataService.data().getProfileId()).execute();
            }
        }
        // Nothing was sent. hideProgress is routed through the counter, which drops from 0 to -1
        // and so still finishes the screen with RESULT_OK.
        if (loadingCount == 0) {
            hideProgress();
        }
    }

    @Subscribe
    public void on(NetworkEvents.SaveRideSuccess event) {
        hideProgressIfAllRequestsAreFinished();
    }

    @Subscribe
    public void on(NetworkEvents.TagAddressSuccess event) {
        hideProgressIfAllRequestsAreFinished();
    }

    /**
     * Overridden so that a hideProgress call counts as one finished request instead of hiding the
     * spinner at once; the base implementation runs only when the count falls to zero or below.
     */
    @Override
    public void hideProgress() {
        hideProgressIfAllRequestsAreFinished();
    }

    /**
     * Number of save and tag requests still awaited; reset by the booking-job success handler
     * before any are sent.
     */
    private int loadingCount;

    private void hideProgressIfAllRequestsAreFinished() {
        // Pre-decrement, so each call uses up one request. The test is <= 0 rather than == 0, so
        // the no-request case, where the count goes from 0 to -1, finishes as well.
        if (--loadingCount <= 0) {
            saveView.setClickable(true);
            super.hideProgress();
            setResult(RESULT_OK);
            finish();
        }
    }

    private void setShouldSaveWholeRide(boolean shouldSave) {
        shouldSaveWholeRide = shouldSave;
    }

    private class Adapter extends RecyclerView.Adapter<BaseSavedRideViewHolder> {

        /**
         * The two view types; getItemViewType gives the whole-ride type only to the position one
         * past the last location.
         */
        private final int SAVE_LOCATION_VIEW_TYPE = 0;
        private final int SAVE_WHOLE_RIDE_VIEW_TYPE = 1;

        @Override
        public BaseSavedRideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case SAVE_LOCATION_VIEW_TYPE: {
                    LayoutInflater inflater = getLayoutInflater();
                    View v = inflater.inflate(R.layout.view_save_ride_location_item, parent, false);
                    return new SaveLocationViewHolder(v);
                }
                case SAVE_WHOLE_RIDE_VIEW_TYPE: {
                    LayoutInflater inflater = getLayoutInflater();
                    View v = inflater.inflate(R.layout.view_save_whole_ride_item, parent, false);

                    SaveWholeRideViewHolder holder = new SaveWholeRideViewHolder(v);

                    // Keeps the preview so the text watchers can update it. It starts with any
                    // names already typed, else the addresses.
                    savedRideIconView = holder.iconView;
                    // Takes the first row's name if the list is not empty and the name is set,
                    // else the pickup address, else an empty string; the next line does the same
                    // with the last row and the drop-off.
                    savedRideIconView.setPickupText(!locationInfos.isEmpty() && !TextUtils.isEmpty(locationInfos.get(0).name) ? locationInfos.get(0).name : pickupLocation != null ? pickupLocation.address : "");
                    savedRideIconView.setDropoffText(!locationInfos.isEmpty() && !TextUtils.isEmpty(locationInfos.get(locationInfos.size() - 1).name) ? locationInfos.get(locationInfos.size() - 1).name : dropoffLocation != null ? dropoffLocation.address : "");
                    return holder;
                }
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(BaseSavedRideViewHolder holder, final int position) {
            if (holder instanceof SaveLocationViewHolder) {

                SaveLocationViewHolder locationHolder = (SaveLocationViewHolder) holder;
                // Holders are recycled, so a holder last bound to the first or last row may still
                // carry a shared watcher. Removing both first keeps a middle row from driving the
                // preview.
                locationHolder.locationNameEditText.removeTextChangedListener(pickupTextWatcher);
                locationHolder.locationNameEditText.removeTextChangedListener(dropoffTextWatcher);

                // Bound between removing and attaching the watchers. setText inside
                // setLocationInfo runs before the pickup or drop-off watcher is attached.
                locationHolder.setLocationInfo(locationInfos.get(position));

                // Rows between the first and the last get no shared watcher; with only pickup and
                // destination, position 1 is the drop-off row.
                if (position == 0) {
                    locationHolder.locationNameEditText.addTextChangedListener(pickupTextWatcher);
                } else if (position == locationInfos.size() - 1) {
                    locationHolder.locationNameEditText.addTextChangedListener(dropoffTextWatcher);
                }
            }

            // The whole-ride row takes its checkmark from shouldSaveWholeRide, so a rebind keeps
            // the user's choice.
            if (holder instanceof SaveWholeRideViewHolder) {
                ((SaveWholeRideViewHolder) holder).checkmarkView.setVisibility(shouldSaveWholeRide ? View.VISIBLE : View.INVISIBLE);

            }
        }

        @Override
        public int getItemCount() {
            return locationInfos.size() + 1; // extra item for the "save whole ride" row
        }

        @Override
        public int getItemViewType(int position) {
            // The position equal to the list size is the extra last row; every lower position maps
            // to the LocationInfo at the same index.
            if (position == locationInfos.size()) {
                return SAVE_WHOLE_RIDE_VIEW_TYPE;
            }
            return SAVE_LOCATION_VIEW_TYPE;
        }
    }

    private class BaseSavedRideViewHolder extends RecyclerView.ViewHolder {
        public BaseSavedRideViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class SaveLocationViewHolder extends BaseSavedRideViewHolder {

        public TextView addressTextView;
        public EditText locationNameEditText;
        public View checkmarkView;
        private LocationInfo locationInfo;

        public SaveLocationViewHolder(View itemView) {
            super(itemView);
            addressTextView = (TextView) itemView.findViewById(R.id.address);
            locationNameEditText = (EditText) itemView.findViewById(R.id.location_name);
            checkmarkView = itemView.findViewById(R.id.check_mark_icon);
            itemView.findViewById(R.id.checkbox).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the bound LocationInfo directly, so the choice survives recycling
                    // and is what the save handler reads.
                    locationInfo.selected = !locationInfo.selected;
                    checkmarkView.setVisibility(locationInfo.selected ? View.VISIBLE : View.INVISIBLE);
                }
            });

            // Added once per holder and never removed; it writes into whichever LocationInfo is
            // bound when the text changes.
            locationNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    locationInfo.name = editable.toString();
                }
            });

        }

        public void setLocationInfo(LocationInfo locationInfo) {
            // Assigned before the setText below because setText triggers the constructor's
            // watcher; in the other order the new row's name would be written into the previously
            // bound LocationInfo.
            this.locationInfo = locationInfo;

            if (locationInfo.location != null && locationInfo.location.address != null) {
                addressTextView.setText(locationInfo.location.address);
            }

            locationNameEditText.setText(locationInfo.name);

            checkmarkView.setVisibility(locationInfo.selected ? View.VISIBLE : View.INVISIBLE);

        }
    }

    private class SaveWholeRideViewHolder extends BaseSavedRideViewHolder {
        public View checkmarkView;
        SavedRideIconView iconView;

        public SaveWholeRideViewHolder(View itemView) {
            super(itemView);
            iconView = (SavedRideIconView) itemView.findViewById(R.id.preview);
            checkmarkView = itemView.findViewById(R.id.check_mark_icon);

            itemView.findViewById(R.id.checkbox).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkmark's visibility is the state being toggled here, and the
                    // activity's flag is then set to match it.
                    boolean checked = (checkmarkView.getVisibility() == View.VISIBLE);
                    checked = !checked;
                    checkmarkView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                    SaveRideActivity.this.setShouldSaveWholeRide(checked);
                }
            });
        }
    }

}
