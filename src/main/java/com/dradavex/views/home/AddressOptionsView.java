/*
 * Drives the home and work shortcut rows, a pin row and three filter tabs (recent, nearby,
 * transportation) over a LocationAdapter list, and reports each tap to a Listener. Callers push
 * data in through setTaggedLocations, setSuggestedLocations, setNearbyPlaces and
 * setNearbyAirports, which store it in fields and forward it to the adapter. The tab click
 * handlers later refill the adapter from those same fields. HOME and OFFICE tagged entries are
 * kept apart from the list, so the shortcut rows can either select them or ask the listener to
 * create the tag. bindViews must run before any setter that touches the adapter or the tag labels.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.adapters.LocationAdapter;
import com.dradavex.model.AddressHistory;
import com.dradavex.model.AddressTag;
import com.dradavex.model.Location;
import com.dradavex.model.Nearby;
import com.dradavex.model.SuggestedLocationsResponse;
import com.dradavex.model.TagState;
import com.dradavex.model.flight.Airport;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;

public class AddressOptionsView extends BaseCompoundView {
    private TextView homeTagTextView;
    private TextView workTagTextView;
    private TextView recent;
    private TextView nearby;
    private TextView transportation;
    private RecyclerView locationsRecyclerView;

    private LocationAdapter adapter;

    /**
     * Holds a LocationFilter ordinal. updateTabsSelection switches on the raw values 0, 1 and 2,
     * so the enum order RECENT, NEARBY, TRANSPORTATION must stay as it is.
     */
    private int selectedTabIndex;

    /**
     * Set only from TAGGED entries named HOME or OFFICE, with case ignored. Null means there is no
     * such tag, and then the shortcut row asks the listener to add one instead of selecting an
     * address.
     */
    private Location workAddressTag;
    private Location homeAddressTag;

    private Listener listener;

    /**
     * Created by whichever setter needs it first. The recent tab handler does nothing while it is
     * still null.
     */
    private SuggestedLocationsResponse suggestedLocations;

    private ArrayList<Nearby> nearbyPlaces;
    private ArrayList<Airport> nearbyAirports;

    private enum LocationFilter {
        RECENT, NEARBY, TRANSPORTATION
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public AddressOptionsView(Context context) {
        super(context);
    }

    public AddressOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressOptionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_home_address_options;
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);

        homeTagTextView = (TextView) findViewById(R.id.home_tag);
        workTagTextView = (TextView) findViewById(R.id.work_tag);

        recent = (TextView) findViewById(R.id.recent);
        nearby = (TextView) findViewById(R.id.nearby);
        transportation = (TextView) findViewById(R.id.transportation);

        locationsRecyclerView = (RecyclerView) findViewById(R.id.locations_recycler_view);
        locationsRecyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));

        // Adapter selections go to the outer listener unchanged. With no listener set, they are
        // dropped.
        adapter = new LocationAdapter();
        adapter.setCallback(new LocationAdapter.LocationAdapterCallback() {
            @Override
            public void addressSelected(Object address) {
                if (listener != null) {
                    listener.addressSelected(address);
                }
            }
        });

        locationsRecyclerView.setAdapter(adapter);

        setupListeners();
        // Paints the Recent tab as selected. It does not load any data into the adapter.
        resetTabSelection();
    }

    public void resetTabSelection() {
        selectedTabIndex = LocationFilter.RECENT.ordinal();
        updateTabsSelection();
    }

    /**
     * Rebuilds the HOME and OFFICE shortcuts from scratch, and if several HOME entries exist the
     * last one wins. Other TAGGED names are appended to suggestedLocations.taggedAddresses without
     * clearing it first, so repeated calls add them again. Non-TAGGED entries are skipped. Each
     * entry's type and name are read directly.
     */
    public void setTaggedLocations(ArrayList<Location> locations) {
        workAddressTag = null;
        homeAddressTag = null;

        for (Location location : locations) {
            if (location.locationType.equalsIgnoreCase("TAGGED")) {
                if (location.locationName.equalsIgnoreCase("HOME")) {
                    homeAddressTag = location;
                } else if (location.locationName.equalsIgnoreCase("OFFICE")) {
                    workAddressTag = location;
                }else {
                    if (suggestedLocations == null) {
                        suggestedLocations = new SuggestedLocationsResponse();
                    }
                    suggestedLocations.taggedAddresses.add(new AddressTag(location));
                }
            }
        }

        // A label shows the tag name when the tag exists, otherwise the add prompt string.
        if (workAddressTag != null) {
            workTagTextView.setText(TagState.OFFICE.value);
        } else {
            workTagTextView.setText(R.string.add_office);
        }

        if (homeAddressTag != null) {
            homeTagTextView.setText(TagState.HOME.value);
        } else {
            homeTagTextView.setText(R.string.add_home);
        }

    }

    /**
     * Rebuilds the tagged and recent history from one list. A response without its history list is
     * replaced as a whole; otherwise both history lists are cleared and refilled.
     */
    public void setSuggestedLocations(ArrayList<Location> locations) {
        if (suggestedLocations == null || suggestedLocations.addressHistoryList == null){
            suggestedLocations = new SuggestedLocationsResponse();
        }else {
            suggestedLocations.addressHistoryList.clear();
            suggestedLocations.tagedHistoryList.clear();
        }
        // Keep at most two tagged and two recent entries
        for ( int i = 0 ; i < locations.size() ; i++){
            // A TAGGED entry that finds the tagged list already full falls through to the recent
            // list. For types [TAGGED, TAGGED, TAGGED, OTHER], the tagged list gets the first two,
            // and the recent list gets the third TAGGED entry and the OTHER one.
            if (locations.get(i).locationType.equalsIgnoreCase("TAGGED") && suggestedLocations.tagedHistoryList.size() < 2) {
                suggestedLocations.tagedHistoryList.add(new AddressHistory(locations.get(i)));
            }else if (suggestedLocations.addressHistoryList.size() < 2){
                suggestedLocations.addressHistoryList.add(new AddressHistory(locations.get(i)));
            }
        }
        // Before bindViews there is no adapter or label to update, so the trimmed lists are only
        // kept in suggestedLocations.
        if ( adapter == null){
            return;
        }
        // Unlike setTaggedLocations, this pass checks HOME and OFFICE with two separate ifs and
        // does not collect other tagged names.
        workAddressTag = null;
        homeAddressTag = null;
        for (Location location : locations) {
            if (location.locationType.equalsIgnoreCase("TAGGED")) {
                if (location.locationName.equalsIgnoreCase("HOME")) {
                    homeAddressTag = location;
                }
                if (location.locationName.equalsIgnoreCase("OFFICE")) {
                    workAddressTag = location;
                }
            }
        }

        if (workAddressTag != null) {
            workTagTextView.setText(TagState.OFFICE.value);
        } else {
            workTagTextView.setText(R.string.add_office);
        }

        if (homeAddressTag != null) {
            homeTagTextView.setText(TagState.HOME.value);
        } else {
            homeTagTextView.setText(R.string.add_home);
        }

        adapter.setTaggedAddressesHistory(suggestedLocations.tagedHistoryList);
        adapter.setRecentAddressesHistory(suggestedLocations.addressHistoryList);

    }

    public void setNearbyPlaces(ArrayList<Nearby> places) {
        // Kept so the nearby tab can push the list again later. This call needs the adapter that
        // bindViews creates.
        this.nearbyPlaces = places;
        adapter.setNearbyPlaces(places);
    }

    public void setNearbyAirports(ArrayList<Airport> airports) {
        this.nearbyAirports = airports;
        adapter.setNearbyAirports(airports);
    }

    /**
     * Hides only the home and work rows; the pin row stays. hideView hides the whole predefined
     * positions holder instead.
     */
    public void hidePredefinedPlaces() {
        findViewById(R.id.home_holder).setVisibility(GONE);
        findViewById(R.id.work_holder).setVisibility(GONE);

    }

    public void showPredefinedPlaces() {
        findViewById(R.id.home_holder).setVisibility(VISIBLE);
        findViewById(R.id.work_holder).setVisibility(VISIBLE);
    }


    private void setupListeners() {
        // The pin row passes null instead of an address, so a receiver can tell it apart from a
        // real selection.
        findViewById(R.id.pin_holder).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addressSelected(null);
                }
            }
        });

        // With a listener set, an existing home tag is selected; otherwise the listener is asked
        // to create the HOME tag. Without a listener the tap does nothing.
        findViewById(R.id.home_holder).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (homeAddressTag != null) {
                        listener.addressSelected(homeAddressTag);
                    } else {
                        listener.addTagSelected(TagState.HOME);
                    }
                }
            }
        });

        findViewById(R.id.work_holder).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (workAddressTag != null) {
                        listener.addressSelected(workAddressTag);
                    } else {
                        listener.addTagSelected(TagState.OFFICE);
                    }
                }
            }
        });

        // Pushes the recent history together with suggestedLocations.nearbyAirports, then pushes
        // the separately stored nearbyAirports field. Both calls are skipped until some setter has
        // created suggestedLocations.
        recent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTabIndex = LocationFilter.RECENT.ordinal();
                updateTabsSelection();
                if (suggestedLocations != null) {
                    adapter.setHistoryWithAirports(suggestedLocations.addressHistoryList, suggestedLocations.nearbyAirports);
                    adapter.setNearbyAirports(nearbyAirports);
                }
            }
        });

        // Pushes the stored places even when they are null, unlike the transportation tab, which
        // skips a null airport list.
        nearby.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTabIndex = LocationFilter.NEARBY.ordinal();
                updateTabsSelection();
                adapter.setNearbyPlaces(nearbyPlaces);
            }
        });

        transportation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTabIndex = LocationFilter.TRANSPORTATION.ordinal();
                updateTabsSelection();
                if (nearbyAirports != null) {
                    adapter.setNearbyAirports(nearbyAirports);
                }
            }
        });

    }

    private void updateTabsSelection() {
        // An index outside 0 to 2 leaves all three tabs with their current colors.
        switch (selectedTabIndex) {
            case 0:
                setSelection(recent,true);
                setSelection(nearby,false);
                setSelection(transportation,false);
                break;
            case 1:
                setSelection(recent,false);
                setSelection(nearby,true);
                setSelection(transportation,false);
                break;
            case 2:
                setSelection(recent,false);
                setSelection(nearby,false);
                setSelection(transportation,true);
                break;
        }
    }

    /**
     * A selected tab is drawn white on black, and the others black on white.
     */
    private void setSelection(TextView target, boolean selection) {
        if (selection){
            target.setBackgroundColor(Color.BLACK);
            target.setTextColor(Color.WHITE);
        }else {
            target.setBackgroundColor(Color.WHITE);
            target.setTextColor(Color.BLACK);

        }
    }


    /**
     * Callbacks for the two tap outcomes. One is an existing address, or null for the pin row. The
     * other is a request to create a missing HOME or OFFICE tag.
     */
    public interface Listener {
        void addTagSelected(TagState tagState);
        void addressSelected(Object addressObject);
    }

    public void hideView() {
        findViewById(R.id.predefined_positions_holder).setVisibility(GONE);
    }
}
