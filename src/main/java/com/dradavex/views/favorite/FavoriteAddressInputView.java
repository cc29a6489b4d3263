/*
 * Lets the user choose one address for a favorite in three ways: panning the map, which
 * reverse-geocodes the point where the camera stops; typing, which hands each query to the
 * listener and shows the predictions or suggestions it sends back in a list built on first use;
 * and picking from a selection panel of recent or nearby places. A ready Location goes through
 * setSelectedPickupLocation, which stores currentLocation, hides the open options and reports
 * onPickupSelected. A prediction or nearby place instead shows its text and starts a
 * GetPlaceDetails lookup. A listener must be set before camera or editor events arrive, since
 * several calls to it are not null-checked.
 */
package com.dradavex.views.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.adapters.LocationAdapter;
import com.dradavex.model.AddressTag;
import com.dradavex.model.Location;
import com.dradavex.model.Nearby;
import com.dradavex.model.Prediction;
import com.dradavex.model.SuggestedLocationsResponse;
import com.dradavex.model.TagState;
import com.dradavex.networking.google.GetPlaceDetails;
import com.dradavex.util.DradaVexGeoCoder;
import com.dradavex.util.LocationUtils;
import com.dradavex.views.base.BaseCompoundView;
import com.dradavex.views.home.AddressInputEditorView;
import com.dradavex.views.home.AddressSelectionView;

import java.util.ArrayList;

public class FavoriteAddressInputView extends BaseCompoundView {


    /**
     * The place currently chosen or geocoded. It is null while the map moves, after the field is
     * cleared or focused for editing, and when a lookup fails.
     */
    private Location currentLocation;
    /**
     * The point of the latest camera idle, kept so that geocoder answers for earlier idle points
     * can be recognized and ignored.
     */
    private LatLng cameraIdleLocation;
    private Listener listener;

    private AddressInputEditorView pickupAddressInputEditorView;
    private AddressSelectionView addressSelectionView;
    private RecyclerView autocompleteRecyclerView;

    public FavoriteAddressInputView(Context context) {
        super(context);
    }

    public FavoriteAddressInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteAddressInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        pickupAddressInputEditorView = findViewById(R.id.pickup_address_input_editor);
        addressSelectionView = findViewById(R.id.address_selection_view);
        autocompleteRecyclerView = findViewById(R.id.autocomplete_addresses_recycler_view);
        autocompleteRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        setupListeners();
    }

    public void setInputListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Blanks the choice while the map moves, so the field never shows the address of a place the
     * camera has left.
     */
    public void onCameraMoveStarted() {
        currentLocation = null;
        pickupAddressInputEditorView.setLocationText("");
    }

    public void onCameraIdle(LatLng location) {
        // Recorded before the lookup starts. The callbacks compare by reference, so a later idle
        // that passes a different LatLng object makes this lookup stale even at the same
        // coordinates.
        cameraIdleLocation = location;
        // Asks the host for the last known location on every idle, before the geocoder answers.
        listener.onGetLastKnownLocation();
        DradaVexGeoCoder dradaVexGeoCoder = new DradaVexGeoCoder(location.latitude, location.longitude);
        dradaVexGeoCoder.getFromLocation(new DradaVexGeoCoder.LocationReadyListener() {

            @Override
            public void onAddressReady(Location locationInfo) {
                // The address of a place the map has moved on from since (an earlier lookup
                // answered late) is dropped.
                if (location != cameraIdleLocation) {
                    return;
                }
                currentLocation = locationInfo;
                cameraIdleOnLocation(currentLocation);
                if (listener != null) {
                    listener.onAddressReadyFromCameraIdle();
                }
            }

            @Override
            public void onAddressError() {
                if (location != cameraIdleLocation) {
                    return;
                }
                // A failed lookup leaves no choice and an empty field, rather than the previous
                // address.
                currentLocation = null;
                cameraIdleOnLocation(currentLocation);
            }
        });
    }


    /**
     * Takes a ready Location, such as a recent or tagged place from the list. It shows the plain
     * address, then stores the place, hides the options and notifies the listener.
     */
    public void selectPlaceDetails(Location placeDetails) {
        pickupAddressInputEditorView.setLocationText(placeDetails.address);
        setSelectedPickupLocation(placeDetails);
    }

    /**
     * Only this path makes the list visible. showSuggestedLocationsWithQuery fills the same
     * adapter without touching visibility.
     */
    public void showAutocompleteAddresses(ArrayList<Prediction> predictions) {
        autocompleteRecyclerView.setVisibility(VISIBLE);
        LocationAdapter adapter = getLocationAdapter();
        adapter.setPredictions(predictions);
    }

    public void showSuggestedLocationsWithQuery(SuggestedLocationsResponse suggestedLocationsResponse) {
        LocationAdapter adapter = getLocationAdapter();
        adapter.showSuggestedLocationsWithQuery(suggestedLocationsResponse);
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setNearbyPlaces(ArrayList<Nearby> nearbyPlaces) {
        addressSelectionView.setNearbyPlaces(nearbyPlaces);
    }

    public void setLastKnownLocation(Location lastKnownLocation) {
        addressSelectionView.setLastKnownLocation(lastKnownLocation);
    }

    /**
     * A null location still clears the choice and hides the options, but only non-null locations
     * are reported to the listener.
     */
    public void setSelectedPickupLocation(Location location) {
        currentLocation = location;
        hideLocationOptions();
        if (currentLocation != null) {
            listener.onPickupSelected(currentLocation);
        }
    }

    public void focusPickup() {
        pickupAddressInputEditorView.setInputEditorFocus();
    }

    /**
     * Shows the address in the field and gives it to the panel as the last known location.
     * currentLocation is left untouched, so getCurrentLocation keeps returning the earlier value
     * until a selection is made.
     */
    public void setCurrentLocation(Location currentLocation) {
        pickupAddressInputEditorView.setLocationText(currentLocation.address);
        setLastKnownLocation(currentLocation);
    }

    /**
     * Closes one layer per call: first the autocomplete list, then the panel if it is open in
     * Place mode. With both showing, the first call hides the list and a second call closes the
     * panel. INVISIBLE keeps the list's space in the layout, unlike the GONE used after a
     * prediction is chosen.
     */
    public void hideLocationOptions() {
        if (autocompleteRecyclerView.getVisibility() == View.VISIBLE) {
            autocompleteRecyclerView.setVisibility(View.INVISIBLE);
        }
        else if (addressSelectionView.getMode() == AddressSelectionView.Mode.Place) {
            addressSelectionView.close();
        }
    }

    public boolean isOptionsViewVisible() {
        return addressSelectionView.getVisibility() == View.VISIBLE;
    }

    public boolean hasEditorFocus() {
        return pickupAddressInputEditorView.hasEditorFocus();
    }

    public void clearPickupFocus() {
        pickupAddressInputEditorView.clearInputEditorFocus();
    }

    /**
     * Airports get their IATA code and a space in front of the address; other places show the
     * address alone.
     */
    private String getLocationDisplayName(Location localLocation) {
        if (LocationUtils.isAirport(localLocation)) {
            return localLocation.iata + " " + localLocation.address;
        } else {
            return localLocation.address;
        }
    }

    /**
     * Creates the adapter and registers its selection callback on first use. Later calls reuse the
     * adapter already attached, so the callback is set only once.
     */
    private LocationAdapter getLocationAdapter() {
        if (autocompleteRecyclerView.getAdapter() == null) {
            LocationAdapter adapter = new LocationAdapter();
            autocompleteRecyclerView.setAdapter(adapter);
            adapter.setCallback(new LocationAdapter.LocationAdapterCallback() {
                @Override
                public void addressSelected(Object addressItem) {
                    // Recent places (a Location) and tagged ones (an AddressTag) listed with the
                    // query are chosen as they are; only a Prediction needs its details fetched.
                    if (!(addressItem instanceof Prediction)) {
                        selectPlaceDetails(addressItem instanceof AddressTag ? ((AddressTag) addressItem).location : (Location) addressItem);
                        return;
                    }
                    // For a prediction, the field shows its main text at once, the list is
                    // removed, the keyboard closes and the host is told to stop autocomplete work.
                    // The full place is then fetched by name and place id.
                    Prediction prediction = (Prediction) addressItem;
                    pickupAddressInputEditorView.setLocationText(prediction.mainText);
                    autocompleteRecyclerView.setVisibility(GONE);
                    App.closeKeyboard(pickupAddressInputEditorView);
                    if(listener != null)
                        listener.onAbortAutocompleteAddresses();

                    new GetPlaceDetails(prediction.mainText, prediction.placeId).execute();
                }
            });
            return adapter;
        } else {
            LocationAdapter adapter = (LocationAdapter) this.autocompleteRecyclerView.getAdapter();
            return adapter;
        }
    }

    /**
     * Called from bindViews once the child views are found; wires the editor and the panel to this
     * view.
     */
    private void setupListeners() {
        pickupAddressInputEditorView.setAddressInputEditorListener(new AddressInputEditorView.Listener() {
            @Override
            public void onHighlighted() {
                listener.onPickupHighlighted();
            }

            @Override
            public void onFocused() {
                // The first focus opens the panel in Place mode, keeps focus in the editor and
                // asks for the last known location. Once the panel is open, focus only moves to
                // the location text field.
                if (addressSelectionView.getMode() != AddressSelectionView.Mode.Place) {
                    addressSelectionView.open(AddressSelectionView.Mode.Place);
                    pickupAddressInputEditorView.setInputEditorFocus();
                    listener.onGetLastKnownLocation();
                } else {
                    pickupAddressInputEditorView.requestFocusForLocationEditText();
                }
            }

            @Override
            public void onTextChanged(String addressText) {
                listener.onGetAutocompleteAddresses(addressText);
            }

            @Override
            public void onClearLocation() {
                // Clearing drops the choice, tells the host, and reopens the panel so the user can
                // pick again.
                currentLocation = null;
                pickupAddressInputEditorView.setLocationText("");
                listener.onClearPickupLocation();
                if (addressSelectionView.getMode() != AddressSelectionView.Mode.Place) {
                    addressSelectionView.open(AddressSelectionView.Mode.Place);
                }
            }

            @Override
            public void onEditorFocused() {
                // Entering the editor discards the shown address, so typing starts from an empty
                // field.
                currentLocation = null;
                pickupAddressInputEditorView.setLocationText("");
            }
        });

        addressSelectionView.setAddressSelectionListener(new AddressSelectionView.Listener() {
            @Override
            public void onHourlyRideSelected(int duration) {

            }

            @Override
            public void onRoundTripSelected() {

            }

            @Override
            public void onAsDirectedSelected() {

            }

            @Override
            public void addTagSelected(TagState tagState) {

            }

            @Override
            public void onDropOffSelected(Object mLocation) {

            }

            @Override
            public void onStopSelected(Object locationTag) {

            }

            @Override
            public void onPickupSelected(Object mLocation) {
                // A null selection closes the panel; none of the branches below match null, so
                // nothing else happens.
                if (mLocation == null) {
                    addressSelectionView.close();
                }

                if (mLocation instanceof Location) {
                    Location localLocation = (Location) mLocation;
                    pickupAddressInputEditorView.setLocationText(getLocationDisplayName(localLocation));
                    setSelectedPickupLocation(localLocation);
                }

                // A nearby place shows its vicinity text right away but, unlike a Location, is not
                // stored or reported here. Its details are fetched by name and place id.
                if (mLocation instanceof Nearby) {
                    Nearby nearbyLocation = (Nearby) mLocation;
                    pickupAddressInputEditorView.setLocationText(nearbyLocation.vicinity);

                    new GetPlaceDetails(nearbyLocation.name, nearbyLocation.placeId).execute();
                }

            }

            @Override
            public void onOpen(AddressSelectionView.Mode mode) {
                // The outer listener may not be set yet, so open and close events are forwarded
                // only when it is.
                if(listener != null)
                    listener.onAddressSelectorOpen();
            }

            @Override
            public void onClose(AddressSelectionView.Mode mode) {
                if(listener != null)
                    listener.onAddressSelectorClosed();
            }
        });
        addressSelectionView.close();
    }

    /**
     * Writes the geocoded address into the field, or an empty string when the lookup failed.
     */
    private void cameraIdleOnLocation(Location locationInfo) {
        String address = "";
        if (locationInfo != null) {
            address = locationInfo.address;
        }

        pickupAddressInputEditorView.setLocationText(address);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_favorite_address_input;
    }

    /**
     * Callbacks to the host screen. They request the last known location and autocomplete results,
     * report a highlighted, chosen or cleared pickup, and signal that the panel opened or closed.
     */
    public interface Listener {
        void onPickupHighlighted();

        void onGetLastKnownLocation();

        void onGetAutocompleteAddresses(String query);

        void onAbortAutocompleteAddresses();

        void onClearPickupLocation();

        void onPickupSelected(Location location);

        void onAddressReadyFromCameraIdle();

        void onAddressSelectorOpen();

        void onAddressSelectorClosed();
    }
}
