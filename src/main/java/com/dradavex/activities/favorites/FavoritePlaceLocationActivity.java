/*
 * Map screen for picking a favorite place's location: the camera position and an address input
 * view offer candidates, and confirming or selecting an address passes the tag, location and a
 * customer id to EditFavoritePlaceActivity. Each camera idle refreshes suggested and nearby
 * places, while typed queries of three or more characters are debounced by one second on a
 * main-thread Handler. Picking a place runs as a chain of events: place details, then a server
 * lookup by name near that place, with reverse geocoding as the fallback when the lookup fails.
 * The result stays RESULT_CANCELED unless the edit screen returns RESULT_OK.
 */
package com.dradavex.activities.favorites;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.networking.google.GetAutocompleteAddresses;
import com.dradavex.networking.google.GetNearbyPlaces;
import com.dradavex.networking.google.GetPlaceDetails;
import com.dradavex.networking.location.GetLocationsFromNearbyName;
import com.dradavex.networking.location.GetSuggestedLocations;
import com.dradavex.networking.location.GetSuggestedLocationsWithQuery;
import com.dradavex.services.DataService;
import com.dradavex.util.DradaVexGeoCoder;
import com.dradavex.util.LocationUtils;
import com.dradavex.views.favorite.FavoriteAddressInputView;
import com.dradavex.views.home.MapControllerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class FavoritePlaceLocationActivity extends BaseActivity {

    public static final String TAG_KEY = "tag key";
    public static final String LOCATION_KEY = "location key";
    public static final String CUSTOMER_ID = "customer id";
    /**
     * Request code matched in onActivityResult to recognise the edit screen's result.
     */
    private static final int EDIT_PLACE_REQUEST = 0x01;

    private MapControllerView mapControllerView;
    private FavoriteAddressInputView addressInputView;
    private View confirmationButtonView;
    private String tag;
    private Location location;
    private Handler autocompleteHandler;
    /**
     * True from scheduling an autocomplete query until the queue is cleared; results arriving
     * while false are dropped, so a late response after an abort or a selection is not shown.
     */
    private boolean waitingForAutocompleteAddresses;
    /**
     * Set when a chosen address moves the camera so the next camera idle does not overwrite that
     * address with one derived from the camera position; cleared by that idle.
     */
    private boolean skipFirstDropoffCameraIdleAddressUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_place_location);
        // Main-looper handler that holds the pending debounced autocomplete request so it can be
        // cancelled.
        autocompleteHandler = new Handler(Looper.getMainLooper());

        Intent intent = getIntent();
        if (intent != null) {
            this.tag = intent.getStringExtra(TAG_KEY);
            this.location = (Location) intent.getSerializableExtra(LOCATION_KEY);
        }

        mapControllerView = (MapControllerView) findViewById(R.id.map_controller_view);
        addressInputView = (FavoriteAddressInputView) findViewById(R.id.favorite_address_input_view);
        confirmationButtonView = findViewById(R.id.confirm_button_holder);
        findViewById(R.id.confirm_place_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Use the location currently shown in the input view
                FavoritePlaceLocationActivity.this.location = addressInputView.getCurrentLocation();
                next(tag, location);
            }
        });

        setupMapControllerView();
        setupAddressInputViewListener();

        mapControllerView.initializeMap();

        // Leaving by back reports cancellation unless the edit screen later succeeds.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Favorite Place screen";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK keeps this screen open so another place can be chosen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EDIT_PLACE_REQUEST:

                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the options list and returns focus to the pickup field; only with the
        // list hidden does it leave the screen.
        if (addressInputView.isOptionsViewVisible()) {
            addressInputView.hideLocationOptions();
            addressInputView.clearPickupFocus();
            addressInputView.focusPickup();
        } else {
            super.onBackPressed();
        }
    }

    private void setupAddressInputViewListener() {
        addressInputView.setInputListener(new FavoriteAddressInputView.Listener() {
            @Override
            public void onPickupHighlighted() {
                // Highlighting the field drops the chosen location and shows the pin at the
                // camera, so the map drives the address again.
                location = null;

                LatLng position = mapControllerView.getPickupPosition();
                if (position != null) {
                    mapControllerView.moveCameraToLocation(position.latitude, position.longitude);
                }
                mapControllerView.clearPickupMarker();
                mapControllerView.showPickupPin();
            }

            @Override
            public void onClearPickupLocation() {
                mapControllerView.clearPickupMarker();
                location = null;

                mapControllerView.showPickupPin();
            }

            @Override
            public void onPickupSelected(Location location) {
                handlePickupSelected(location);
            }

            @Override
            public void onGetAutocompleteAddresses(final String query) {
                LatLng cameraPosition = mapControllerView.getCameraPosition();
                getAutocompleteAddresses(query, cameraPosition.latitude, cameraPosition.longitude);
            }

            @Override
            public void onAbortAutocompleteAddresses() {
                clearAutocompleteAddressesQueue();
            }

            @Override
            public void onGetLastKnownLocation() {
                mapControllerView.getLastKnownLocation(new MapControllerView.OnLastKnownLocationListener() {
                    @Override
                    public void onLastKnownLocation(Location location) {
                        // Without a last known location there is nothing to confirm, so the button
                        // is hidden.
                        if (location != null) {
                            addressInputView.setLastKnownLocation(location);
                        } else {
                            hideConfirmButton();
                        }
                    }
                });
            }

            @Override
            public void onAddressReadyFromCameraIdle() {
                // The confirm button stays hidden while the options list covers the map.
                if (!addressInputView.isOptionsViewVisible()) {
                    showConfirmButton();
                }
            }

            @Override
            public void onAddressSelectorOpen() {
                hideConfirmButton();
            }

            @Override
            public void onAddressSelectorClosed() {
                showConfirmButton();
            }
        });
    }

    private void handlePickupSelected(Location location) {
        mapControllerView.moveCameraToLocation(location.latitude, location.longitude);

        addressInputView.clearPickupFocus();
        addressInputView.focusPickup();
        // The camera move above will trigger an idle; this flag keeps that idle from replacing the
        // selected address.
        skipFirstDropoffCameraIdleAddressUpdate = true;
        clearAutocompleteAddressesQueue();
        this.location = location;

        // Selecting an address goes straight to the edit screen rather than waiting for
        // confirmation.
        next(tag, location);

        showConfirmButton();
    }

    private void next(String tag, Location location) {
        Intent intent = new Intent(FavoritePlaceLocationActivity.this, EditFavoritePlaceActivity.class);

        intent.putExtra(TAG_KEY, tag);
        intent.putExtra(LOCATION_KEY, location);
        // Same customer id rule as in EditFavoritePlaceActivity, and the result is passed on as an
        // extra.
        int customerId = DataService.data().getPassengerId() != null ? DataService.data().getPassengerId() : DataService.data().getCustomerId();
        if (getIntent().getExtras() != null) {
            customerId = getIntent().getIntExtra(CUSTOMER_ID, customerId);
        }
        intent.putExtra(CUSTOMER_ID, customerId);
        startActivityForResult(intent, EDIT_PLACE_REQUEST);
    }

    private void setupMapControllerView() {
        mapControllerView.setMapControllerViewListener(new MapControllerView.Listener() {
            @Override
            public void onMapReady() {
                // With no initial location the map follows the device's current location;
                // otherwise it opens on the given place.
                if (location == null) {
                    showCurrentLocation();
                } else {
                    mapControllerView.setCameraToLocation(location.latitude, location.longitude);
                }

                // Padding is applied once the map is ready, using the measured heights of the
                // input view and the confirm button.
                updateMapPadding();
            }

            @Override
            public void onCameraMoveStarted(boolean gesture) {
                hideConfirmButton();
                // Programmatic camera moves hide the button but are not reported to the input
                // view; only gestures are.
                if (!gesture) {
                    return;
                }
                addressInputView.onCameraMoveStarted();
            }

            @Override
            public void onCameraIdle() {
                LatLng cameraPosition = mapControllerView.getCameraPosition();

                // Only update text box address if the user didn't select an address from the editor
                if (!skipFirstDropoffCameraIdleAddressUpdate) {
                    addressInputView.onCameraIdle(cameraPosition);
                } else {
                    skipFirstDropoffCameraIdleAddressUpdate = false;
                }

                // Suggestions and nearby places are refreshed on every idle, whether or not the
                // address update was skipped.
                new GetSuggestedLocations(cameraPosition.latitude, cameraPosition.longitude, (DataService.data()).getPassengerId()).execute();
                new GetNearbyPlaces(cameraPosition.latitude, cameraPosition.longitude).execute();
            }
        });
    }

    private void showCurrentLocation() {
        mapControllerView.showCurrentLocation(new MapControllerView.OnLastKnownLocationListener() {
            @Override
            public void onLastKnownLocation(final Location location) {
                // With no location the camera and the input are left unchanged.
                if (location == null) {
                    return;
                }

                mapControllerView.setCameraToLocation(location.latitude, location.longitude);
                addressInputView.setCurrentLocation(location);
                showConfirmButton();

                new GetSuggestedLocations(location.latitude, location.longitude, (DataService.data()).getPassengerId()).execute();
                new GetNearbyPlaces(location.latitude, location.longitude).execute();
            }
        });
    }

    private void updateMapPadding() {
        mapControllerView.setOffsetForMap(addressInputView.getHeight(), getConfirmationButtonBottomOffset());
    }

    private int getConfirmationButtonBottomOffset() {
        int[] location = new int[2];
        confirmationButtonView.getLocationOnScreen(location);
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        // Distance from the button's top to the screen bottom; for example, a 1920-pixel-tall
        // display with the button top at 1700 gives a bottom offset of 220.
        return point.y - location[1];
    }

    // Get nearby places response
    @Subscribe
    public void on(NetworkEvents.GetNearbyPlacesSuccess event) {
        addressInputView.setNearbyPlaces((ArrayList) event.content);
    }

    // Get autocomplete addresses reponse
    @Subscribe
    public void on(NetworkEvents.GetAutocompleteAddressesSuccess event) {
        // Dropped unless a query is still pending and the editor has focus, so results that arrive
        // after an abort or a lost focus are ignored.
        if (waitingForAutocompleteAddresses && addressInputView.hasEditorFocus()) {
            addressInputView.showAutocompleteAddresses((ArrayList) event.content);
        }
    }

    // Get suggested locations w/ query response
    @Subscribe
    public void on(NetworkEvents.GetSuggestedLocationsWithQuerySuccess event) {
        if (waitingForAutocompleteAddresses && addressInputView.hasEditorFocus()) {
            addressInputView.showSuggestedLocationsWithQuery(event.content);
        }
    }

    // Get place details from Google
    @Subscribe
    public void on(NetworkEvents.GetPlaceDetailsSuccess event) {
        Location location = event.content.location;
        // Looks up server locations matching the place name near the place's coordinates; success
        // or failure continues in the handlers below.
        new GetLocationsFromNearbyName(event.content.name, location).execute();
    }

    // Get locations near the place name from server
    @Subscribe
    public void on(NetworkEvents.GetLocationsFromNearbyNameSuccess event) {

        // Prefer the first location if it is an airport, else use the place's own location
        if (event.content.locations.size() > 0 && LocationUtils.isAirport(event.content.locations.get(0))) {
            addressInputView.selectPlaceDetails(event.content.locations.get(0));
        } else {
            // An empty locations list also takes this branch.
            addressInputView.selectPlaceDetails(event.content.location);
        }
    }

    // Nearby name lookup failure, get address based on location
    @Subscribe
    public void on(NetworkEvents.GetLocationsFromNearbyNameFailure event) {
        // Failure still selects a place: the reverse-geocoded address, or the raw location if
        // geocoding errors.
        final Location location = event.content.location;

        new DradaVexGeoCoder(location.latitude, location.longitude, (DataService.data()).getProfileId()).getFromLocation(new DradaVexGeoCoder.LocationReadyListener() {
            @Override
            public void onAddressReady(Location location) {
                addressInputView.selectPlaceDetails(location);
            }

            @Override
            public void onAddressError() {
                addressInputView.selectPlaceDetails(location);
            }
        });
    }

    private void getAutocompleteAddresses(final String query, final double latitude, final double longitude) {
        // Any earlier pending request is cancelled first, so each keystroke restarts the
        // one-second delay.
        clearAutocompleteAddressesQueue();

        // For example, "ab" only cancels pending work, while "abc" sends both requests 1000 ms
        // later unless another change comes first.
        if (query.length() >= 3) {
            waitingForAutocompleteAddresses = true;
            autocompleteHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GetAutocompleteAddresses(query, latitude, longitude).execute();
                    new GetSuggestedLocationsWithQuery(latitude, longitude, (DataService.data()).getPassengerId(), query).execute();
                }
            }, 1000);
        }
    }

    private void clearAutocompleteAddressesQueue() {
        // A null token removes every callback and message posted to this handler.
        autocompleteHandler.removeCallbacksAndMessages(null);
        waitingForAutocompleteAddresses = false;
    }

    private void showConfirmButton() {
        confirmationButtonView.setVisibility(View.VISIBLE);
    }

    private void hideConfirmButton() {
        confirmationButtonView.setVisibility(View.GONE);
    }
}
