/*
 * Lets the user pick a billing address in a map-backed address input and saves it to DataService
 * when Done is tapped. Setup centres the camera on the pickup location, or on the map's last known
 * location, and then chains two loads: recent locations first, then tagged locations from that
 * request's success. Typed text goes through a one-second debounce before an autocomplete request.
 * Replies are shown only while a request is pending and the editor has focus. Most address-input
 * callbacks do nothing; those for open, close, clear and select re-apply the billing hint.
 */
package com.dradavex.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.networking.google.GetAutocompleteAddresses;
import com.dradavex.networking.location.GetRecentLocations;
import com.dradavex.networking.location.GetTaggedLocations;
import com.dradavex.services.DataService;
import com.dradavex.views.home.AddressInputEditorView;
import com.dradavex.views.home.AddressInputView;
import com.dradavex.views.home.AddressSelectionView;
import com.dradavex.views.home.MapControllerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class BillingAddressActivity extends BaseActivity {

    private ImageView backButton;
    private AddressInputView addressInputView;
    private MapControllerView mapControllerView;
    private Handler autocompleteHandler;
    /**
     * Set when an autocomplete request is scheduled and cleared whenever the queue is cleared;
     * decides whether replies are shown.
     */
    private boolean waitingForAutocompleteAddresses;
    private LinearLayout doneButtonHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_address);
        autocompleteHandler = new Handler(Looper.getMainLooper());

        mapControllerView = (MapControllerView) findViewById(R.id.map_controller_view);
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addressInputView = (AddressInputView) findViewById(R.id.address_input_view);
        doneButtonHolder = (LinearLayout) findViewById(R.id.done_button_holder);
        doneButtonHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty billing address does nothing and leaves the screen open.
                if (addressInputView.getBillingAddress().isEmpty()) {
                    return;
                }
                DataService.data().
                        setBillingAddress(addressInputView.getBillingAddress());
                finish();
            }
        });
        addressInputView.setBillingAddressHint();

        mapControllerView.initializeMap();

        LatLng mapStartPosition;
        // The camera start point prefers the pickup location; lastKnownLocation is read only when
        // no pickup is set.
        if (DataService.data().pickupLocation != null) {
            mapStartPosition = new LatLng(DataService.data().pickupLocation.latitude, DataService.data().pickupLocation.longitude);
        } else {
            mapStartPosition = new LatLng(mapControllerView.lastKnownLocation.latitude, mapControllerView.lastKnownLocation.longitude);
        }

        moveCameraToLocationAsync(mapStartPosition.latitude, mapStartPosition.longitude);

        addressInputView.openPickupAddressSelectionView();
        addressInputView.highlightPickup();

        // Recent locations load first; tagged locations are requested from its success handler.
        new GetRecentLocations(DataService.data().getPassengerProfileId()).execute();

        addressInputView.setAddressInputViewListener(new AddressInputView.Listener() {

            @Override
            public void onBTHRideSelected(int rideCode) {

            }

            @Override
            public void roundTripSelected() {

            }

            @Override
            public void onReturnTripBehaviour() {

            }

            @Override
            public void onClearTripData() {

            }

            @Override
            public void onClearLocation(AddressInputEditorView editorView, AddressInputView.EditorType editorType) {
                // Re-applies the billing hint after the address is cleared; the close, select and
                // open callbacks below do the same.
                addressInputView.setBillingAddressHint();
            }

            @Override
            public void onAddressSelectorClosed() {
                addressInputView.setBillingAddressHint();
            }

            @Override
            public void onGetLastKnownLocation() {

            }

            @Override
            public void onDropOffForLinkedPickup(Location pickup) {

            }

            @Override
            public void onAsDirectedSelected() {

            }

            @Override
            public void onAbortAutocompleteAddresses() {

            }

            @Override
            public void onTagAddress(Location originalLocation, String keyTag) {

            }

            @Override
            public void onLocationSelected(Location location, AddressInputEditorView editorView, AddressInputView.EditorType editorType) {
                addressInputView.setBillingAddressHint();
            }

            @Override
            public void onGetAutocompleteAddresses(final String text) {
                // Autocomplete is biased to the pickup location, or to the map's last known
                // location when no pickup is set.
                if (DataService.data().pickupLocation != null) {
                    getAutocompleteAddresses(text, DataService.data().pickupLocation.latitude, DataService.data().pickupLocation.longitude);
                } else {
                    getAutocompleteAddresses(text, mapControllerView.lastKnownLocation.latitude, mapControllerView.lastKnownLocation.longitude);
                }
            }

            @Override
            public void onAddressSelectorOpen(AddressSelectionView.Mode mode) {
                addressInputView.setBillingAddressHint();
            }

            @Override
            public void setEditorType(AddressInputView.EditorType editorType) {

            }

            @Override
            public void setStopLocation(String stopLocation) {

            }

            @Override
            public void onHighlighted(AddressInputEditorView editorView, AddressInputView.EditorType editorType) {

            }

            @Override
            public void onAddStopFromCurrent() {

            }

            @Override
            public void onAddressReadyFromCameraIdle() {

            }
        });
        addressInputView.hidePredefinedPlaces();
    }

    private void moveCameraToLocationAsync(final double latitude, final double longitude) {
        // Posted to the map view so the work runs later on the UI thread instead of inside
        // onCreate. It calls blockGoogleMapInput(true), hides the pickup, drop-off and stop pins,
        // and moves the camera to the given point.
        mapControllerView.post(new Runnable() {
            @Override
            public void run() {
                mapControllerView.blockGoogleMapInput(true);
                mapControllerView.hidePickupPin();
                mapControllerView.hideDropOffPin();
                mapControllerView.hideStopPin();
                mapControllerView.moveCameraToLocation(latitude, longitude);
            }
        });
    }

    @Subscribe
    public void on(NetworkEvents.GetRecentLocationsSuccess event) {
        addressInputView.setRecentLocations(event.content);
        // Tagged locations are requested only after recent ones arrive, so the two loads run one
        // after the other.
        new GetTaggedLocations(DataService.data().getPassengerProfileId()).execute();
    }

    @Subscribe
    public void on(NetworkEvents.GetTaggedLocationsSuccess event) {
        addressInputView.setTaggedLocations((ArrayList) event.content);
    }

    private void getAutocompleteAddresses(final String text, final double latitude, final double longitude) {
        // Any pending request from earlier keystrokes is dropped first and the flag reset, so
        // replies are not shown after the text falls under three characters.
        clearAutocompleteAddressesQueue();
        // Example: typing "mai" schedules a request one second later; typing "n" within that
        // second cancels it and schedules one for "main" instead. Text of one or two characters
        // schedules nothing.
        if (text.length() >= 3) {
            waitingForAutocompleteAddresses = true;
            // Debounce: only query after the user pauses typing
            autocompleteHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GetAutocompleteAddresses(text, latitude, longitude).execute();
                }
            }, 1000L);
        }
    }

    private void clearAutocompleteAddressesQueue() {
        // A null token removes every callback and message on this handler, which only the
        // autocomplete code uses.
        autocompleteHandler.removeCallbacksAndMessages(null);
        waitingForAutocompleteAddresses = false;
    }

    @Subscribe
    public void on(NetworkEvents.GetAutocompleteAddressesSuccess event) {
        // The flag stays true after the request is sent, so a reply is shown unless later typing
        // cleared it or the editor has lost focus.
        if (waitingForAutocompleteAddresses && addressInputView.hasEditorFocus()) {
            addressInputView.showAutocompleteAddresses((ArrayList) event.content);
        }
    }

    @Subscribe
    public void on(NetworkEvents.SearchAirportHomeSuccess event) {
        // Airport results pass through the same gate as address results.
        if (waitingForAutocompleteAddresses && addressInputView.hasEditorFocus()) {
            addressInputView.showAutocompleteAirports((ArrayList) event.content);
        }
    }
}
