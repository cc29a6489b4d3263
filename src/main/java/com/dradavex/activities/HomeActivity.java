/*
 * Runs the booking screen where a rider picks a passenger, sets pickup, stops and drop-off on a
 * map, then moves through flight info, pickup time, terminal and price panels to a confirmation
 * screen. All ride data lives in DataService.data(), which every listener and handler reads and
 * writes, while this class keeps only panel flags, pending map work and the autocomplete queue.
 * Network classes are started with execute() and answer through the @Subscribe on(...) methods,
 * which often start the next request, for example profile, then accounts, then passengers. Map
 * work that needs a ready or settled camera is queued as Runnables and run from the map listener's
 * onMapReady and onCameraIdle. Back presses close or undo the topmost open panel first, so the
 * order of checks in onBackPressed decides which state each press leaves behind.
 */
package com.dradavex.activities;

import android.Manifest;
import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.dalrono.android_animations_actions.actions.Actions;
import com.google.android.gms.maps.model.LatLng;
import com.dradavex.R;
import com.dradavex.activities.base.BaseDrawerActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Account;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.Location;
import com.dradavex.model.Nearby;
import com.dradavex.model.Passenger;
import com.dradavex.model.Prediction;
import com.dradavex.model.Price;
import com.dradavex.model.SavedRide;
import com.dradavex.model.Terminal;
import com.dradavex.model.flight.Airport;
import com.dradavex.model.jobsearch.JobSearchResponse;
import com.dradavex.networking.GetAccountRequirements;
import com.dradavex.networking.GetPassengers;
import com.dradavex.networking.booking.GetLeadTime;
import com.dradavex.networking.booking.GetTrackingRide;
import com.dradavex.networking.customer.GetCustomerAccount;
import com.dradavex.networking.customer.GetCustomerProfile;
import com.dradavex.networking.favorites.PutTagAddress;
import com.dradavex.networking.flight.GetTerminalsForAirport;
import com.dradavex.networking.google.GetAutocompleteAddresses;
import com.dradavex.networking.google.GetGoogleDirections;
import com.dradavex.networking.google.GetGoogleDirectionsForETA;
import com.dradavex.networking.google.GetNearbyPlaces;
import com.dradavex.networking.google.GetPlace;
import com.dradavex.networking.google.GetPlaceDetails;
import com.dradavex.networking.location.CheckIfPlaceIsAirport;
import com.dradavex.networking.location.GetLocationsFromName;
import com.dradavex.networking.location.GetNearbyAirports;
import com.dradavex.networking.location.GetRecentLocations;
import com.dradavex.networking.location.GetSuggestedLocationsWebsite;
import com.dradavex.networking.location.GetTaggedLocations;
import com.dradavex.networking.payment.GetPaymentsForCustomerId;
import com.dradavex.networking.payment.GetPaymentsForProfileId;
import com.dradavex.networking.pricing.GetPricingPointToPoint;
import com.dradavex.networking.savedrides.GetSavedRides;
import com.dradavex.services.DataService;
import com.dradavex.services.UserDefaultsService;
import com.dradavex.services.WebSocketService;
import com.dradavex.services.notifications.PushNotificationService;
import com.dradavex.util.DateUtils;
import com.dradavex.util.LocationUtils;
import com.dradavex.util.RideNowUtils;
import com.dradavex.views.home.AccountHeaderView;
import com.dradavex.views.home.AccountsView;
import com.dradavex.views.home.AddressInputEditorView;
import com.dradavex.views.home.AddressInputView;
import com.dradavex.views.home.AddressSelectionView;
import com.dradavex.views.home.EditHourlyRideView;
import com.dradavex.views.home.MapControllerView;
import com.dradavex.views.home.PassengerView;
import com.dradavex.views.home.PickupTimeOptionView;
import com.dradavex.views.home.PickupTimeView;
import com.dradavex.views.home.PricesHeaderView;
import com.dradavex.views.home.PricesInfoView;
import com.dradavex.views.home.PricesView;
import com.dradavex.views.home.SavedRidesView;
import com.dradavex.views.home.TerminalView;
import com.smartlook.sdk.smartlook.Smartlook;
import com.smartlook.sdk.smartlook.analytics.identify.UserProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * A ride is built here across several panels, but the ride itself is the shared object in
 * DataService.data(); this class holds only view references, a few one-shot flags and queues of
 * deferred map work.
 */
public class HomeActivity extends BaseDrawerActivity
{
    /**
     * Intent extra read in the GetCustomerAccountSuccess handler; when true and no account id is
     * saved, the first loaded account becomes the default business account.
     */
    public static final String SET_BUSINESS_ACCOUNT_AS_DEFAULT = "set_business_account_as_default";
    /**
     * Intent extra read at the end of onCreate; when true the side menu opens as soon as the
     * screen is built.
     */
    public static final String SHOW_MENU = "show_menu";
    /**
     * Intent extra read by initForReturnRide and initForDuplicateRide, and passed on to
     * ConfirmationActivity when a price is requested.
     */
    public static final String DUPLICATED_RETURN_RIDE = "duplicated_return_ride";
    /**
     * Request codes for startActivityForResult; onActivityResult tells the results apart only by
     * these values, so each must stay distinct from the others.
     */
    private final static int AIRPORT_PICKUP_FOR_LINKED_RIDE = 17;
    private final static int AIRPORT_DROPOFF_FOR_LINKED_RIDE = 18;
    private final static int GUEST_RIDE = 19;
    /**
     * Flight info, driver note and child seat screens each return with their own code so the
     * matching case in onActivityResult refreshes only what that screen changed.
     */
    private static final int FLIGHT_INFO_REQUEST = 15;
    private static final int DRIVER_NOTE_REQUEST = 14;
    private static final int CHILD_SEATS_REQUEST = 13;
    /**
     * Code for the batch permission request; onRequestPermissionsResult expects at least two
     * results under it and reads an optional third one.
     */
    private static final int PERMISSIONS_REQUEST = 1111;
    /**
     * Code used when a call is placed from the as-directed dialog; the call is only made once this
     * permission has been granted.
     */
    private static final int CALL_PHONE_PERMISSION_REQUEST = 2222;

    private AccountHeaderView accountHeaderView;
    private ArrayList<Account> accounts;
    /**
     * Holds the one pending delayed autocomplete lookup; it runs on the main looper so
     * clearAutocompleteAddressesQueue can remove it before it fires.
     */
    private Handler autocompleteHandler;
    /**
     * Last text typed into an address field; kept so that when the website suggestions come back
     * the same text is sent to the place autocomplete lookup.
     */
    private String autocompleteText = "";
    private JobSearchResponse jobSearchResponse;
    /**
     * Mirrors the mode last passed to setConfirmationButtonMode, which is the only writer.
     */
    private ConfirmationButtonMode confirmationButtonMode;
    private AddressInputView addressInputView;
    public AddressInputView.EditorType editorType;
    private MapControllerView mapControllerView;
    private PassengerView passengerView;
    private PricesView pricesView;
    private PricesInfoView pricesInfoView;
    private PickupTimeView pickupTimeView;
    private TerminalView terminalView;
    private EditHourlyRideView editHourlyRideView;
    private PickupTimeOptionView pickupTimeOptionView;
    private TextView confirmButtonTextView;
    private SavedRidesView savedRidesView;

    /**
     * One-shot flag: while true the next camera idle does not pass the map centre to the address
     * input, and that idle clears it. It is set when a row is picked or the saved rides strip
     * hides with the drop-off field focused, and moveCameraToLocationAsync clears it when it moves
     * the camera somewhere else.
     */
    private boolean skipFirstDropoffCameraIdleAddressUpdate = false;

    /**
     * Pickup captured when the screen is created; onResume puts it back when ride editing is in
     * progress and the ride data has no pickup.
     */
    private Location defaultPickupLocation = null;
    /**
     * True from the moment a lookup is scheduled until the queue is cleared; autocomplete,
     * suggestion and airport answers arriving while it is false are dropped.
     */
    private boolean waitingForAutocompleteAddresses;
    /**
     * Work that needs the map; each Runnable runs once in onMapReady and the list is then cleared.
     * initForRideEditing adds to it when the map is not ready yet.
     */
    private ArrayList<Runnable> onGoogleMapReadyPendingOps = new ArrayList<>();
    /**
     * Work deferred until the camera stops; onCameraIdle runs and clears it. showAccessoryMarkers
     * queues its Runnable here while the camera is moving.
     */
    private ArrayList<Runnable> onGoogleMapIdlePendingOps = new ArrayList<>();
    /**
     * Created once and reused, so the contains() check in showAccessoryMarkers can keep the same
     * Runnable from being queued twice for one idle.
     */
    private Runnable showAccessoryMarkersRunnable = null;

    /**
     * Set by setupForEdit when a map marker is tapped and cleared when directions arrive; while
     * set, onMapReady does not move the camera and back presses that reach it do nothing.
     */
    private boolean editingLocation = false;

    /**
     * When true, the next directions answer only redraws the route, clears this flag, and opens no
     * panel.
     */
    private boolean directionsRefreshFromPickupTimeChange = false;
    /**
     * When true, openProperViewAfterDirectionsInfo does not start the flight info screen for a
     * non-airport ride; it is cleared after the directions answer is handled or when the drop-off
     * field is highlighted.
     */
    private boolean directionsRefreshSkipFlightInfoScreen = false;

    private boolean firstResume = true;
    private boolean shouldRequestLocationPermission = true;

    TextView tv_version;
    AccountsView accountsView;

    /**
     * One-shot flag consumed by onResume: set after a permission dialog and after the guest
     * screen, so that the resume which follows neither reloads the profile nor reapplies the ride
     * setup.
     */
    private boolean skipOnResume = false;
    private String account_name;

    private int event_id;
    /**
     * Built from the GetPlace answer; the airport check handlers use it when the place is not an
     * airport or the check fails, so it must be filled before the check is started.
     */
    Location locationFromDetails;

    /**
     * Set from the intent when a return ride is opened as a duplicate; forwarded to
     * ConfirmationActivity with the DUPLICATED_RETURN_RIDE extra.
     */
    boolean duplicated_return_ride;


    /**
     * Views are looked up before any listener is attached and the map is initialised only after
     * all listeners are in place, so callbacks from the map find their listeners. Fields whose
     * location is already known lose focus last, once the address input has been wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Session recording starts only once a customer with a profile id is loaded; the user name
        // sent is first and last name joined by one space.
        if ((DataService.data().getCustomer() != null) && (DataService.data().getCustomer().profileId != null)) {
            Smartlook.startRecording();
            Smartlook.setUserIdentifier(DataService.data().getCustomer().profileId);
            UserProperties userProp = new UserProperties();
            userProp.putEmail(DataService.data().getCustomer().email);
            userProp.putName(DataService.data().getCustomer().firstName+" "+DataService.data().getCustomer().lastName);
            Smartlook.setUserProperties(userProp);
        }

        // Captured before any listener can change the pickup, so onResume can restore the value
        // the screen opened with.
        defaultPickupLocation = DataService.data().pickupLocation;
        // Bound to the main looper so the delayed lookup runs on the UI thread and
        // removeCallbacksAndMessages can cancel it.
        autocompleteHandler = new Handler(Looper.getMainLooper());

        addressInputView = findViewById(R.id.address_input_view);

        passengerView = findViewById(R.id.passenger_view);

        accountHeaderView = findViewById(R.id.account_view);
        accountsView = findViewById(R.id.accounts_view);
        // Choosing an account hides the list and reapplies account info, which through
        // prepareForEmployeePicker clears the passenger and loads the passengers for that account.
        accountsView.setCallback(new AccountsView.AccountViewCallback()
        {
            @Override
            public void accountSelected()
            {
                accountsView.setVisibility(View.GONE);
                setSelectedAccountInfo();
            }
        });

        accountHeaderView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The account list opens only after GetCustomerAccountSuccess has filled accounts;
                // a tap before that is ignored.
                if (accounts != null)
                {
                    accountsView.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The cancel button acts only while a ride is being edited: the edit is stopped
                // and the screen closes.
                if (DataService.isRideEditingInProgress())
                {
                    DataService.stopRideEditing(true);
                    finish();
                }
            }
        });

        confirmButtonTextView = findViewById(R.id.done_button);

        mapControllerView = findViewById(R.id.map_controller_view);

        // For a linked ride that is not a return ride the map listeners are attached later by
        // initWithPickup or initWithDropoff, once the flight's airport has been resolved.
        if (!DataService.data().isLinkedRide() || DataService.data().returnRide) {
            setMapControllerViewListeners(mapControllerView);
        }

        savedRidesView = findViewById(R.id.saved_rides_view);
        // Starts with an empty list and hidden; GetSavedRidesSuccess fills it and shows it while
        // the pickup field is focused.
        savedRidesView.setSavedRides(new ArrayList<>());
        hideSavedRidesView();
        savedRidesView.setListener(new SavedRidesView.Listener()
        {
            @Override
            public void savedRideSelected(final SavedRide savedRide)
            {
                // Picking a saved ride copies it into the ride data through DataService, redraws
                // markers from that data with the camera on the drop-off, and switches the confirm
                // button to Continue so the next tap fetches flight info or the lead time.
                addressInputView.clearPickupFocus();
                savedRidesView.close();

                DataService.prepareForSavedRide(savedRide);

                initWithLocations(DataService.data().pickupLocation, DataService.data().stops, DataService.data().dropOffLocation, DataService.data().dropOffLocation);
                showConfirmButton();
                setConfirmationButtonMode(ConfirmationButtonMode.Continue);

                Location pickup = savedRide.booking.pickup;
            }

            @Override
            public void onOpening()
            {
                // While the list opens the confirm holder fades out and the button stops taking
                // taps, so a tap on the faded button cannot confirm anything.
                Animator animator = Actions.alpha(0.0f, 0.2f);

                Actions.play(animator, findViewById(R.id.done_button_holder));

                updateMapPaddingAsync();

                // Cleared here and set again in onClosing, so the button only works while the list
                // is closed.
                confirmButtonTextView.setClickable(false);
            }

            @Override
            public void onClosing()
            {
                // The holder fades back in and the map padding is recomputed only when the fade
                // ends, because the holder's height is part of the bottom offset.
                Animator animator = Actions.alpha(1.0f, 0.3f);
                animator.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // Padding is recomputed after the animation so the measured heights match
                        // what is on screen.
                        updateMapPaddingAsync();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }
                });

                Actions.play(animator, findViewById(R.id.done_button_holder));

                confirmButtonTextView.setClickable(true);
            }
        });

        pickupTimeOptionView = findViewById(R.id.pickup_time_option_view);
        pickupTimeOptionView.setListener(new PickupTimeOptionView.Listener()
        {
            @Override
            public void onRideNow()
            {
                // Ride now from the option panel: an airport pickup first loads its terminals,
                // whose answer opens the terminal panel, while any other pickup goes straight to
                // pricing.
                DataService.data().rideNow = true;

                showProgress();
                // The terminal request uses the pickup's iata code, so an airport pickup is
                // expected to carry one.
                if (LocationUtils.isAirport(DataService.data().pickupLocation))
                {
                    new GetTerminalsForAirport(DataService.data().pickupLocation.iata).execute();
                }
                else
                {
                    DataService.data().getPricing();
                }
            }

            @Override
            public void onSchedulePickupTime()
            {
                // Scheduling first tries the flight info screen; only when that screen is not
                // started does the pickup time panel open.
                DataService.data().rideNow = false;
                if (!openFlightInfoActivity(false))
                {
                    openPickupTimeView();
                }
            }

            @Override
            public void rideNowVisibilityChanged(PickupTimeOptionView view)
            {
                // Padding is only recomputed while the panel is open, since a closed panel adds
                // nothing to the bottom offset.
                if (view.isOpen())
                {
                    updateMapPadding();
                }
            }

            @Override
            public void onOpened()
            {

            }
        });

        terminalView = findViewById(R.id.terminal_view);
        terminalView.setListener(new TerminalView.Listener()
        {
            @Override
            public void onTerminalSelected(final Terminal terminal)
            {
                // The terminal name is stored on the ride; a ride-now ride goes straight to
                // pricing and a scheduled ride moves on to choosing a time.
                DataService.data().terminal = terminal.name;
                closeTerminalView();
                if (DataService.data().rideNow)
                {
                    showProgress();
                    DataService.data().getPricing();
                }
                else
                {
                    openPickupTimeView();
                }
            }

            @Override
            public void onSkipTerminalSelected()
            {
                // Skipping clears any terminal chosen before and always continues to the time
                // picker, even for a ride-now ride.
                DataService.data().terminal = null;
                closeTerminalView();
                openPickupTimeView();
            }
        });

        pickupTimeView = findViewById(R.id.pickup_time_view);
        pickupTimeView.setListener(new PickupTimeView.Listener()
        {
            @Override
            public void onRideNow()
            {
                DataService.data().rideNow = true;
                // the car is at the pickup in the minutes shown (now once the cars are gone), and the arrival follows from there
                long toPickup = DataService.data().eta == null ? 0 : (long) (DataService.data().eta.timeInMinutes * 60000);
                // With an ETA of 7.5 minutes the pickup date becomes now plus 450000 ms; with no
                // ETA it is the current time.
                DataService.data().pickupDate = new Date(System.currentTimeMillis() + toPickup);
                showProgress();
                DataService.data().getPricing();
            }

            @Override
            public void onSchedulePickupTime()
            {
                // The first schedule tap after validatePickupTime is set only shows a confirm
                // dialog and clears the flag, so the rider must look at the time and tap again;
                // changing the time also clears it.
                if (DataService.data().validatePickupTime)
                {
                    DataService.data().validatePickupTime = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setMessage(R.string.please_confirm_pickup_time_message);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                    return;
                }

                // A chosen time earlier than the lead-time limit is moved up to it: with an
                // earliest date of 10:30 and a choice of 10:00, 10:30 is priced. When either date
                // is null the choice is kept.
                if (pickupTimeView.getEarliestDate() != null && DataService.data().pickupDate != null && DataService.data().pickupDate.before(pickupTimeView.getEarliestDate()))
                {
                    DataService.data().pickupDate = pickupTimeView.getEarliestDate();
                }

                DataService.data().rideNow = false;
                showProgress();
                DataService.data().getPricing();

                // Without a known duration the ETA route is requested for the chosen time; its
                // answer refreshes the pickup time shown in the prices date view.
                if (DataService.data().rideDurationMinutes == null)
                {
                    new GetGoogleDirectionsForETA(DataService.data().pickupLocation.getCoordinate(), DataService.data().dropOffLocation.getCoordinate(), DataService.data().stops, DateUtils.prepareDateForDirections(DataService.data().pickupDate, DataService.data().pickupLocation)).execute();
                }
            }

            @Override
            public void rideNowVisibilityChanged(PickupTimeView view)
            {
                if (view.isOpen())
                {
                    updateMapPadding();
                }
            }

            @Override
            public void pickupTimeChanged(Date date)
            {
                DataService.data().pickupDate = date;
                DataService.data().validatePickupTime = false;
            }

            @Override
            public void onOpened()
            {

            }
        });

        pricesView = findViewById(R.id.prices_view);
        pricesInfoView = findViewById(R.id.prices_info_view);
        pricesView.dateView.showNext();
        pricesView.dateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // Tapping the date in the prices panel reopens flight info for an airport ride,
                // with the check forced; for any other ride the prices panel gives way to the time
                // picker.
                if (!openFlightInfoActivity(true))
                {
                    closePricesView();
                    openPickupTimeView();
                }
            }
        });

        pricesView.headerView.setListener(new PricesHeaderView.Listener()
        {
            @Override
            public void addStopsSelected()
            {
                // Adding stops closes the prices panel and turns the address input into stop
                // editing; with one stop already set the focus goes to the second slot, otherwise
                // to the first.
                pricesView.close();
                showOptionalActionBarWithTitle(getString(R.string.add_edit_stops));
                addressInputView.showAsAddStops(DataService.data().stops);

                if (DataService.data().stops.size() == 1)
                {
                    addressInputView.focusStopTwo();
                }
                else
                {
                    addressInputView.focusStopOne();
                }
            }

            @Override
            public void addChildSeatsSelected()
            {
                // The result returns as CHILD_SEATS_REQUEST and onActivityResult refreshes the
                // seat count and the prices.
                Intent intent = new Intent(HomeActivity.this, ChildSeatsActivity.class);
                startActivityForResult(intent, CHILD_SEATS_REQUEST);
            }

            @Override
            public void addNoteSelected()
            {
                // The result returns as DRIVER_NOTE_REQUEST and only the note title in the header
                // is refreshed.
                Intent intent = new Intent(HomeActivity.this, NoteActivity.class);
                startActivityForResult(intent, DRIVER_NOTE_REQUEST);
            }

            @Override
            public void editHoursSelected()
            {
                // Editing hours swaps the prices panel for the hourly editor; its selectedHours
                // callback reprices the ride.
                closePricesView();
                openEditHourlyRideView();
            }
        });

        pricesView.setListener(new PricesView.Listener()
        {
            @Override
            public void requestButtonPressed()
            {
                // The selection is stored on the ride before leaving the screen; with nothing
                // selected the tap does nothing.
                DataService.data().selectedPrice = pricesView.getSelectedPrice();

                if (DataService.data().selectedPrice == null)
                {
                    return;
                }

                Intent intent;
                // A guest passenger goes to the guest info screen first unless this is a return
                // ride; everyone else goes to confirmation.
                if(Passenger.isGuest(HomeActivity.this, DataService.data().passenger) && !DataService.data().returnRide) {
                    intent = new Intent(HomeActivity.this, GuestInfoActivity.class);
                } else {

                    intent=new Intent(HomeActivity.this, ConfirmationActivity.class);
                    if(duplicated_return_ride){
                        intent.putExtra(DUPLICATED_RETURN_RIDE, true);
                    }
                    // While editing, CLEAR_TOP brings back a confirmation screen already in the
                    // task and closes the screens above it, instead of stacking a second one.
                    if (DataService.isRideEditingInProgress()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
                startActivity(intent);
            }

            @Override
            public void priceInfoSelected(final Price price)
            {
                // The price's disclaimer is shown in a dialog that only its OK button can close.
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setMessage(price.pricingDisclaimer);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

            @Override
            public void etaInfoSelected()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setMessage(R.string.eta_info);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        editHourlyRideView = findViewById(R.id.edit_hourly_ride);
        editHourlyRideView.setListener(new EditHourlyRideView.Listener()
        {
            @Override
            public void selectedHours(int hours)
            {
                // The chosen value is stored as it is in rideDurationMinutes, the ride is marked
                // hourly and prices are fetched again.
                DataService.data().rideDurationMinutes = hours;
                DataService.data().isRideHourly = true;
                showProgress();
                DataService.data().getPricing();
            }
        });

        // The address input listener carries most of the location logic, so it is set up in its
        // own method.
        setupAddressInputViewListener();

        passengerView.setListener(new PassengerView.Listener()
        {
            @Override
            public void onPassengerSelected(final Passenger passenger)
            {
                // Choosing a passenger closes the list, centres the address input on the existing
                // pickup or else the last known position, and loads that passenger's recent
                // locations and saved rides. The recent locations answer starts the chain of
                // tagged locations, nearby airports, nearby places and payments.
                passengerView.close();
                showOptionalActionBarWithTitle("Pickup Location");
                DataService.data().passenger = passenger;

                LatLng latLng = null;

                if (DataService.data().pickupLocation != null && (DataService.data().isInEditMode() || DataService.data().returnRide || DataService.data().pickupLocation != null))
                {
                    latLng = new LatLng(DataService.data().pickupLocation.latitude, DataService.data().pickupLocation.longitude);
                }
                else
                {
                    // With no pickup, this branch relies on mapControllerView.lastKnownLocation
                    // having been set.
                    LatLng myLatLng = new LatLng(mapControllerView.lastKnownLocation.latitude, mapControllerView.lastKnownLocation.longitude);
                    latLng = myLatLng;
                }

                addressInputView.highlightPickup();
                addressInputView.onCameraIdle(latLng);

                // Recent locations are fetched for the passenger's profile, so switching
                // passengers reloads the lists shown under the address fields.
                new GetRecentLocations(DataService.data().getPassengerProfileId()).execute();
                GetSavedRides getSavedRides = prepareGetSavedRides();
                if (getSavedRides != null)
                {
                    getSavedRides.execute();
                }

                // When both ends are already known, the Continue button is offered at once.
                if(DataService.data().pickupLocation != null && DataService.data().dropOffLocation != null){
                    showConfirmButton();
                    setConfirmationButtonMode(ConfirmationButtonMode.Continue);
                }
            }

            @Override
            public void onGuestSelected(){
                // The guest info result comes back as GUEST_RIDE and is handled much like choosing
                // a passenger here.
                Intent intent = new Intent(getApplicationContext(), GuestInfoActivity.class);
                startActivityForResult(intent, GUEST_RIDE);
            }

        });

        passengerView.setVisibilityListener(new PassengerView.VisibilityListener()
        {
            // While the passenger list is up, map gestures are disabled and the address input,
            // saved rides and confirm button are hidden, so only the list takes input.
            @Override
            public void onShow()
            {
                mapControllerView.disableGestures();
                addressInputView.hide();
                hideSavedRidesView();
                hideConfirmButton();
            }

            @Override
            public void onHide()
            {
                // When the list hides the address input returns, and the Continue button reappears
                // when pickup and drop-off are both set.
                addressInputView.show();
                if(DataService.data().pickupLocation != null && DataService.data().dropOffLocation != null){
                    showConfirmButton();
                    setConfirmationButtonMode(ConfirmationButtonMode.Continue);
                }
            }
        });

        // A return ride uses its own map initialisation; every other ride uses the normal one.
        if(!DataService.data().returnRide){
            mapControllerView.initializeMap();
        } else {
            mapControllerView.initializeMapForReturnRide();
        }
        // Push notification handling is started each time this screen is created.
        PushNotificationService.instance.startup();

        // The menu opens only when the SHOW_MENU extra is present and true.
        if ((getIntent().getExtras() != null) && (getIntent().getBooleanExtra(SHOW_MENU, false)))
        {
            openSideMenu();
        }

        // If pickup and dropoff were already set before coming here, don't show the address
        // selection controls they're no longer relevant.

       if (DataService.data().pickupLocation != null)
        {
            addressInputView.clearPickupFocus();
        }

        if (DataService.data().dropOffLocation != null)
        {
            addressInputView.clearDropOffFocus();
        }

        // A stop field loses focus only when its stop has an address; the second stop is checked
        // only when exactly two stops exist.
        if (!DataService.data().stops.isEmpty())
        {
            if (DataService.data().stops.get(0).address != null)
            {
                addressInputView.clearStopOneFocus();
            }
            if ((DataService.data().stops.size() == 2) && (DataService.data().stops.get(1).address != null))
            {
                addressInputView.clearStopTwoFocus();
            }
        }
    }

    /**
     * Each resume reloads the side menu and re-enables ride now, then stops early if skipOnResume
     * is set. Otherwise it sets up ride editing, posts the ride-type setup to run after layout,
     * and either refreshes an open prices panel, leaves an open time picker alone, or reloads the
     * profile and tracked rides.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        getSideMenuView().loadCustomerInfo();
        mapControllerView.enableRideNow();

        // The flag is consumed here, so only the one resume after a permission dialog or the guest
        // screen is skipped.
        if (skipOnResume)
        {
            skipOnResume = false;
            return;
        }

        // Editing setup runs on every full resume, so the edit action bar and markers come back
        // after a trip to another screen.
        if (DataService.isRideEditingInProgress())
        {
            if (DataService.data().pickupLocation == null)
            {
                // initForRideEditing ends up moving the camera to the pickup, so a missing pickup
                // is replaced with the one captured in onCreate.
                DataService.data().pickupLocation = defaultPickupLocation;
            }
            initForRideEditing();
        }

        // Posted so the setup runs after the views are laid out and the map controller can place
        // markers and move the camera.
        savedRidesView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A return ride being edited keeps its edited data rather than being rebuilt as a
                // fresh return ride.
                if (DataService.data().returnRide && DataService.isRideEditingInProgress())
                {
                    return;
                }

                // A return ride returns here, so none of the duplicate, saved or linked setups
                // below apply to it.
                if (DataService.data().returnRide) {
                    initForReturnRide();
                    return;
                }

                // The duplicate and saved ride checks are separate ifs, so both setups run when
                // the data reports both kinds.
                if (DataService.data().isDuplicateRide())
                {
                    initForDuplicateRide();
                }

                if (DataService.data().isSavedRide())
                {
                    initForSavedRide();
                }

                // The linked setup runs only while neither end is set, so once its airport lookup
                // has filled one end a later resume does not repeat it.
                if (DataService.data().isLinkedRide() && (DataService.data().pickupLocation == null) && (DataService.data().dropOffLocation == null))
                {
                    initForLinkedRide();
                }
            }
        });

        // With prices open the rider is coming back from a child seat, note or stops screen, so
        // only the header is refreshed; updateChildSeatsCount also fetches prices again.
        if (pricesView.isOpen())
        {
            updateChildSeatsCount();
            pricesView.headerView.updateDriverNoteTitle();
            pricesView.headerView.updateStopsTitle();
            return;
        }

        // An open time picker is left as it is, with no profile reload.
        if (pickupTimeView.isOpen())
        {
            return;
        }

        // The profile answer starts the account, passenger and payment chain, which redraws most
        // of the screen's lists.
        showProgress();
        new GetCustomerProfile().execute();
        new GetTrackingRide().execute();
    }

    /**
     * The car position socket is closed and the ride-now timer disposed while the screen is
     * paused; onResume re-enables ride now and the socket is requested again when a pickup is set
     * or the drop-off field is highlighted.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        WebSocketService.closeSocket();
        mapControllerView.disposeRideNowTimer();
    }

    /**
     * Each check closes or undoes one layer and returns, so the order sets priority: side menu,
     * price info, passenger list, address options, address input, time picker, terminals, prices,
     * time options, hourly editor, and then the ride-level exits at the end.
     */
    @Override
    public void onBackPressed()
    {
        // The side menu is closed before anything else, so back never changes the ride while the
        // menu is open.
        if (isSideMenuOpen())
        {
            closeSideMenu();
            return;
        }

        if (pricesInfoView.isOpen())
        {
            pricesInfoView.close();
            return;
        }

        // In the passenger list back steps within the list; the optional action bar is hidden
        // first when the list is highlighted.
        if (passengerView.isOpen())
        {
            if (passengerView.isHighlighted())
            {
                hideOptionalActionBar();
            }

            passengerView.back();
            return;
        }

        // tryToHideLocationOptions returns true when it closed an options list; this whole branch
        // then decides what the closed list leaves on screen and returns.
        if (addressInputView.tryToHideLocationOptions())
        {
            // With a location already resolved for the focused pickup or drop-off field, closing
            // the list only brings the confirm button back.
            if ((addressInputView.getCurrentLocation() != null) && (addressInputView.pickupFocused())) {
                showConfirmButton();
                return;
            }
            if ((addressInputView.getCurrentLocation() != null) && (addressInputView.dropOffFocused())) {
                showConfirmButton();
                return;
            }

            // A round trip with no stop yet and stop one focused goes back to drop-off editing
            // with the map and initial locations enabled again.
            if(DataService.data().roundTrip && DataService.data().stops.isEmpty() && addressInputView.stopOneFocused()){
                mapControllerView.blockGoogleMapInput(false);
                addressInputView.enableInitialLocations();
                addressInputView.show();
                addressInputView.focusDropoff();
                showConfirmButton();
                return;
            }

            // An open time picker under the list is undone too, which clears the drop-off and
            // date.
            if (pickupTimeView.isOpen())
            {
                undoPickupTimeView();
                return;
            }

            // When the address input is gone, stop editing was on top; the stop pin is hidden and
            // directions are requested again, and their answer opens the right panel.
            if(addressInputView.getVisibility() == View.GONE){
                mapControllerView.hideStopPin();
                if(DataService.data().pickupLocation != null && DataService.data().dropOffLocation != null){
                    new GetGoogleDirections(DataService.data().pickupLocation.getCoordinate(), DataService.data().dropOffLocation.getCoordinate(), DataService.data().stops, DateUtils.prepareDateForDirections(DataService.data().pickupDate, DataService.data().pickupLocation)).execute();
                    return;
                }
            }

            return;
        }

        // Backing out of the address input returns to the passenger list and clears the map,
        // except in a linked ride, whose one end must stay.
        if (addressInputView.isOpen() && !DataService.data().isLinkedRide())
        {
            undoAddressInputView();
            return;
        }

        if (pickupTimeView.isOpen())
        {
            undoPickupTimeView();
            return;
        }

        if (terminalView.isOpen())
        {
            undoTerminalView();
            return;
        }

        // Back from prices reopens the option or time panel; for an airport ride those are undone
        // as well, which ends at the address input with the drop-off cleared.
        if (pricesView.isOpen())
        {
            // undoPickupTimeView clears the drop-off, so it is saved first for the linked case
            // below.
            Location oldLocation = DataService.data().dropOffLocation;

            undoOpenPricesView();

            if (LocationUtils.isAirport(DataService.data().pickupLocation) ||
                    LocationUtils.isAirport(DataService.data().dropOffLocation))
            {
                undoPickupTimeView();
                undoPickupTimeOptionView();
            }


            // A ride linked to the pickup gets its airport drop-off back and reopens the airport
            // drop-off screen.
            if (DataService.data().isLinkedToPickup())
            {
                DataService.data().dropOffLocation = oldLocation;
                openFlightInfoActivity(false);
            }
            return;
        }

        if (pickupTimeOptionView.isOpen())
        {
            undoPickupTimeOptionView();
            return;
        }

        if (editHourlyRideView.isOpen())
        {
            undoEditHourlyRideView();
            return;
        }

        // While a marker's location is being edited, back does nothing past this point until
        // directions clear editingLocation.
        if (editingLocation) {
            return;
        }

        // In a plain new ride with the drop-off focused, back clears the drop-off and returns
        // focus to the pickup.
        if(addressInputView.dropOffFocused() && !DataService.data().isLinkedRide() && !DataService.data().returnRide && !DataService.data().isDuplicateRide()) {
            addressInputView.clearDropoffInputEditor();
            addressInputView.focusPickup();
            return;
        }



        // Back at the pickup clears the typed text in the fields and hides the confirm button,
        // then goes on to the checks below.
        if (addressInputView.pickupFocused())
        {
            addressInputView.clearInputEditors();
            hideConfirmButton();
        }

        // An admin account at an empty pickup with no other field focused reopens the passenger
        // picker instead of leaving.
        if ((DataService.data().selectedAccount != null) && DataService.data().selectedAccount.isAdmin() && (addressInputView.getCurrentLocation() == null) &&
                !addressInputView.dropOffFocused() && !addressInputView.stopOneFocused() && !addressInputView.stopTwoFocused() &&
                !DataService.data().isLinkedRide() && !DataService.isRideEditingInProgress())
        {
            prepareForEmployeePicker();
            return;
        }

        // During editing back cancels the edit and closes the screen.
        if (DataService.isRideEditingInProgress())
        {
            DataService.stopRideEditing(true);
            finish();
            return;
        }

        // Return, linked and duplicate rides each undo their setup in DataService before leaving;
        // a plain new ride reaches the end without calling super, so back keeps the screen open.
        if(DataService.data().returnRide){
            DataService.data().undoReturnRide();
            super.onBackPressed();
        }

        if(DataService.data().isLinkedRide()) {
            DataService.data().undoLinkedRide();
            super.onBackPressed();
        }

        if(DataService.data().isDuplicateRide()) {
            DataService.data().undoDuplicateRide();
            super.onBackPressed();
        }
    }

    /**
     * Returns false so the base class does not ask for storage permission by itself.
     */
    @Override
    protected boolean allowAutoStoragePermissionRequest()
    {
        return false;
    }

    /**
     * Results for the batch request and the call request are handled here; the base class sees
     * every result first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Closing the permission dialog resumes the activity, and this flag keeps that resume from
        // reloading the profile and panels.
        skipOnResume = true;
        getSideMenuView().loadCustomerInfo();

        // The batch result must carry at least two entries; a grant of either of the first two
        // shows the current position, but only when no pickup or drop-off is set yet.
        if ((requestCode == PERMISSIONS_REQUEST) && (grantResults.length >= 2))
        {
            if (((grantResults[0] == PackageManager.PERMISSION_GRANTED) || (grantResults[1] == PackageManager.PERMISSION_GRANTED)) &&
                    (DataService.data().pickupLocation == null) && (DataService.data().dropOffLocation == null))
            {
                showCurrentLocation();
            }
            // A third grant, when present, starts the screenshot observer.
            if (grantResults.length >= 3)
            {
                if (grantResults[2] == PackageManager.PERMISSION_GRANTED)
                {
                    startScreenshotObserver();
                }
            }
        }

        // The call is placed only when the permission is granted at the time the result arrives; a
        // refusal leaves the dialog's call undone.
        if (requestCode == CALL_PHONE_PERMISSION_REQUEST)
        {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
            {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5555550100"));
                startActivity(intent);
            }
        }
    }

    /**
     * Results are matched by request code; RESULT_OK moves the flow forward and RESULT_CANCELED
     * steps back for the flight and linked airport screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than OK or CANCELED reaches neither block and changes nothing.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // New seat choices change the price, so the header count is refreshed and prices
                // are fetched again.
                case CHILD_SEATS_REQUEST:
                    updateChildSeatsCount();
                    DataService.data().getPricing();
                    break;

                case DRIVER_NOTE_REQUEST:
                    pricesView.headerView.updateDriverNoteTitle();
                    break;

                // A valid flight skips the address input and goes straight to prices; a missing or
                // invalid flight falls back to choosing a pickup time.
                case FLIGHT_INFO_REQUEST:
                    if (DataService.data().flightInfo != null && !DataService.data().flightInfo.invalidFlight)
                    {
                        addressInputView.hide();
                        openPricesViewFromFlightInfo();
                    }
                    else
                    {
                        openPickupTimeView();
                    }
                    break;

                // Both linked airport screens continue to prices from the flight they returned.
                case AIRPORT_PICKUP_FOR_LINKED_RIDE:
                    addressInputView.hide();
                    openPricesViewFromFlightInfo();
                    break;

                case AIRPORT_DROPOFF_FOR_LINKED_RIDE:
                    addressInputView.hide();
                    openPricesViewFromFlightInfo();
                    break;

                // A guest was entered: this follows the same path as picking a passenger in the
                // list, centring the address input and loading recent locations and saved rides.
                case GUEST_RIDE:
                {
                    passengerView.close();
                    showOptionalActionBarWithTitle("Pickup Location");

                    LatLng latLng = null;

                    // The camera target is the pickup when editing, in a return ride or when one
                    // exists, and otherwise the last known position from the map controller.
                    if (DataService.data().isInEditMode())
                    {
                        latLng = new LatLng(DataService.data().pickupLocation.latitude, DataService.data().pickupLocation.longitude);
                    }
                    else if (DataService.data().returnRide)
                    {
                        latLng = new LatLng(DataService.data().pickupLocation.latitude, DataService.data().pickupLocation.longitude);
                    }
                    else if (DataService.data().pickupLocation != null)
                    {
                        latLng = new LatLng(DataService.data().pickupLocation.latitude, DataService.data().pickupLocation.longitude);
                    }
                    else
                    {
                        latLng = new LatLng(mapControllerView.lastKnownLocation.latitude, mapControllerView.lastKnownLocation.longitude);
                    }

                    addressInputView.highlightPickup();
                    addressInputView.onCameraIdle(latLng);
                    // A profile reload on the coming resume would reach prepareForEmployeePicker
                    // and clear the guest just chosen, so that resume is skipped.
                    skipOnResume = true;

                    if (DataService.data().pickupLocation != null || DataService.data().dropOffLocation != null)
                    {
                        setConfirmationButtonMode(ConfirmationButtonMode.Continue);
                    }

                    new GetRecentLocations(DataService.data().getPassengerProfileId()).execute();
                    GetSavedRides getSavedRides = prepareGetSavedRides();
                    if (getSavedRides != null)
                    {
                        getSavedRides.execute();
                    }
                    break;
                }

                default:
                    break;
            }
        }

        // Cancelling a flight screen steps back instead of going forward.
        if (resultCode == RESULT_CANCELED)
        {
            if (requestCode == FLIGHT_INFO_REQUEST)
            {
                // The flight screen was left, so any duration is dropped and the initial locations
                // in the address input are enabled again.
                DataService.data().rideDurationMinutes = null;
                addressInputView.enableInitialLocations();

                if (pickupTimeOptionView.isOpen())
                {
                    closePickupTimeOptionView();
                }

                // With no flight info at all, prices close and the flow returns to the time step.
                if (DataService.data().flightInfo == null)
                {
                    if (pricesView.isOpen())
                    {
                        closePricesView();
                    }

                    if (DataService.data().pickupDate != null)
                    {
                        if (DataService.data().rideDurationMinutes != null)
                        {
                            directionsRefreshSkipFlightInfoScreen = false;
                            openPickupTimeView();
                            return;
                        }

                        // The skip flag keeps the next directions answer from opening flight info
                        // again after it was just cancelled.
                        directionsRefreshSkipFlightInfoScreen = true;

                        if (pickupTimeView.isOpen())
                        {
                            undoPickupTimeView();
                            return;
                        }
                    }
                    else
                    {
                        // With no date yet the lead time is fetched; its directions answer opens
                        // the next panel without starting flight info again.
                        directionsRefreshSkipFlightInfoScreen = true;
                        fetchEarliestTime();
                    }
                }
            }
            else if (requestCode == AIRPORT_PICKUP_FOR_LINKED_RIDE)
            {
                // Cancelling the linked airport pickup screen goes on to choosing a pickup time.
                openPickupTimeView();
            }
            else if (requestCode == AIRPORT_DROPOFF_FOR_LINKED_RIDE && DataService.data().isLinkedToPickup())
            {
                // Cancelling the linked drop-off screen redraws the map with the airport drop-off
                // set again, so the rider picks the pickup next.
                mapControllerView.clearGoogleMap();
                initWithDropoff(DataService.data().dropOffLocation);
            }
        }
    }

    @Override
    protected int getContentLayout()
    {
        return R.layout.activity_home;
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "Home screen";
    }

    /**
     * Failures are handled by the base class; the override exists so this subscriber receives the
     * event.
     */
    @Subscribe
    @Override
    public void on(final NetworkEvents.ApiFailure event)
    {
        super.on(event);
    }

    /**
     * Rides in progress are stored on the ride data; a non-empty list tells the side menu to show
     * in-progress rides.
     */
    @Subscribe
    public void on(final NetworkEvents.GetTrackingRideSuccess event)
    {
        DataService.data().ridesForTracking = event.content;

        // Nothing here clears that menu state when the list comes back empty.
        if (DataService.data().ridesForTracking.size() > 0)
        {
            getSideMenuView().hasInProgressRides(true);
        }
    }

    /**
     * A loaded profile leads to loading its accounts; the progress indicator stays up until the
     * account answer hides it.
     */
    @Subscribe
    public void on(final NetworkEvents.GetCustomerProfileSuccess event)
    {
        showProgress();
        new GetCustomerAccount(DataService.data().getProfileId()).execute();
        getSideMenuView().loadCustomerInfo();
    }

    /**
     * Accounts are stored on the screen, the ride data and the account list. A saved account id
     * that is not among them is dropped, and every branch below ends in setSelectedAccountInfo,
     * which loads the passengers.
     */
    @Subscribe
    public void on(final NetworkEvents.GetCustomerAccountSuccess event)
    {
        hideProgress();

        accounts = event.content;
        DataService.data().customerAccounts = event.content;
        accountsView.setAccounts(event.content);
        accountHeaderView.showSelectedAccount();

        // An empty saved id means no account was saved, so there is nothing to check.
        if(!UserDefaultsService.loadAccountId().isEmpty()){
            checkIfSavedAccountExists(event.content, UserDefaultsService.loadAccountId());
        }

        // The first account becomes the default business account only when the extra asks for it,
        // no account id is saved and a non-null first account exists.
        if(getIntent().getExtras() != null){
            if(getIntent().getBooleanExtra(SET_BUSINESS_ACCOUNT_AS_DEFAULT, false)){
                if(UserDefaultsService.loadAccountId().isEmpty()) {
                    if (!accounts.isEmpty()){
                        if(accounts.get(0) != null){
                            accountHeaderView.setDefaultBusinessAccount(accounts.get(0));
                            setSelectedAccountInfo();
                        } else {
                            setSelectedAccountInfo();
                        }
                    } else {
                        setSelectedAccountInfo();
                    }
                } else {
                    setSelectedAccountInfo();
                }
            } else {
                setSelectedAccountInfo();
            }
        } else {
            setSelectedAccountInfo();
        }
    }

    /**
     * Recent locations are shown and tagged locations requested next; this is the second step of
     * the location chain.
     */
    @Subscribe
    public void on(final NetworkEvents.GetRecentLocationsSuccess event)
    {
        addressInputView.setRecentLocations(event.content);

        new GetTaggedLocations(DataService.data().getPassengerProfileId()).execute();
    }

    /**
     * Tagged locations lead to nearby airports around the camera; with an account selected, the
     * passenger's payment methods are loaded too.
     */
    @Subscribe
    public void on(final NetworkEvents.GetTaggedLocationsSuccess event)
    {
        addressInputView.setTaggedLocations(event.content);

        LatLng cameraPosition = mapControllerView.getCameraPosition();
        new GetNearbyAirports(cameraPosition.latitude, cameraPosition.longitude).execute();

        if (DataService.data().selectedAccount != null)
        {
            new GetPaymentsForProfileId(DataService.data().getPassengerProfileId(), DataService.data().getAccountCode()).execute();
        }
    }

    /**
     * After a tag is saved the tagged list is loaded again so it shows the new tag.
     */
    @Subscribe
    public void on(NetworkEvents.PutTagAddressSuccess event)
    {
        new GetTaggedLocations(DataService.data().getPassengerProfileId()).execute();
    }

    /**
     * The profile's payment methods are stored; account requirements are loaded only for a new
     * ride, and the customer's own payment methods are requested either way.
     */
    @Subscribe
    public void on(final NetworkEvents.GetPaymentsForProfileIdSuccess event)
    {
        DataService.data().paymentMethods = (ArrayList) event.content;

        if (!DataService.isRideEditingInProgress())
        {
            new GetAccountRequirements(DataService.data().getAccountCode(), DataService.data().getPassengerProfileId()).execute();
        }

        // This call reads the customer's profileId, so a customer is expected to be loaded by now.
        new GetPaymentsForCustomerId(DataService.data().getCustomer().profileId, DataService.data().getAccountCode()).execute();

    }

    @Subscribe
    public void on(final NetworkEvents.GetAccountRequirementsSuccess event)
    {
        DataService.data().accountRequirements = (ArrayList) event.content;
    }

    /**
     * The customer's methods are stored and, if none is selected yet, one is picked from them.
     */
    @Subscribe
    public void on(final NetworkEvents.GetPaymentsForCustomerIdSuccess event)
    {
        DataService.data().customerPaymentMethods = (ArrayList) event.content;

        // An existing selection is kept; only an empty selection is filled here.
        if(DataService.data().selectedPaymentMethod == null){
            if(DataService.data().customerPaymentMethods.size() > 0){
                // The loop stops at the first default method and takes that method's first card.
                // Until it finds one, each non-default entry makes element 0 the selection when
                // element 0 is direct billing or has at least one card. With [card method with one
                // card, default method], element 0 is taken with its card, then element 1 replaces
                // it.
                for(int i = 0; i < DataService.data().customerPaymentMethods.size(); i++){
                    if(DataService.data().customerPaymentMethods.get(i).defaultPaymentMethod){
                        DataService.data().selectedPaymentMethod = DataService.data().customerPaymentMethods.get(i);

                        if(DataService.data().customerPaymentMethods.get(i).cardList != null){
                            if(DataService.data().customerPaymentMethods.get(i).cardList.size() > 0){
                                DataService.data().selectedPaymentMethod.cardInfo = DataService.data().customerPaymentMethods.get(i).cardList.get(0);
                            }
                        }
                        break;
                    } else if(DataService.data().customerPaymentMethods.get(0).paymentMethod.equalsIgnoreCase("DIRECT_BILLING")){
                        // For direct billing no card is attached to the selection.
                        DataService.data().selectedPaymentMethod = DataService.data().customerPaymentMethods.get(0);
                    } else if(DataService.data().customerPaymentMethods.get(0).cardList != null){
                        if(DataService.data().customerPaymentMethods.get(0).cardList.size() > 0){
                            DataService.data().selectedPaymentMethod = DataService.data().customerPaymentMethods.get(0);
                            DataService.data().selectedPaymentMethod.cardInfo = DataService.data().customerPaymentMethods.get(0).cardList.get(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Nearby places are the last step of the location chain started by recent locations.
     */
    @Subscribe
    public void on(final NetworkEvents.GetNearbyPlacesSuccess event)
    {
        addressInputView.setNearbyPlaces(event.content);
    }

    /**
     * Nearby airports around the camera are shown, then nearby places are requested around the
     * same position.
     */
    @Subscribe
    public void on(final NetworkEvents.GetNearbyAirportsSuccess event)
    {
        addressInputView.setNearbyAirports(event.content);

        LatLng cameraPosition = mapControllerView.getCameraPosition();
        new GetNearbyPlaces(cameraPosition.latitude, cameraPosition.longitude).execute();
    }

    /**
     * Answers that arrive after the queue was cleared or after the field lost focus are dropped,
     * so a late answer cannot replace the list for a finished search.
     */
    @Subscribe
    public void on(NetworkEvents.GetAutocompleteAddressesSuccess event)
    {
        if (waitingForAutocompleteAddresses && addressInputView.hasEditorFocus())
        {
            addressInputView.showAutocompleteAddressesFromGoogle(event.content);
        }
    }

    /**
     * Website suggestions are shown first, and the place autocomplete lookup for the same saved
     * text is started; its answer comes through the autocomplete handler.
     */
    @Subscribe
    public void on(NetworkEvents.GetSuggestedLocationsWebsiteSuccess event)
    {
        if (waitingForAutocompleteAddresses && addressInputView.hasEditorFocus())
        {
            LatLng cameraPosition = mapControllerView.getCameraPosition();
            new GetAutocompleteAddresses(autocompleteText, cameraPosition.latitude, cameraPosition.longitude).execute();
            addressInputView.showSuggestedAddresses(event.content);
        }
    }

    /**
     * Airport matches follow the same rule as the other autocomplete answers: shown only while a
     * lookup is pending and a field has focus.
     */
    @Subscribe
    public void on(NetworkEvents.SearchAirportHomeSuccess event)
    {
        if (waitingForAutocompleteAddresses && addressInputView.hasEditorFocus())
        {
            addressInputView.showAutocompleteAirports(event.content);
        }
    }

    /**
     * A picked autocomplete place is resolved in two steps: its details give name and coordinates,
     * and GetPlace is asked with these.
     */
    @Subscribe
    public void on(NetworkEvents.GetPlaceDetailsSuccess event) throws IOException{
        Location location = event.content.location;
        String name = event.content.name;
        // Coordinates are sent as one string, for example latitude 40.1 and longitude -73.5 become
        // "40.1,-73.5".
        String latLngString = location.latitude + "," + location.longitude;

        new GetPlace(name, latLngString, DataService.data().getProfileId(), location.address, location.locationType).execute();
    }

    /**
     * A place that the check identifies as an airport is rebuilt from the airport record and
     * selected; otherwise the place built in the GetPlace handler is used.
     */
    @Subscribe
    public void on(NetworkEvents.CheckIfPlaceIsAirportSuccess event){
        // The airport's iata fills both iata and airportCode, and both type fields are set to
        // AIRPORT, so the airport checks used elsewhere treat it as an airport.
        if(event.content != null){
            Location loc = new Location();
            loc.address = event.content.name;
            loc.locationName = event.content.name;
            loc.city = event.content.city;
            loc.state = event.content.state;
            loc.iata = event.content.iata;
            loc.airportCode = event.content.iata;
            loc.country = event.content.country;
            loc.locationType = "AIRPORT";
            loc.type = "AIRPORT";
            loc.isPrivateFlight = false;
            loc.latitude = event.content.latitude;
            loc.longitude = event.content.longitude;

           addressInputView.selectPlaceDetails(loc);
            moveCameraToLocationAsync(loc.latitude, loc.longitude);
        } else {
           // A null answer means the place is not an airport, so the resolved place is selected as
           // it stands.
           addressInputView.selectPlaceDetails(locationFromDetails);
            moveCameraToLocationAsync(locationFromDetails.latitude, locationFromDetails.longitude);
        }
    }

    /**
     * A failed check falls back to the resolved place, the same as a non-airport answer.
     */
    @Subscribe
    public void on(NetworkEvents.CheckIfPlaceIsAirportFailure event){
       addressInputView.selectPlaceDetails(locationFromDetails);
        moveCameraToLocationAsync(locationFromDetails.latitude, locationFromDetails.longitude);
    }

    /**
     * The place answer is turned into a Location, completed with city and postal code from the
     * device geocoder, and then checked for being an airport; both check handlers select the
     * result.
     */
    @Subscribe
    public void on(final NetworkEvents.GetPlaceSuccess event) throws IOException{
        locationFromDetails = new Location();
        locationFromDetails.name = event.content.name;
        locationFromDetails.address = event.content.address;
        locationFromDetails.state = event.content.state;
        locationFromDetails.country = event.content.country;
        locationFromDetails.latitude = event.content.latitude;
        locationFromDetails.longitude = event.content.longitude;
        locationFromDetails.iata = event.content.iata;
        locationFromDetails.locationType = event.content.locationType;

        // A place without a street name uses its address as the street name.
        if(event.content.streetName == null){
            locationFromDetails.streetName = event.content.address;
        } else {
            locationFromDetails.streetName = event.content.streetName;
        }
        locationFromDetails.streetNo = event.content.streetNo;

        Geocoder geocoder;
        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        // An IOException from the geocoder leaves the method before the airport check is started.
        List<Address> addresses = geocoder.getFromLocation(locationFromDetails.latitude, locationFromDetails.longitude, 1);

        if (addresses != null && !addresses.isEmpty())
        {
            // City and postal code come from the first geocoder result only; with no result they
            // stay unset.
            locationFromDetails.city = addresses.get(0).getLocality();
            locationFromDetails.zip = addresses.get(0).getPostalCode();
        }

        // The check is the last step; its handlers read locationFromDetails, which is complete by
        // now.
        new CheckIfPlaceIsAirport(event.content.latitude, event.content.longitude).execute();
    }

    /**
     * Results of a nearby-name lookup choose what the field shows: an airport first in the list
     * wins; otherwise the first listed location replaces a summary location that has no city;
     * otherwise the summary location is used.
     */
    @Subscribe
    public void on(NetworkEvents.GetLocationsFromNearbyNameSuccess event){
        if(event.content.locations.size() > 0 && LocationUtils.isAirport(event.content.locations.get(0))) {
           addressInputView.selectPlaceDetails(event.content.locations.get(0));
        } else if (event.content.location.city == null && event.content.locations.size() > 0) {
           addressInputView.selectPlaceDetails(event.content.locations.get(0));
        } else {
           addressInputView.selectPlaceDetails(event.content.location);
        }
    }

    /**
     * On failure the event still carries a location, and that is selected.
     */
    @Subscribe
    public void on(NetworkEvents.GetLocationsFromNearbyNameFailure event){
        Location loc = event.content.location;

       addressInputView.selectPlaceDetails(loc);
    }

    /**
     * The lead time gives the earliest pickup: the map is cleared and redrawn from the ride data,
     * the earliest date is set on the time picker, and directions are requested for the pickup
     * date.
     */
    @Subscribe
    public void on(NetworkEvents.GetLeadTimeSuccess event)
    {
        mapControllerView.clearGoogleMap();
        mapControllerView.hideDropOffPin();
        refreshMapForEditing();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(DateUtils.getTimeZoneForLocation(DataService.data().pickupLocation));
        // The earliest date is now plus leadTime minutes; with leadTime 90 and a current time of
        // 14:00 it is 15:30.
        c.add(Calendar.MINUTE, event.content.leadTime);
        // An edited ride keeps its own pickup date; only a new ride takes the earliest date.
        if (!DataService.isRideEditingInProgress())
        {
            DataService.data().pickupDate = c.getTime();
        }
        pickupTimeView.setEarliestDate(c.getTime());

        // The directions answer decides which panel opens next, so this call must follow setting
        // the date.
        new GetGoogleDirections(DataService.data().pickupLocation.getCoordinate(), DataService.data().dropOffLocation.getCoordinate(), DataService.data().stops, DateUtils.prepareDateForDirections(DataService.data().pickupDate, DataService.data().pickupLocation)).execute();
    }

    /**
     * Directions are stored and drawn, and marker editing ends; unless the refresh came from a
     * time change, the next panel opens and accessory markers are placed.
     */
    @Subscribe
    public void on(NetworkEvents.GetGoogleDirectionsSuccess event)
    {
        // The progress indicator is hidden as soon as the route is in, before the next step may
        // show it again.
        hideProgressIfDataLoaded();
        DataService.data().directions = event.content;
        mapControllerView.showDirections(event.content);
        editingLocation = false;

        // A refresh caused by a time change only needed the new route, so no panel opens.
        if (directionsRefreshFromPickupTimeChange)
        {
            directionsRefreshFromPickupTimeChange = false;
            return;
        }

        // The next panel is chosen while directionsRefreshSkipFlightInfoScreen still holds its
        // value; it is cleared only afterwards.
        openProperViewAfterDirectionsInfo();
        showAccessoryMarkers();

        // The skip applies to this one answer only.
        if (directionsRefreshSkipFlightInfoScreen)
        {
            directionsRefreshSkipFlightInfoScreen = false;
        }
    }

    /**
     * The ETA route only refreshes the pickup time shown in the prices date view.
     */
    @Subscribe
    public void on(NetworkEvents.GetGoogleDirectionsForETASuccess event)
    {
        pricesView.dateView.updatePickupTime();
    }

    /**
     * The cars near the pickup: shown on the map, the nearest one gives the ride-now ETA.
     */
    @Subscribe
    public void on(NetworkEvents.GpsWebSocketSuccess event)
    {
        // Answers without car data leave the car markers as they are.
        if (event.content.data != null)
        {
            mapControllerView.updateCarMarkers(event.content.data);
        }
    }

    /**
     * The ride-now ETA is worked out from the route and shown on the pickup field; the ride-now
     * handler in the time picker later reads this ETA.
     */
    @Subscribe
    public void on(NetworkEvents.GetGoogleDirectionsForRideNowSuccess event)
    {
        DataService.data().eta = RideNowUtils.etaFromDirections(event.content);
        addressInputView.setRideNowViewVisibility(DataService.data().eta);
    }

    /**
     * The returned vehicle types are joined into one comma list and stored with the types
     * themselves, then point-to-point pricing is requested for the trip.
     */
    @Subscribe
    public void on(NetworkEvents.GetVehicleTypePointToPointSuccess event){
        String vehicleType = "";
        // Codes X, Y and Z become "X,Y,Z"; an empty answer gives an empty string.
        for(int i = 0; i < event.content.size(); i++){
            if(i == 0){
                vehicleType = event.content.get(i).vehicleTypeCode;
            } else {
                vehicleType = vehicleType + "," + event.content.get(i).vehicleTypeCode;
            }
        }

        // The stored type list is read again when prices arrive, to attach each type to its price.
        DataService.setVehicleTypeArray(event.content);
        DataService.setVehicleType(vehicleType);

        new GetPricingPointToPoint(DataService.data().getTrip(), DataService.data().getAccountCode()).execute();
    }

    /**
     * Each price gets the full vehicle type whose code matches its own; a price without a match
     * keeps its vehicleType as it was.
     */
    @Subscribe
    public void on(NetworkEvents.GetPricingPointToPointSuccess event){

        // Every stored type is compared with every price, so the work grows with both list sizes.
        for(int i = 0; i < DataService.data().getVehicleType().size(); i++){
            for(int j = 0; j < event.content.size(); j++){
                if(DataService.data().getVehicleType().get(i).vehicleTypeCode.equals(event.content.get(j).vehicleTypeCode)){
                    event.content.get(j).vehicleType = DataService.data().getVehicleType().get(i);
                }
            }
        }

        // The time panels close before prices open, so only one bottom panel is open.
        if (pickupTimeView.isOpen())
        {
            closePickupTimeView();
        }

        if (pickupTimeOptionView.isOpen())
        {
            closePickupTimeOptionView();
        }

        // With no prices a dialog explains the limit; its OK undoes the prices panel, which is
        // still opened below with an empty list.
        if (event.content.isEmpty())
        {
            showPricesLimitationDialog();
        }

        openPricesView(event.content);
        hideProgressIfDataLoaded();
    }

    /**
     * Ride-now availability is ignored while editing; a false answer hides the ride-now option and
     * a true answer does not show it again here.
     */
    @Subscribe
    public void on(NetworkEvents.GetAsapAvailabilitySuccess event)
    {
        if (!DataService.data().isInEditMode())
        {
            DataService.data().rideNowAvailable = event.content;

            if (!DataService.data().rideNowAvailable)
            {
                addressInputView.hidePickupRideNowView();
            }
        }
    }

    /**
     * Saved rides are reversed in place before display, and the list is shown only while the
     * pickup field is focused.
     */
    @Subscribe
    public void on(NetworkEvents.GetSavedRidesSuccess event)
    {
        ArrayList<SavedRide> savedRides = event.content.data;
        // Reversing changes the order of the list held in the event.
        Collections.reverse(savedRides);
        savedRidesView.setSavedRides(savedRides);

        // showSavedRidesView(true) also hides the strip when the list is empty.
        if (addressInputView.pickupFocused())
        {
            showSavedRidesView(true);
        }
    }

    /**
     * A failed load empties and hides the strip, so rides from a previous passenger are not
     * offered.
     */
    @Subscribe
    public void on(NetworkEvents.GetSavedRidesFailure event)
    {
        savedRidesView.setSavedRides(new ArrayList<>());
        hideSavedRidesView();
    }

    /**
     * The passenger list is filled and, unless a passenger is already set, opened; the address
     * input is then centred on the pickup or the last known position.
     */
    @Subscribe
    public void on(NetworkEvents.GetPassengersSuccess event)
    {
        hideProgress();
        passengerView.setPassengers(event.content);
        // An answer that comes after the passenger was chosen (Home asked again while loading) opens no second list
        if (DataService.data().passenger == null)
        {
            passengerView.open();
        }
        // The camera target follows the same order used after choosing a guest: pickup when
        // editing, in a return ride or when set, else the last known position.
        LatLng latLng = null;

        if (DataService.data().isInEditMode())
        {
            latLng = new LatLng(DataService.data().pickupLocation.latitude, DataService.data().pickupLocation.longitude);
        }
        else if (DataService.data().returnRide)
        {
            latLng = new LatLng(DataService.data().pickupLocation.latitude, DataService.data().pickupLocation.longitude);
        }
        else if (DataService.data().pickupLocation != null)
        {
            latLng = new LatLng(DataService.data().pickupLocation.latitude, DataService.data().pickupLocation.longitude);
        }
        else
        {
            LatLng myLatLng = new LatLng(mapControllerView.lastKnownLocation.latitude, mapControllerView.lastKnownLocation.longitude);
            latLng = myLatLng;
        }

        addressInputView.onCameraIdle(latLng);
    }

    /**
     * The terminal list opens as soon as the terminals arrive.
     */
    @Subscribe
    public void on(NetworkEvents.GetTerminalsForAirportSuccess event)
    {
        hideProgress();
        openTerminalView(event.content);
    }

    /**
     * The flight's airport code is matched against the airport results; the first match sets the
     * linked ride's drop-off (linked to pickup) or pickup (linked to drop-off) and ends the loop.
     */
    @Subscribe
    public void on(NetworkEvents.GetLocationsFromNameSuccess event)
    {
        for (Location location : event.content)
        {
            // Results that are not airports are passed over.
            if (!LocationUtils.isAirport(location))
            {
                continue;
            }

            // With no matching airport neither end is set, and only the progress indicator is
            // hidden.
            if (DataService.data().isLinkedToPickup() && location.iata.equals(DataService.data().flightInfo.departureAirport.iataCode))
            {
                initWithDropoff(location);
                break;
            }

            if (DataService.data().isLinkedToDropoff() && location.iata.equals(DataService.data().flightInfo.originArrivalAirport.iataCode))
            {
                initWithPickup(location);
                break;
            }
        }

        // Progress is hidden whether or not a match was found.
        hideProgressIfDataLoaded();
    }

    /**
     * A failed lookup only hides the progress indicator; both ends of the linked ride stay unset.
     */
    @Subscribe
    public void on(NetworkEvents.GetLocationsFromNameFailure event)
    {
        hideProgressIfDataLoaded();
    }

    /**
     * With an account selected, saved rides are asked for by account code and passenger id;
     * without one, by the customer id. Null is returned when there is neither an account code nor
     * an id.
     */
    private GetSavedRides prepareGetSavedRides()
    {
        String accountCode = null;

        Integer customerId = null;
        if (DataService.data().selectedAccount != null)
        {
            accountCode = DataService.data().selectedAccount.accountCode;
            customerId = DataService.data().getPassengerId();
        }
        else
        {
            customerId = DataService.data().getCustomerId();
        }

        // Both values missing means there is nobody to ask for, so callers must check for null
        // before executing.
        if (TextUtils.isEmpty(accountCode) && (customerId == null))
        {
            return null;
        }

        return new GetSavedRides(accountCode, customerId, 0, 20);
    }

    /**
     * Pickup and drop-off are swapped in the data and markers redrawn without moving the camera;
     * prices are fetched again only if the prices panel is open, and the route is always
     * requested.
     */
    private void reversePickupDropoff()
    {
        DataService.data().reversePickupDropoff();
        initWithLocations(DataService.data().pickupLocation, DataService.data().stops, DataService.data().dropOffLocation, null);
        showProgress();

        if (pricesView.isOpen())
        {
            DataService.data().getPricing();
        }

        new GetGoogleDirections(DataService.data().pickupLocation.getCoordinate(), DataService.data().dropOffLocation.getCoordinate(), DataService.data().stops, DateUtils.prepareDateForDirections(DataService.data().pickupDate, DataService.data().pickupLocation)).execute();
    }

    /**
     * Edit mode shows the edit action bar with a cancel button, turns ride now off, and draws the
     * edited ride once the map is ready, queuing that work if the map is not ready yet.
     */
    private void initForRideEditing()
    {
        setupRideEditingContinueMode();

        // Ride now is turned off for an edited ride; onResume turns it on again before this runs.
        mapControllerView.disableRideNow();

        // Drawing needs the map, so before it is ready the work waits in the map-ready queue and
        // onMapReady runs it.
        if (mapControllerView.isGoogleMapReady())
        {
            showRideEditingContinueMode();
        }
        else
        {
            onGoogleMapReadyPendingOps.add(new Runnable()
            {
                @Override
                public void run()
                {
                    showRideEditingContinueMode();
                }
            });
        }

        // Recent locations start the chain of tagged locations, airports, places and payments for
        // the edited ride's passenger.
        new GetRecentLocations(DataService.data().getPassengerProfileId()).execute();

        setConfirmationButtonMode(ConfirmationButtonMode.Continue);

        if (DataService.data().pickupLocation != null)
        {
            Location dropOffLocation = DataService.data().dropOffLocation;
        }
    }

    /**
     * Only the title and cancel button are set here; the bar is not shown until
     * showRideEditingContinueMode.
     */
    private void setupRideEditingContinueMode()
    {
        setOptionalActionBarTitle(getString(R.string.edit_ride));
        showCancelButtonInActionBar();
    }

    /**
     * Shows the edit bar, fills the fields from the ride data, draws a marker for each known
     * point, loads nearby places around the pickup and moves the camera to the pickup.
     */
    private void showRideEditingContinueMode()
    {
        showOptionalActionBarWithTitle(getString(R.string.edit_ride));
        showCancelButtonInActionBar();

        addressInputView.fillWithLocationData(DataService.data());

        // An hourly ride with a positive duration shows its drop-off field in hourly form.
        if ((DataService.data().rideDurationMinutes != null) && (DataService.data().rideDurationMinutes > 0) && DataService.data().isRideHourly)
        {
            addressInputView.setDropOffForHourlyRide(DataService.data().dropOffLocation);
        }

        if (DataService.data().pickupLocation != null)
        {
            mapControllerView.addPickupMarker(DataService.data().pickupLocation.getCoordinate());
        }
        // A round trip's drop-off is its pickup, so no separate drop-off marker is drawn.
        if (!DataService.data().roundTrip && DataService.data().dropOffLocation != null)
        {
            mapControllerView.addDropOffMarker(DataService.data().dropOffLocation.getCoordinate());
        }

        if (DataService.data().pickupLocation != null)
        {
            new GetNearbyPlaces(DataService.data().pickupLocation.latitude, DataService.data().pickupLocation.longitude).execute();
        }

        // One stop draws stop one; two stops draw both; any other count draws no stop marker.
        if (DataService.data().stops.size() == 1)
        {
            mapControllerView.addStopOneMarker(DataService.data().stops.get(0).getCoordinate());
        }

        if (DataService.data().stops.size() == 2)
        {
            mapControllerView.addStopOneMarker(DataService.data().stops.get(0).getCoordinate());
            mapControllerView.addStopTwoMarker(DataService.data().stops.get(1).getCoordinate());
        }

        // Centre pins are hidden because every known point now has a fixed marker.
        hideMapLocationPins();

        // The camera move reads the pickup's coordinates, so a pickup must be set; onResume
        // restores the default pickup before editing starts.
        moveCameraToLocationAsync(DataService.data().pickupLocation.latitude, DataService.data().pickupLocation.longitude);
    }

    /**
     * The return ride is built in DataService from the ride just booked, and markers and fields
     * are drawn from it with the camera on its drop-off.
     */
    private void initForReturnRide()
    {
        DataService.data().initReturnRide();

        // The duplicate flag is remembered so the confirmation screen is told this return ride is
        // a duplicate.
        if ((getIntent().getExtras() != null) && (getIntent().getBooleanExtra(DUPLICATED_RETURN_RIDE, false))){
            duplicated_return_ride = true;
        }
        initWithLocations(DataService.data().pickupLocation, DataService.data().stops, DataService.data().dropOffLocation, DataService.data().dropOffLocation);
    }

    /**
     * The duplicate's data comes from DataService; when it is a duplicate of a return ride, pickup
     * and drop-off are swapped before drawing.
     */
    private void initForDuplicateRide()
    {
        DataService.data().initDuplicateRide();
        // Swapping before drawing means the markers and fields already show the swapped ends.
        if ((getIntent().getExtras() != null) && (getIntent().getBooleanExtra(DUPLICATED_RETURN_RIDE, false))){
            DataService.data().reversePickupDropoff();
        }
        initWithLocations(DataService.data().pickupLocation, DataService.data().stops, DataService.data().dropOffLocation, DataService.data().dropOffLocation);
        showProgress();
    }

    /**
     * The saved ride's data comes from DataService and is drawn with the camera on the drop-off.
     */
    private void initForSavedRide()
    {
        DataService.data().initSavedRide();
        initWithLocations(DataService.data().pickupLocation, DataService.data().stops, DataService.data().dropOffLocation, DataService.data().dropOffLocation);
        showProgress();
    }

    /**
     * Looks the flight's airport up by its code; GetLocationsFromNameSuccess sets it as the linked
     * ride's drop-off (linked to pickup) or pickup (linked to drop-off).
     */
    private void initForLinkedRide()
    {
        showProgress();
        new GetLocationsFromName(DataService.data().isLinkedToPickup() ? DataService.data().flightInfo.departureAirport.iataCode
                : DataService.data().flightInfo.originArrivalAirport.iataCode).execute();
    }

    /**
     * Markers and fields are drawn from the given locations, the saved rides strip is hidden,
     * pending autocomplete is cancelled and the optional bar hidden. pickupLocation and stops must
     * not be null.
     */
    private void initWithLocations(final Location pickupLocation, ArrayList<Location> stops, final Location dropOffLocation, final Location cameraLocation)
    {
        mapControllerView.addPickupMarker(pickupLocation.getCoordinate());

        // A round trip draws no drop-off marker, since its drop-off is its pickup.
        if (!DataService.data().roundTrip && (dropOffLocation != null))
        {
            mapControllerView.addDropOffMarker(dropOffLocation.getCoordinate());
        }

        addressInputView.fillWithLocationData(DataService.data());

        hideSavedRidesView();

        // Stop markers are drawn for one or two stops; any other count draws none.
        if (stops.size() == 1)
        {
            mapControllerView.addStopOneMarker(stops.get(0).getCoordinate());
        }

        if (stops.size() == 2)
        {
            mapControllerView.addStopOneMarker(stops.get(0).getCoordinate());
            mapControllerView.addStopTwoMarker(stops.get(1).getCoordinate());
        }

        hideMapLocationPins();

        // A null camera location leaves the camera where it is.
        if (cameraLocation != null)
        {
            moveCameraToLocationAsync(cameraLocation.latitude, cameraLocation.longitude);
        }
        // Any pending lookup is cancelled so a late list does not cover the locations just filled
        // in.
        clearAutocompleteAddressesQueue();

        hideOptionalActionBar();
    }

    /**
     * Sets the linked ride's pickup from the airport found: map listeners attach here, the camera
     * jumps to the pickup, and a new ride moves focus to the drop-off selection.
     */
    private void initWithPickup(final Location pickupLocation)
    {
        // A linked ride that is not a return ride gets its map listeners here rather than in
        // onCreate.
        setMapControllerViewListeners(mapControllerView);

        DataService.data().pickupLocation = pickupLocation;
        // The camera is set directly rather than posted, so the pickup is centred before the
        // drop-off selection opens.
        mapControllerView.setCameraToLocation(pickupLocation.latitude, pickupLocation.longitude);
        addressInputView.setInitialPickupLocation(pickupLocation);
        mapControllerView.addPickupMarker(pickupLocation.getCoordinate());
        mapControllerView.hidePickupPin();

        // While editing, focus stays where it is and the drop-off selection is not opened.
        if (!DataService.isRideEditingInProgress())
        {
            addressInputView.focusDropoff();
            addressInputView.openDropoffAddressSelectionView();
        }

        // An hourly ride with a positive duration shows the hourly drop-off form.
        if ((DataService.data().rideDurationMinutes != null) && (DataService.data().rideDurationMinutes > 0) && DataService.data().isRideHourly)
        {
            addressInputView.setDropOffForHourlyRide();
        }
    }

    /**
     * Sets the linked ride's drop-off from the airport found, attaches the map listeners, centres
     * the camera on it and opens the pickup selection.
     */
    private void initWithDropoff(final Location dropOffLocation)
    {
        setMapControllerViewListeners(mapControllerView);

        DataService.data().dropOffLocation = dropOffLocation;
        mapControllerView.setCameraToLocation(dropOffLocation.latitude, dropOffLocation.longitude);
        // The drop-off field is filled in its linked form and the pickup selection opens next.
        addressInputView.setDropoffForLinkedPickup(dropOffLocation);
        addressInputView.openPickupAddressSelectionView();
    }

    /**
     * Attaches the map, ride-now and marker listeners; the parameter shadows the field, and every
     * call here passes that same field.
     */
    private void setMapControllerViewListeners(MapControllerView mapControllerView)
    {
        mapControllerView.setMapControllerViewListener(new MapControllerView.Listener()
        {
            // Remembers whether the last camera move was started by the user, so the idle handler
            // knows whether the centre is a new choice.
            boolean wasInitiatedByUser = false;

            // The first map callback: input is unblocked, the current position is shown for an
            // empty ride, queued map work runs, and the camera goes to the pickup or else the
            // drop-off unless an edit is in progress.
            @Override
            public void onMapReady()
            {
                mapControllerView.blockGoogleMapInput(false);

                // The current position is used only when neither end is set, so a prepared ride
                // keeps its own view.
                if ((DataService.data().pickupLocation == null) && (DataService.data().dropOffLocation == null))
                {
                    showCurrentLocation();
                }

                // Queued work runs once and the queue is cleared, so a later ready callback does
                // not repeat it.
                for (Runnable runnable : onGoogleMapReadyPendingOps)
                {
                    runnable.run();
                }

                onGoogleMapReadyPendingOps.clear();

                // Edits place the camera themselves, so nothing is moved here for them.
                if (DataService.isRideEditingInProgress() || editingLocation)
                {
                    return;
                }

                if (DataService.data().pickupLocation != null)
                {
                    moveCameraToLocationAsync(DataService.data().pickupLocation.latitude, DataService.data().pickupLocation.longitude);
                    return;
                }

                if (DataService.data().dropOffLocation != null)
                {
                    moveCameraToLocationAsync(DataService.data().dropOffLocation.latitude, DataService.data().dropOffLocation.longitude);
                }
            }

            // The origin is stored for the following idle; only user moves tell the address input
            // that a move started.
            @Override
            public void onCameraMoveStarted(boolean wasInitiatedByUser)
            {
                this.wasInitiatedByUser = wasInitiatedByUser;

                // Programmatic moves do not disturb the address input.
                if (!wasInitiatedByUser)
                {
                    return;
                }

                addressInputView.onCameraMoveStarted();
            }

            // On each idle the address input gets a position to look up, then queued idle work
            // runs and is cleared.
            @Override
            public void onCameraIdle()
            {
                LatLng latLng = mapControllerView.getCameraPosition();
                // The skip flag drops exactly one idle and is cleared by it.
                if (!skipFirstDropoffCameraIdleAddressUpdate)
                {
                    // A user move sends the new map centre for lookup.
                    if (wasInitiatedByUser)
                    {
                        addressInputView.onCameraIdle(latLng);
                    }
                    else
                    {
                        // After a programmatic move the focused field's own location is sent
                        // again, so the field keeps its place instead of taking the map centre.
                        Location location = addressInputView.getCurrentLocation();
                        if (location != null)
                        {
                            addressInputView.onCameraIdle(location.getCoordinate());
                        }
                    }
                }
                else
                {
                    // The skipped idle is consumed here; the next idle is handled normally.
                    skipFirstDropoffCameraIdleAddressUpdate = false;
                }

                // Idle work such as accessory markers runs after the address update, once the
                // camera has settled.
                for (Runnable runnable : onGoogleMapIdlePendingOps)
                {
                    runnable.run();
                }

                onGoogleMapIdlePendingOps.clear();
            }
        });

        // When the map controller ends ride now, the ride-now option on the pickup field is
        // hidden.
        mapControllerView.setRideNowListener(new MapControllerView.RideNowListener()
        {
            @Override
            public void hideRideNowView()
            {
                addressInputView.hidePickupRideNowView();
            }
        });

        // Tapping a marker closes the open panels, redraws the map and moves focus to that point's
        // field with its location loaded, so the rider can move it.
        mapControllerView.setMarkerSelectedListener(new MapControllerView.MarkerSelectedListener()
        {
            // The camera move reads the pickup's coordinates, so a pickup marker implies a set
            // pickup.
            @Override
            public void onPickupMarkerSelected()
            {
                setupForEdit();

                moveCameraToLocationAsync(DataService.data().pickupLocation.latitude, DataService.data().pickupLocation.longitude);
                addressInputView.setCurrentLocationForFocusedField(DataService.data().pickupLocation);
                addressInputView.focusPickup();
            }

            @Override
            public void onStopOneMarkerSelected()
            {
                // A stop marker tap is ignored when that stop is not in the ride data.
                if (DataService.data().stops.isEmpty())
                {
                    return;
                }

                setupForEdit();
                moveCameraToLocationAsync(DataService.data().stops.get(0).latitude, DataService.data().stops.get(0).longitude);
                addressInputView.setCurrentLocationForFocusedField(DataService.data().stops.get(0));
                showOptionalActionBarWithTitle(getString(R.string.add_edit_stops));
                addressInputView.showAsAddStops(DataService.data().stops);
                addressInputView.focusStopOne();
            }

            @Override
            public void onStopTwoMarkerSelected()
            {
                if (DataService.data().stops.size() < 2)
                {
                    return;
                }

                setupForEdit();
                moveCameraToLocationAsync(DataService.data().stops.get(1).latitude, DataService.data().stops.get(1).longitude);
                addressInputView.setCurrentLocationForFocusedField(DataService.data().stops.get(1));
                showOptionalActionBarWithTitle(getString(R.string.add_edit_stops));
                addressInputView.showAsAddStops(DataService.data().stops);
                addressInputView.focusStopTwo();
            }

            @Override
            public void onDropoffMarkerSelected()
            {
                setupForEdit();

                moveCameraToLocationAsync(DataService.data().dropOffLocation.latitude, DataService.data().dropOffLocation.longitude);
                addressInputView.setCurrentLocationForFocusedField(DataService.data().dropOffLocation);
                addressInputView.focusDropoff();
            }

            // Every bottom panel is closed and the address input shown; marking the edit keeps
            // onMapReady and back presses from moving things until directions come back.
            private void setupForEdit()
            {
                editingLocation = true;

                if (pickupTimeView.isOpen())
                {
                    pickupTimeView.close();
                }
                if (terminalView.isOpen())
                {
                    terminalView.close();
                }
                if (pricesView.isOpen())
                {
                    pricesView.close();
                }
                if (pickupTimeOptionView.isOpen())
                {
                    pickupTimeOptionView.close();
                }
                if (editHourlyRideView.isOpen())
                {
                    editHourlyRideView.close();
                }

                // Accessory markers are removed and markers redrawn so only plain points are shown
                // while editing.
                addressInputView.show();
                addressInputView.enableInitialLocations();
                removeAccessoryMarkers();
                refreshMapForEditing();
            }
        });
    }

    /**
     * Wires the address input's callbacks: highlight changes save the field being left and move
     * pins and camera, selections store locations and start routing, and clears undo them.
     */
    private void setupAddressInputViewListener()
    {
        addressInputView.setAddressInputViewListener(new AddressInputView.Listener()
        {
            // The field highlighted last; when focus moves to another field its location is
            // written to the ride data. A selection resets it so the next switch writes nothing
            // stale.
            AddressInputView.EditorType lastType = null;

            // A highlight writes the field being left, updates title, button, fields, markers and
            // pin, unblocks the map when no list covers it, and shows saved rides only for a
            // non-linked pickup.
            @Override
            public void onHighlighted(AddressInputEditorView view, AddressInputView.EditorType type)
            {
                if (type == AddressInputView.EditorType.Dropoff)
                {
                    directionsRefreshSkipFlightInfoScreen = false;
                    // the pickup taken from the map: the cars near it
                    if (DataService.data().pickupLocation != null)
                    {
                        WebSocketService.sendGpsWebSocketRequest(DataService.data().pickupLocation.getCoordinate());
                    }
                }

                // In a linked ride the airport end is fixed: highlighting it moves focus to the
                // other end and stops here.
                if(DataService.data().isLinkedRide()) {
                    switch (type)
                    {
                        case Pickup:
                            if(DataService.data().isLinkedToDropoff()) {
                                addressInputView.focusDropoff();
                                return;
                            }
                            break;
                        case Dropoff:
                            if(DataService.data().isLinkedToPickup()) {
                                addressInputView.focusPickup();
                                return;
                            }
                            break;
                        case Stop1:
                        case Stop2:
                            break;
                    }
                }

                // The location being left is stored before the UI for the new field reads the ride
                // data, so fields and markers show it.
                setProperLocationOnHighlightChange(type);
                setupUiForEditorType(type);
                refreshAddressInputForEditing();
                refreshMapForEditing();
                showProperMapPin(type);

                // Map input is unblocked only when no options list covers the map and the map is
                // ready.
                if (!addressInputView.isOptionsViewVisible() && mapControllerView.isGoogleMapReady())
                {
                    mapControllerView.blockGoogleMapInput(false);
                }

                // Saved rides are offered only for the pickup of a non-linked ride; every other
                // field hides them.
                if ((type == AddressInputView.EditorType.Pickup) && !DataService.data().isLinkedRide())
                {
                    showSavedRidesView(false);
                }
                else
                {
                    hideSavedRidesView();
                }
            }

            // On a switch to a different field the location held by the field being left is
            // written to the ride: pickup directly, stops by slot. A drop-off being left writes
            // nothing here.
            private void setProperLocationOnHighlightChange(AddressInputView.EditorType type)
            {
                Location currentLocation = addressInputView.getCurrentLocation();
                if (currentLocation != null)
                {
                    // Highlighting the same field again, or the first highlight, writes nothing.
                    if ((lastType != null) && (lastType != type))
                    {
                        Location oldLocation = new Location(currentLocation);
                        switch (lastType)
                        {
                            case Pickup:
                                // The pickup takes the current location object itself, while stops
                                // take a copy.
                                DataService.data().pickupLocation = currentLocation;

                                break;

                            // With no stops the copy is appended; otherwise slot 0 is replaced.
                            case Stop1:
                                if (DataService.data().stops.size() > 0)
                                {
                                    DataService.data().stops.set(0, oldLocation);
                                }
                                else
                                {
                                    DataService.data().stops.add(oldLocation);
                                }
                                break;

                            // With fewer than two stops the copy is appended, so with an empty
                            // list a second-stop value lands in slot 0.
                            case Stop2:
                                if (DataService.data().stops.size() > 1)
                                {
                                    DataService.data().stops.set(1, oldLocation);
                                }
                                else
                                {
                                    DataService.data().stops.add(oldLocation);
                                }
                                break;

                        }
                    }
                }
                lastType = type;
            }

            // Sets the title and confirm mode for the field and, for anything but the pickup,
            // moves the camera to that field's stored location and loads it into the field.
            private void setupUiForEditorType(AddressInputView.EditorType type)
            {
                Integer actionBarTitle = null;
                ConfirmationButtonMode confirmationButtonMode = null;
                LatLng cameraLatLng = null;
                Location location = null;

                switch (type)
                {
                    case Pickup:
                        actionBarTitle = R.string.pickup_location;
                        confirmationButtonMode = ConfirmationButtonMode.Pickup;

                        if (DataService.data().pickupLocation != null)
                        {
                            cameraLatLng = DataService.data().pickupLocation.getCoordinate();
                            location = DataService.data().pickupLocation;
                        }

                        break;

                    case Dropoff:
                        actionBarTitle = R.string.destination;
                        confirmationButtonMode = ConfirmationButtonMode.Dropoff;

                        if (DataService.data().dropOffLocation != null)
                        {
                            cameraLatLng = DataService.data().dropOffLocation.getCoordinate();
                            location = DataService.data().dropOffLocation;
                        }

                        break;

                    case Stop1:
                    case Stop2:
                        actionBarTitle = R.string.add_edit_stops;
                        confirmationButtonMode = ConfirmationButtonMode.Stop;

                        if ((type == AddressInputView.EditorType.Stop1) && (DataService.data().stops.size() > 0))
                        {
                            cameraLatLng = DataService.data().stops.get(0).getCoordinate();
                            location = DataService.data().stops.get(0);
                        }

                        if ((type == AddressInputView.EditorType.Stop2) && (DataService.data().stops.size() > 1))
                        {
                            cameraLatLng = DataService.data().stops.get(1).getCoordinate();
                            location = DataService.data().stops.get(1);
                        }

                        break;
                }

                setOptionalActionBarTitle(getString(actionBarTitle));

                setConfirmationButtonMode(confirmationButtonMode);

                // The pickup is left alone, so the camera stays where the pickup pin is.
                if ((cameraLatLng != null) && (type != AddressInputView.EditorType.Pickup))
                {
                    moveCameraToLocationAsync(cameraLatLng.latitude, cameraLatLng.longitude);
                }

                if ((location != null) && (type != AddressInputView.EditorType.Pickup))
                {
                    addressInputView.setCurrentLocationForFocusedField(location);
                }
            }

            // All centre pins are hidden, then the focused field's pin is shown and its fixed
            // marker removed, so the pin and marker never both mark that point.
            private void showProperMapPin(AddressInputView.EditorType type)
            {
                hideMapLocationPins();
                switch (type)
                {
                    case Pickup:
                        mapControllerView.showPickupPin();
                        // Clearing the marker lets the pin in the map centre stand for the point
                        // being moved.
                        mapControllerView.clearPickupMarker();
                        break;
                    case Dropoff:
                        mapControllerView.showDropOffPin();
                        mapControllerView.clearDropoffMarker();
                        break;
                    case Stop1:
                        mapControllerView.showStopPin();
                        mapControllerView.clearStopOneMarker();
                        break;
                    case Stop2:
                        mapControllerView.showStopPin();
                        mapControllerView.clearStopTwoMarker();
                        break;
                }
            }

            // A picked location gets a marker and the camera, any lookup is cancelled, and the
            // ride data for that field is updated; the drop-off and stops may start the lead time
            // or route requests.
            @Override
            public void onLocationSelected(Location location, AddressInputEditorView view, AddressInputView.EditorType type)
            {
                // Reset so the next highlight change does not write the field's old location over
                // the one just picked.
                lastType = null;
                addProperMapMarker(location, type);
                clearAutocompleteAddressesQueue();

                switch (type)
                {
                    case Pickup:
                        // When the drop-off equals the current pickup, as a round trip sets it,
                        // the drop-off moves with the new pickup.
                        if ((DataService.data().dropOffLocation != null) && (DataService.data().dropOffLocation.equals(DataService.data().pickupLocation)))
                        {
                            DataService.data().dropOffLocation = location;
                            addProperMapMarker(location, AddressInputView.EditorType.Dropoff);
                        }

                        // Temp copies keep the last picked ends for later use, such as the hourly
                        // drop-off field.
                        DataService.data().pickupLocationTemp = location;
                        String flightNo = "";

                        // Keep the flight number of the ride being edited when the pickup changes
                        if(DataService.data().isInEditMode()) {
                            if (DataService.data().pickupLocation != null && DataService.data().pickupLocation.flightNumber != null)
                                flightNo = DataService.data().pickupLocation.flightNumber;
                        }

                        DataService.data().pickupLocation = location;
                        // Cars near the new pickup are requested over the socket; their positions
                        // come back as GpsWebSocketSuccess.
                        WebSocketService.sendGpsWebSocketRequest(location.getCoordinate());

                        // Only in edit mode is the flight number kept from the old pickup; a new
                        // ride's pickup keeps the one it came with.
                        if(DataService.data().isInEditMode()) {
                            if (DataService.data().pickupLocation != null)
                                DataService.data().pickupLocation.flightNumber = flightNo;
                        }

                        break;

                    case Dropoff:
                        DataService.data().dropOffLocationTemp = location;
                        DataService.data().dropOffLocation = location;
                        // Picking a real drop-off ends round trip mode.
                        DataService.data().roundTrip = false;
                        if (DataService.data().pickupLocation == null)
                        {
                            addressInputView.focusPickup();
                        }
                        // With both ends set the lead time is fetched; its answer requests
                        // directions and those open the next panel.
                        if ((DataService.data().pickupLocation != null && DataService.data().dropOffLocation != null))
                        {
                            fetchEarliestTime();
                        }
                        break;

                    case Stop1:
                        if ((DataService.data().pickupLocation != null && DataService.data().dropOffLocation != null))
                        {
                            refreshRoute(); // a round trip's first stop comes before any pickup time
                        }
                        break;

                    case Stop2:
                        if ((DataService.data().pickupLocation != null && DataService.data().dropOffLocation != null))
                        {
                            new GetGoogleDirections(DataService.data().pickupLocation.getCoordinate(), DataService.data().dropOffLocation.getCoordinate(), DataService.data().stops, DateUtils.prepareDateForDirections(DataService.data().pickupDate, DataService.data().pickupLocation)).execute();
                        }
                        break;
                }
            }

            // Places the fixed marker for the field and moves the camera to it.
            private void addProperMapMarker(Location location, AddressInputView.EditorType type)
            {
                hideMapLocationPins();
                switch (type)
                {
                    case Pickup:
                        mapControllerView.addPickupMarker(location.getCoordinate());
                        break;
                    case Dropoff:
                        mapControllerView.addDropOffMarker(location.getCoordinate());
                        break;
                    case Stop1:
                        mapControllerView.addStopOneMarker(location.getCoordinate());
                        break;
                    case Stop2:
                        mapControllerView.addStopTwoMarker(location.getCoordinate());
                        break;
                }
                LatLng latLng = location.getCoordinate();

                // A pickup with no drop-off yet uses the zoom-delta move with a delta of 0; every
                // other case uses the plain move.
                if ((type == AddressInputView.EditorType.Pickup) && (DataService.data().dropOffLocation == null))
                {
                    moveCameraToLocationWithZoomDeltaAsync(latLng.latitude, latLng.longitude, 0.0f);
                }
                else
                {
                    moveCameraToLocationAsync(latLng.latitude, latLng.longitude);
                }
            }

            // With both ends set, a known date asks for directions at once; without a date the
            // lead time is fetched first, and its answer asks for directions.
            private void refreshRoute()
            {
                if ((DataService.data().pickupLocation != null && DataService.data().dropOffLocation != null))
                {
                    if (DataService.data().pickupDate != null)
                    {
                        showProgress();
                        new GetGoogleDirections(DataService.data().pickupLocation.getCoordinate(), DataService.data().dropOffLocation.getCoordinate(), DataService.data().stops, DateUtils.prepareDateForDirections(DataService.data().pickupDate, DataService.data().pickupLocation)).execute();
                    }
                    else
                    {
                        fetchEarliestTime();
                    }
                }
            }

            // Flight info is kept only when the pickup is the flight's arrival airport or the
            // drop-off its departure airport; in every other case it is dropped.
            private void updateFlightInfoOnLocationChange()
            {
                if (!LocationUtils.isAirport(DataService.data().pickupLocation) && !LocationUtils.isAirport(DataService.data().dropOffLocation))
                {
                    DataService.data().flightInfo = null;
                }

                // && binds tighter than ||, so each side pairs an airport end with its own check
                // against the flight.
                if (LocationUtils.isAirport(DataService.data().pickupLocation) && (LocationUtils.isArrivalAirport(DataService.data().pickupLocation.iata, DataService.data().flightInfo)) ||
                        (LocationUtils.isAirport(DataService.data().dropOffLocation) && (LocationUtils.isDepartureAirport(DataService.data().dropOffLocation.iata, DataService.data().flightInfo))))
                {
                    return;
                }

                DataService.data().flightInfo = null;
            }

            // Clearing pickup or drop-off empties it in the ride data; clearing a stop depends on
            // the mode. The field's UI is then refreshed and the route requested again.
            @Override
            public void onClearLocation(AddressInputEditorView view, AddressInputView.EditorType type)
            {
                switch (type)
                {
                    case Pickup:
                        DataService.data().pickupLocation = null;
                        break;
                    case Dropoff:
                        DataService.data().dropOffLocation = null;
                        break;

                    case Stop1:
                    case Stop2:
                        // While editing, clearing a stop shows the edit view again with the map
                        // redrawn.
                        if (DataService.isRideEditingInProgress())
                        {
                            addressInputView.show();
                            showRideEditingContinueMode();
                            refreshMapForEditing();
                        }
                        else if (DataService.data().roundTrip && DataService.data().stops.isEmpty())
                        {
                            // A round trip whose stop list is empty goes back before prices and
                            // time, marks isFromRoundTrip, and returns without the UI refresh
                            // below.
                            undoOpenPricesView();
                            undoPickupTimeView();
                            closePricesView();
                            closePickupTimeView();
                            DataService.data().isFromRoundTrip = true;
                            return;
                        }
                        else
                        {
                            pricesView.open();
                        }
                        break;
                }

                // The field's UI and pin are refreshed; a cleared stop then hides its pin again.
                setupUiForEditorType(type);
                refreshMapForEditing();
                showProperMapPin(type);

                if (type == AddressInputView.EditorType.Stop1)
                {
                    mapControllerView.hideStopPin();
                }
                if (type == AddressInputView.EditorType.Stop2)
                {
                    mapControllerView.hideStopPin();
                }

                // With both ends still set the route is refreshed; otherwise this does nothing.
                refreshRoute();
            }

            // A round trip sets the drop-off to the pickup, blocks the initial locations and
            // switches to stop editing, focusing the first free stop slot.
            @Override
            public void roundTripSelected()
            {
                DataService.data().roundTrip = true;

                // Drop-off and pickup are then the same Location object, which the pickup
                // selection case relies on to move both together.
                DataService.data().dropOffLocation = DataService.data().pickupLocation;
                mapControllerView.hideDropOffPin();
                // Initial locations are blocked so the fixed ends cannot be changed while a stop
                // is chosen.
                addressInputView.blockInitialLocations();
                addressInputView.fillWithLocationData(DataService.data());
                addressInputView.showAsAddStops(DataService.data().stops);

                // With no stops the first slot is focused, otherwise the second.
                if (DataService.data().stops.isEmpty())
                {
                    addressInputView.focusStopOne();
                }
                else
                {
                    addressInputView.focusStopTwo();
                }
            }

            // A name from the map goes only to the focused stop field, and only while map gestures
            // are enabled.
            @Override
            public void setStopLocation(String location){

                // Both checks use the same gesture condition, so a disabled map updates neither
                // stop.
                if (mapControllerView.uiGesturesEnabled() && addressInputView.stopOneFocused()) {
                    addressInputView.setStopOneLocationName(location);
                }

                if (mapControllerView.uiGesturesEnabled() && addressInputView.stopTwoFocused()) {
                    addressInputView.setStopTwoLocationName(location);
                }
            }

            // The linked drop-off is shown with its marker and camera, its pin hidden, pending
            // lookups cancelled and the bar and saved rides hidden.
            @Override
            public void onDropOffForLinkedPickup(Location dropOffLocation)
            {
                moveCameraToLocationAsync(dropOffLocation.latitude, dropOffLocation.longitude);
                mapControllerView.addDropOffMarker(dropOffLocation.getCoordinate());
                mapControllerView.hideDropOffPin();
                clearAutocompleteAddressesQueue();
                hideOptionalActionBar();
                hideSavedRidesView();
            }

            // Adding a stop from the map shows the stop pin, unblocks the map and switches the
            // confirm button to Stop.
            @Override
            public void onAddStopFromCurrent()
            {
                mapControllerView.showStopPin();
                mapControllerView.blockGoogleMapInput(false);
                setOptionalActionBarTitle(getString(R.string.stops));
                showConfirmButton();
                setConfirmationButtonMode(ConfirmationButtonMode.Stop);
                updateMapPadding();
            }

            // The chosen value is stored as it is in rideDurationMinutes, the ride is marked
            // hourly, and the drop-off field shows the hourly hint.
            @Override
            public void onBTHRideSelected(int hours)
            {
                DataService.data().rideDurationMinutes = hours;
                DataService.data().isRideHourly = true;
                addressInputView.setDropOffHintForHourlyRide();
            }

            // Shows the phone number with a call button; without the call permission the
            // permission is requested instead, and the call is placed from the permission result.
            @Override
            public void onAsDirectedSelected()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this)
                        .setMessage("+15555550100")
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.call, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The permission is checked at tap time, since it may have been
                                // granted or revoked since the dialog opened.
                                if (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.CALL_PHONE) !=
                                        PackageManager.PERMISSION_GRANTED)
                                {
                                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION_REQUEST);
                                    return;
                                }

                                Intent mIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+15555550100"));
                                startActivity(mIntent);
                            }
                        });

                builder.show();
            }

            // Clearing trip data is ignored while a ride is being edited.
            @Override
            public void onClearTripData()
            {
                if (!DataService.isRideEditingInProgress())
                {
                    clearTripData();
                }
            }

            // The camera centre biases the lookup; the text is kept for the second lookup started
            // when website suggestions arrive.
            @Override
            public void onGetAutocompleteAddresses(final String text)
            {
                LatLng cameraPosition = mapControllerView.getCameraPosition();
                // Stored before the lookup is scheduled, so the suggestion handler reads the same
                // text that was sent.
                autocompleteText = text;
                getAutocompleteAddresses(text, cameraPosition.latitude, cameraPosition.longitude);
            }

            @Override
            public void onAbortAutocompleteAddresses()
            {
                clearAutocompleteAddressesQueue();

                // A row was picked: where closing the list moves the camera, that idle must not look
                // up the old place again while the picked one is being resolved.
                if (addressInputView.dropOffFocused())
                {
                    skipFirstDropoffCameraIdleAddressUpdate = true;
                }
            }

            // A null position hides the confirm button, since there is no pickup to confirm.
            @Override
            public void onGetLastKnownLocation()
            {
                mapControllerView.getLastKnownLocation(new MapControllerView.OnLastKnownLocationListener()
                {
                    @Override
                    public void onLastKnownLocation(Location location)
                    {
                        // A non-null position is handed to the address input as its last known
                        // location.
                        if (location != null)
                        {
                            addressInputView.setLastKnownLocation(location);
                        } else
                        {
                            hideConfirmButton();
                        }
                    }
                });
            }

            // Opening a selector shows the optional bar; the confirm button hides except for the
            // drop-off selector while editing.
            @Override
            public void onAddressSelectorOpen(AddressSelectionView.Mode mode)
            {
                showOptionalActionBar();

                // The edited ride already has a drop-off, so its confirm button stays.
                if ((mode == AddressSelectionView.Mode.DropOff) && DataService.isRideEditingInProgress())
                {
                    return;
                }

                hideConfirmButton();
            }

            @Override
            public void onAddressSelectorClosed()
            {
                updateMapPaddingAsync();
            }

            // An address found at camera idle shows the confirm button only while an input field
            // is focused.
            @Override
            public void onAddressReadyFromCameraIdle()
            {
                if(addressInputView.isInputInFocus()) {
                    showConfirmButton();
                }
            }

            // The tag is saved for the profile; PutTagAddressSuccess reloads the tagged list.
            @Override
            public void onTagAddress(Location location, String tag)
            {
                new PutTagAddress(location, tag, DataService.data().getProfileId()).execute();
            }

            // The confirm button is shown, open options are hidden, and the button's mode set to
            // match the field.
            @Override
            public void setEditorType(AddressInputView.EditorType type){
                showConfirmButton();
                // Any options list is closed first so the confirm button is not covered.
                addressInputView.tryToHideLocationOptions();
                switch (type)
                {
                    case Pickup:
                        setConfirmationButtonMode(ConfirmationButtonMode.Pickup);
                        break;
                    case Stop1:
                        setConfirmationButtonMode(ConfirmationButtonMode.Stop);
                        break;
                    case Stop2:
                        setConfirmationButtonMode(ConfirmationButtonMode.Stop);
                        break;
                    case Dropoff:
                        setConfirmationButtonMode(ConfirmationButtonMode.Dropoff);
                        break;
                }
            }

            // Return trip behaviour confirms a drop-off next.
            @Override
            public void onReturnTripBehaviour(){
                setConfirmationButtonMode(ConfirmationButtonMode.Dropoff);
            }

        });

        // Showing or hiding the address input changes the top offset, so padding is recomputed
        // after layout.
        addressInputView.setVisibilityListener(new AddressInputView.VisibilityListener()
        {
            @Override
            public void onShow()
            {
                updateMapPaddingAsync();
            }

            @Override
            public void onHide()
            {
                updateMapPaddingAsync();
            }
        });
    }

    /**
     * When the saved account id matches no loaded account code, it is reset to the empty string,
     * which the account handler reads as no saved account.
     */
    private void checkIfSavedAccountExists(ArrayList<Account> accountList, String accountId){
        boolean accountExists = false;

        for(Account account: accountList){
            if(accountId.equals(account.accountCode)){
                accountExists = true;
                return;
            }
        }

        // A match returns from inside the loop, so this point is reached only with no match.
        if(!accountExists){
            UserDefaultsService.saveAccountId("");
            return;
        }
    }

    /**
     * With an account the passenger picker is prepared; without one the passenger list becomes
     * only the customer, an open list is closed, and the passenger is cleared.
     */
    private void checkIfAccountIsAdmin()
    {
        if (DataService.data().selectedAccount != null)
        {
            prepareForEmployeePicker();
        }
        else
        {
            // The list is reused when present and created when null, then holds exactly the
            // customer.
            if (DataService.data().passengersArray != null)
            {
                DataService.data().passengersArray.clear();
            }
            else
            {
                DataService.data().passengersArray = new ArrayList<>();
            }

            // The customer is converted to a passenger so the list holds one entry.
            DataService.data().passengersArray.add(DataService.data().customerToPassenger(DataService.data().getCustomer()));

            if (passengerView.isOpen())
            {
                passengerView.close();
                addressInputView.show();
            }

            // The passenger is cleared so the next selection sets it.
            DataService.data().passenger = null;
        }
    }

    //region Prepare visibility in certain views
    private void showAccessoryMarkers()
    {
        // The Runnable reads the ride data when it runs, not when it is created, so the markers
        // match the data at that moment.
        if (showAccessoryMarkersRunnable == null)
        {
            showAccessoryMarkersRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    if (DataService.data().pickupLocation != null)
                    {
                        mapControllerView.addPickupAccessoryMarker(DataService.data().pickupLocation);
                    }
                    if ((DataService.data().stops != null) && (DataService.data().stops.size() > 0))
                    {
                        mapControllerView.addStopOneAccessoryMarker(DataService.data().stops.get(0));
                    }
                    if ((DataService.data().stops != null) && (DataService.data().stops.size() > 1))
                    {
                        mapControllerView.addStopTwoAccessoryMarker(DataService.data().stops.get(1));
                    }
                    if (DataService.data().dropOffLocation != null)
                    {
                        mapControllerView.addDropOffAccessoryMarker(DataService.data().dropOffLocation);
                    }
                }
            };
        }
        // While the camera moves the markers wait for the next idle and are queued at most once;
        // otherwise they are placed now.
        if (mapControllerView.isCameraMoving())
        {
            if (!onGoogleMapIdlePendingOps.contains(showAccessoryMarkersRunnable))
            {
                onGoogleMapIdlePendingOps.add(showAccessoryMarkersRunnable);
            }
        }
        else
        {
            showAccessoryMarkersRunnable.run();
        }
    }

    private void removeAccessoryMarkers()
    {
        mapControllerView.clearAccessoryMarkers();
    }

    /**
     * Picks the panel after directions: round trips with one stop go to flight info or time,
     * return rides to time, rides with stops to prices, and the rest by airport and flight state.
     */
    private void openProperViewAfterDirectionsInfo()
    {
        // A round trip with its single stop and no prices open picks its time next, and the stop
        // is marked as added.
        if (DataService.data().roundTrip && DataService.data().stops.size() == 1 && !pricesView.isOpen())
        {
            if (!openFlightInfoActivity(false))
            {
                openPickupTimeView();
            }
            DataService.data().roundTripStopAdded = true;
        }
        else if (DataService.data().pickupLocation != null && DataService.data().dropOffLocation != null && DataService.data().returnRide)
        {
            // A return ride with both ends set goes straight to choosing a time.
            openPickupTimeView();
        }
        else
        {
            // Both ends and at least one stop means prices are fetched next.
            if ((DataService.data().pickupLocation != null) && (DataService.data().dropOffLocation != null) && (DataService.data().stops != null) && !DataService.data().stops.isEmpty())
            {
                prepareForPricesView();
                return;
            }

            // Stops with flight info also go to prices.
            if (DataService.data().stops != null && !DataService.data().stops.isEmpty() && DataService.data().flightInfo != null)
            {
                prepareForPricesView();
            }
            else
            {
                // A one-way ride with stops picks its time.
                if (!DataService.data().roundTrip && (DataService.data().stops != null) && !DataService.data().stops.isEmpty())
                {
                    openPickupTimeView();
                    return;
                }

                // A linked ride opens its airport screen when it has flight info; otherwise it
                // falls through.
                if (DataService.data().isLinkedRide())
                {
                    if (openFlightInfoActivity(false))
                    {
                        return;
                    }
                }

                // With an airport end the flight screen is forced open.
                if (LocationUtils.isAirport(DataService.data().pickupLocation) || LocationUtils.isAirport(DataService.data().dropOffLocation))
                {
                    openFlightInfoActivity(true);
                }
                else
                {
                    // Unless skipped, the flight screen is tried for the flight info already
                    // known; when it starts, the map is blocked and nothing else opens.
                    if (!directionsRefreshSkipFlightInfoScreen && openFlightInfoActivity(false))
                    {
                        mapControllerView.blockGoogleMapInput(true);
                        return;
                    }
                    else if (DataService.data().stops != null && DataService.data().stops.isEmpty() && DataService.data().flightInfo == null && !pricesView.isOpen())
                    {
                        // A ride with no stops and no flight info, with prices closed, picks its
                        // time.
                        openPickupTimeView();
                    }
                    else
                    {
                        mapControllerView.blockGoogleMapInput(true);
                        showProgress();
                        DataService.data().getPricing();
                        updateMapPadding();
                    }
                    updatePricesView(getString(R.string.your_ride));
                }
            }
        }
    }

    /**
     * Blocks the map, fetches prices and refreshes the prices header; the prices panel opens when
     * prices arrive.
     */
    private void prepareForPricesView()
    {
        mapControllerView.blockGoogleMapInput(true);
        showProgress();
        DataService.data().getPricing();
        updatePricesView(getString(R.string.your_ride));
        updateMapPaddingAsync();
    }

    /**
     * A linked ride keeps its passenger. Otherwise the confirm button and pins are hidden, the
     * passenger cleared, and passengers loaded for the account; GetPassengersSuccess opens the
     * list.
     */
    private void prepareForEmployeePicker()
    {
        // Linked rides keep the passenger of the original ride, so nothing is reset.
        if (DataService.data().isLinkedRide())
        {
            return;
        }

        hideConfirmButton();

        hideMapLocationPins();

        // The passenger is cleared before loading so the list opens when the answer arrives.
        DataService.data().passenger = null;
        showProgress();
        new GetPassengers(DataService.data().getAccountCode()).execute();
    }

    /**
     * All three centre pins are hidden together.
     */
    private void hideMapLocationPins()
    {
        mapControllerView.hidePickupPin();
        mapControllerView.hideStopPin();
        mapControllerView.hideDropOffPin();
    }

    /**
     * Shows the centre pin of each focused field, with one pin covering both stop fields.
     */
    private void showMapLocationPins()
    {
        if (addressInputView.pickupFocused())
        {
            mapControllerView.showPickupPin();
        }

        if (addressInputView.dropOffFocused())
        {
            mapControllerView.showDropOffPin();
        }

        if (addressInputView.stopOneFocused() || addressInputView.stopTwoFocused())
        {
            mapControllerView.showStopPin();
        }
    }

    /**
     * The map is cleared and every known point redrawn from the ride data; before the map is ready
     * nothing happens.
     */
    private void refreshMapForEditing()
    {
        // Calls made before the map is ready are not queued, so they are lost.
        if (mapControllerView.isGoogleMapReady())
        {
            mapControllerView.clearGoogleMap();

            if (DataService.data().pickupLocation != null)
            {
                mapControllerView.addPickupMarker(DataService.data().pickupLocation.getCoordinate());
            }

            if (DataService.data().stops != null && DataService.data().stops.size() > 0)
            {
                mapControllerView.addStopOneMarker(DataService.data().stops.get(0).getCoordinate());
            }

            if (DataService.data().stops != null && DataService.data().stops.size() > 1)
            {
                mapControllerView.addStopTwoMarker(DataService.data().stops.get(1).getCoordinate());
            }

            // A round trip draws no drop-off marker.
            if (!DataService.data().roundTrip && DataService.data().dropOffLocation != null)
            {
                mapControllerView.addDropOffMarker(DataService.data().dropOffLocation.getCoordinate());
            }

        }
    }

    /**
     * Fields are refilled from the ride data; an hourly ride with a positive duration shows the
     * last picked drop-off, or the plain hourly form when none was picked.
     */
    private void refreshAddressInputForEditing()
    {
        addressInputView.fillWithLocationData(DataService.data());

        if ((DataService.data().rideDurationMinutes != null) && (DataService.data().rideDurationMinutes > 0) && DataService.data().isRideHourly)
        {
            if (DataService.data().dropOffLocationTemp != null)
            {
                addressInputView.setDropOffForHourlyRide(DataService.data().dropOffLocationTemp);
            }
            else
            {
                addressInputView.setDropOffForHourlyRide();
            }
        }
    }
    //endregion

    //region Open / Close Views methods
    private boolean openFlightInfoActivity(boolean isCheckNeeded)
    {
        // Returns true when a screen was started. Outside edit mode, linked rides with flight info
        // open their airport screen first.
        if (!DataService.data().isInEditMode())
        {
            // A ride linked to the drop-off picks its pickup at the airport; one linked to the
            // pickup picks its drop-off.
            if (DataService.data().isLinkedToDropoff() && (DataService.data().flightInfo != null))
            {
                startActivityForResult(new Intent(this, AirportPickupActivity.class), AIRPORT_PICKUP_FOR_LINKED_RIDE);
                return true;
            }

            if (DataService.data().isLinkedToPickup() && (DataService.data().flightInfo != null))
            {
                startActivityForResult(new Intent(this, AirportDropOffActivity.class), AIRPORT_DROPOFF_FOR_LINKED_RIDE);
                return true;
            }
        }

        // Known flight info without a forced check starts nothing; a forced check reopens the
        // screen.
        if ((DataService.data().flightInfo != null) && !isCheckNeeded)
        {
            return false;
        }

        // The pickup airport is sent as the arrival code and prices close; the drop-off airport is
        // sent as the departure code.
        if (LocationUtils.isAirport(DataService.data().pickupLocation))
        {
            Intent intent = new Intent(this, FlightInfoActivity.class);
            intent.putExtra("arrival iata", DataService.data().pickupLocation.airportCode);
            startActivityForResult(intent, FLIGHT_INFO_REQUEST);
            pricesView.close();
            return true;
        }

        if (LocationUtils.isAirport(DataService.data().dropOffLocation))
        {
            Intent intent = new Intent(this, FlightInfoActivity.class);
            intent.putExtra("departure iata", DataService.data().dropOffLocation.airportCode);
            startActivityForResult(intent, FLIGHT_INFO_REQUEST);
            pricesView.close();
            return true;
        }

        return false;
    }

    /**
     * Hides the progress indicator without checking any loaded state.
     */
    private void hideProgressIfDataLoaded()
    {
        hideProgress();
    }

    /**
     * The lead time for the pickup is the first step of pricing: its answer sets the earliest time
     * and asks for directions.
     */
    private void fetchEarliestTime()
    {
        showProgress();
        new GetLeadTime(DataService.data().getProfileId(), DataService.data().pickupLocation, DataService.data().getAccountCode()).execute();
    }

    /**
     * The header shows the account, the side menu reloads, and passengers are loaded for it.
     */
    private void setSelectedAccountInfo()
    {
        accountHeaderView.updateSelectedAccountInfo(accounts);
        getSideMenuView().loadCustomerInfo();
        prepareForEmployeePicker();
    }

    /**
     * The seat count shown in the header is refreshed and prices are fetched again, since seats
     * change the price.
     */
    private void updateChildSeatsCount()
    {
        pricesView.headerView.updateChildSeatsTitle(DataService.data().getChildSeatsCount());
        showProgress();
        DataService.data().getPricing();
    }

    /**
     * The time picker replaces the address input with the current pickup date loaded, the map is
     * blocked, and accessory markers are placed.
     */
    private void openPickupTimeView()
    {
        hideConfirmButton();
        showOptionalActionBarWithTitle(getString(R.string.when));
        addressInputView.hide();
        pickupTimeView.setVisibility(View.VISIBLE);
        pickupTimeView.setPickupDate(DataService.data().pickupDate);
        pickupTimeView.open();
        mapControllerView.blockGoogleMapInput(true);
        updateMapPadding();
        showAccessoryMarkers();
    }

    /**
     * Closing only hides the panel and recomputes padding; the address input is not shown again
     * here.
     */
    private void closePickupTimeView()
    {
        pickupTimeView.close();
        updateMapPadding();
    }

    /**
     * Ride now or schedule is chosen with the map blocked and the address input hidden.
     */
    private void openPickupTimeOptionView()
    {
        showOptionalActionBarWithTitle(getString(R.string.when));
        addressInputView.hide();
        pickupTimeOptionView.open();
        mapControllerView.blockGoogleMapInput(true);
        updateMapPadding();
    }

    private void closePickupTimeOptionView()
    {
        pickupTimeOptionView.close();
        updateMapPadding();
    }

    /**
     * Terminals are shown in ride-now mode when the ride is ride-now, otherwise in normal mode.
     */
    private void openTerminalView(ArrayList<Terminal> terminals)
    {
        showOptionalActionBarWithTitle(getString(R.string.which_terminal));
        addressInputView.hide();
        mapControllerView.blockGoogleMapInput(true);
        terminalView.setTerminals(terminals);
        // The mode is read at open time, so a later change to rideNow does not update it.
        terminalView.setMode(DataService.data().rideNow ? TerminalView.Mode.RIDE_NOW : TerminalView.Mode.NORMAL);
        terminalView.open();
        updateMapPadding();
    }

    /**
     * Closing brings the address input back before the next panel opens.
     */
    private void closeTerminalView()
    {
        addressInputView.show();
        terminalView.close();
        updateMapPadding();
    }

    /**
     * With no saved rides the strip is hidden only when shouldHide is true; when already shown
     * nothing restarts; otherwise it fades in and padding is recomputed afterwards.
     */
    private void showSavedRidesView(boolean shouldHide)
    {
        if ((savedRidesView.getSavedRides() == null) || savedRidesView.getSavedRides().isEmpty())
        {
            if (shouldHide)
            {
                hideSavedRidesView();
            }
            return;
        }

        final View offsetView = findViewById(R.id.saved_rides_offset);
        // An already visible strip does not run its fade again.
        if ((offsetView.getVisibility() == View.VISIBLE) && savedRidesView.isVisible() && (savedRidesView.getAlpha() > 0.0f))
        {
            return;
        }

        // Alpha starts at 0 so the fade goes from invisible to full.
        savedRidesView.setAlpha(0);
        savedRidesView.setVisibility(View.VISIBLE);
        offsetView.setVisibility(View.VISIBLE);
        Animator animator = Actions.sequence(Actions.alpha(1.0f, 0.3f), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                updateMapPaddingAsync();
            }
        }));
        Actions.play(animator, savedRidesView);
    }

    /**
     * When already gone nothing happens; otherwise the strip fades out, then both it and its
     * offset are gone and padding recomputed.
     */
    private void hideSavedRidesView()
    {
        final View offsetView = findViewById(R.id.saved_rides_offset);
        if ((offsetView.getVisibility() == View.GONE) && !savedRidesView.isVisible())
        {
            return;
        }

        Animator animator = Actions.sequence(Actions.alpha(0, 0.3f), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                savedRidesView.setVisibility(View.GONE);
                offsetView.setVisibility(View.GONE);

                // Removing the offset changes padding and moves the camera, so with the drop-off
                // focused that idle is skipped and does not look up a new address.
                if (addressInputView.dropOffFocused())
                {
                    skipFirstDropoffCameraIdleAddressUpdate = true;
                }

                updateMapPaddingAsync();
            }
        }));
        Actions.play(animator, savedRidesView);
    }

    /**
     * Prices open with a preselected price, the hourly edit option for hourly rides, and ride-now
     * mode when the ride is ride-now.
     */
    private void openPricesView(ArrayList<Price> prices)
    {
        addressInputView.hide();
        closePickupTimeView();
        closePickupTimeOptionView();
        pricesView.setVisibility(View.VISIBLE);
        pricesInfoView.setVisibility(View.VISIBLE);

        // Hour editing appears only for hourly rides with a positive duration.
        if (DataService.data().isRideHourly && (DataService.data().rideDurationMinutes != null) && (DataService.data().rideDurationMinutes > 0))
        {
            pricesView.headerView.showEditHours();
        }

        pricesView.setPrices(prices);
        // The preselected price is applied only when one is found in this list.
        Price preselectedPrice = findPreselectedPrice(prices);

        if (preselectedPrice != null)
        {
            pricesView.setPreselectedPrice(preselectedPrice);
        }

        pricesView.headerView.showRideNowMode(DataService.data().rideNow);
        pricesView.dateView.showRideNowMode(DataService.data().rideNow);
        pricesView.open();
        updatePricesView(DataService.isRideEditingInProgress() ? getString(R.string.edit_your_ride) : getString(R.string.your_ride));
        updateMapPaddingAsync();
    }

    /**
     * Coming back from flight info, prices open: without directions, an hourly ride is priced
     * directly and others ask for directions first; with directions, the route is redrawn and
     * priced.
     */
    private void openPricesViewFromFlightInfo()
    {
        pricesView.open();
        updatePricesView(getString(R.string.your_ride));

        // No route yet means one is requested, or an hourly ride is priced without it.
        if (DataService.data().directions == null)
        {
            showProgress();
            if ((DataService.data().rideDurationMinutes != null) && (DataService.data().rideDurationMinutes > 0))
            {
                LatLng cameraPosition = mapControllerView.getPickupPosition();
                if (cameraPosition != null)
                {
                    moveCameraToLocationAsync(cameraPosition.latitude, cameraPosition.longitude);
                }
                directionsRefreshSkipFlightInfoScreen = false;
                DataService.data().getPricing();
            }
            else
            {
                // The skip flag keeps the directions answer from opening flight info again.
                directionsRefreshSkipFlightInfoScreen = true;
                new GetGoogleDirections(DataService.data().pickupLocation.getCoordinate(), DataService.data().dropOffLocation.getCoordinate(), DataService.data().stops, DateUtils.prepareDateForDirections(DataService.data().pickupDate, DataService.data().pickupLocation)).execute();
            }
        }
        else
        {
            // The route is drawn again from the stored directions before pricing.
            mapControllerView.showDirections(DataService.data().directions);
            updateMapPaddingAsync();
            showAccessoryMarkers();
            showProgress();
            DataService.data().getPricing();
        }
    }

    /**
     * The header rows are refreshed; the title is set only while prices are open.
     */
    private void updatePricesView(String toolbarTitle)
    {
        mapControllerView.blockGoogleMapInput(true);
        pricesView.dateView.updatePickupTime();
        pricesView.headerView.updateStopsTitle();
        pricesView.headerView.updateChildSeatsTitle(DataService.data().getChildSeatsCount());
        pricesView.headerView.updateDriverNoteTitle();

        if (pricesView.isOpen())
        {
            showOptionalActionBarWithTitle(toolbarTitle);
        }
    }

    /**
     * Preselection order: a linked ride's original vehicle type, then the current selection, then
     * the account's default class if listed, then the customer's preferred class.
     */
    private Price findPreselectedPrice(ArrayList<Price> prices)
    {
        // A linked ride reads the original ride's selected price, so the original must have one.
        if (DataService.data().isLinkedRide())
        {
            return getPreselectedPrice(prices, DataService.originalRideData().selectedPrice.vehicleTypeCode);
        }

        if (DataService.data().selectedPrice != null)
        {
            return DataService.data().selectedPrice;
        }

        // The account default is used only when a price with that class is in the list; otherwise
        // the customer's preference is tried.
        if ((DataService.data().selectedAccount != null) && !TextUtils.isEmpty(DataService.data().selectedAccount.defaultCarClass))
        {
            Price accountPreferredCarClass = getPreselectedPrice(prices, DataService.data().selectedAccount.defaultCarClass);
            if (accountPreferredCarClass != null)
            {
                return accountPreferredCarClass;
            }
        }

        if ((DataService.data().getCustomer() != null) && !TextUtils.isEmpty(DataService.data().getCustomer().prefCarClassTxt))
        {
            return getPreselectedPrice(prices, DataService.data().getCustomer().prefCarClassTxt);
        }

        return null;
    }

    /**
     * Returns the first price whose code equals the class, or null when none matches.
     */
    private Price getPreselectedPrice(ArrayList<Price> prices, String carClass)
    {
        for (Price price : prices)
        {
            if (price.vehicleTypeCode.equals(carClass))
            {
                return price;
            }
        }
        return null;
    }

    /**
     * Closing prices brings the address input back.
     */
    private void closePricesView()
    {
        addressInputView.show();
        pricesView.close();
    }

    /**
     * The hourly editor opens with the current value and pickup date, and the drop-off selection
     * opens with it.
     */
    private void openEditHourlyRideView()
    {
        showOptionalActionBarWithTitle(getString(R.string.edit_hourly_ride));
        addressInputView.openDropoffAddressSelectionView();
        editHourlyRideView.setup(DataService.data().rideDurationMinutes, DataService.data().pickupDate);
        editHourlyRideView.open();
        updateMapPadding();
    }

    /**
     * Closing only hides the editor and recomputes padding.
     */
    private void closeEditHourlyRideView()
    {
        editHourlyRideView.close();
        updateMapPadding();
    }

    //endregion

    //region Undo changes methods
    private void undoOpenPricesView()
    {
        // With an ETA and an airport end the ride-now or schedule choice opens; otherwise the time
        // picker; rideNow is reset either way.
        pricesView.close();
        boolean isAirport = LocationUtils.isAirport(DataService.data().pickupLocation) || LocationUtils.isAirport(DataService.data().dropOffLocation);
        if (DataService.data().eta != null && isAirport)
        {
            openPickupTimeOptionView();
        }
        else
        {
            openPickupTimeView();
        }
        // rideNow resets after the panel opens, so the next pricing follows the new choice.
        DataService.data().rideNow = false;
    }

    /**
     * Back to the passenger list: passenger and fields cleared, pins, map and accessory markers
     * removed.
     */
    private void undoAddressInputView()
    {
        DataService.data().passenger = null;
        mapControllerView.hidePickupPin();
        mapControllerView.hideStopPin();
        mapControllerView.hideDropOffPin();
        hideOptionalActionBar();
        addressInputView.clearInputEditors();
        addressInputView.hide();
        passengerView.open();
        mapControllerView.clearGoogleMap();
        removeAccessoryMarkers();
    }

    /**
     * Returns to drop-off editing: drop-off, date, round trip stop flag and duration are cleared,
     * and the map is unblocked and emptied.
     */
    private void undoPickupTimeView()
    {
        closePickupTimeView();
        addressInputView.enableInitialLocations();
        addressInputView.show();
        mapControllerView.blockGoogleMapInput(false);
        mapControllerView.clearGoogleMap();
        addressInputView.focusDropoff();
        // The drop-off is cleared, so the rider must pick it again before the flow continues.
        DataService.data().pickupDate = null;
        DataService.data().dropOffLocation = null;
        DataService.data().roundTripStopAdded = false;
        DataService.data().rideDurationMinutes = null;
        removeAccessoryMarkers();
    }

    /**
     * Like undoing the time picker, but the drop-off is kept.
     */
    private void undoPickupTimeOptionView()
    {
        closePickupTimeOptionView();
        addressInputView.show();
        mapControllerView.blockGoogleMapInput(false);
        mapControllerView.clearGoogleMap();
        addressInputView.focusDropoff();
        DataService.data().pickupDate = null;
        DataService.data().roundTripStopAdded = false;
        DataService.data().rideDurationMinutes = null;
        removeAccessoryMarkers();
    }

    /**
     * Back from terminals goes to the ride-now or schedule choice, and rideNow is reset.
     */
    private void undoTerminalView()
    {
        closeTerminalView();
        openPickupTimeOptionView();
        DataService.data().rideNow = false;
    }

    /**
     * The hourly editor closes and prices open again under the ride title.
     */
    private void undoEditHourlyRideView()
    {
        closeEditHourlyRideView();
        showOptionalActionBarWithTitle(getString(R.string.your_ride));

        updateMapPadding();
        pricesView.open();
    }
    //endregion

    //region Methods used while filling Address inputs accessory views
    private void showCurrentLocation()
    {
        // The map's current position becomes the initial pickup, is saved as the last position,
        // shows the confirm button and centres the camera.
        mapControllerView.showCurrentLocation(new MapControllerView.OnLastKnownLocationListener()
        {
            @Override
            public void onLastKnownLocation(Location location)
            {
                // A null position, or one at exactly 0,0 latitude and longitude, is treated as no
                // position.
                if (location != null && (location.latitude != 0 || location.longitude != 0))
                {
                    UserDefaultsService.saveLastPosition(location.getCoordinate());
                    addressInputView.setInitialPickupLocation(location);
                    showConfirmButton();
                    mapControllerView.setCameraToLocation(location.latitude, location.longitude);
                }
            }
        });
    }

    /**
     * Prices are limited; the dialog cannot be dismissed without OK.
     */
    private void showPricesLimitationDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.prices_limitation);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // OK goes back before prices, to the time step.
                undoOpenPricesView();
            }
        });
        builder.show();
    }
    //endregion

    //region Action bar methods
    private void setOptionalActionBarTitle(String title)
    {
        // Only the text changes; the bar's visibility is left alone.
        TextView titleTextView = findViewById(R.id.optional_action_bar_name);
        titleTextView.setText(title);
    }

    /**
     * Shows the bar with the title and points its back arrow at onBackPressed.
     */
    private void showOptionalActionBarWithTitle(String title)
    {
        View optionalActionBar = findViewById(R.id.optional_action_bar);
        optionalActionBar.setVisibility(View.VISIBLE);


        TextView titleTextView = findViewById(R.id.optional_action_bar_name);
        titleTextView.setText(title);
        // The listener is set again on each call; each call replaces the previous one.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Like showOptionalActionBarWithTitle but keeps the current title.
     */
    private void showOptionalActionBar()
    {
        View optionalActionBar = findViewById(R.id.optional_action_bar);
        optionalActionBar.setVisibility(View.VISIBLE);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    private void hideOptionalActionBar()
    {
        // While editing the bar stays, since it carries the cancel button.
        if (DataService.isRideEditingInProgress())
        {
            return;
        }

        View optionalActionBar = findViewById(R.id.optional_action_bar);
        optionalActionBar.setVisibility(View.GONE);
    }

    /**
     * The cancel button replaces the menu button while editing.
     */
    private void showCancelButtonInActionBar()
    {
        findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
        findViewById(R.id.hamburger_button).setVisibility(View.GONE);
    }

    /**
     * The cancel button becomes INVISIBLE rather than gone, so it keeps its space in the layout.
     */
    private void hideCancelButtonInActionBar()
    {
        findViewById(R.id.cancel_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.hamburger_button).setVisibility(View.VISIBLE);
    }
    //endregion

    private void clearTripData()
    {
        // Drop-off, stops, child seats and their markers are cleared; the pickup stays.
        DataService.data().dropOffLocation = null;
        mapControllerView.clearStopOneMarker();
        mapControllerView.clearStopTwoMarker();
        mapControllerView.clearDropoffMarker();
        addressInputView.clearDropoffInputEditor();
        DataService.data().stops.clear();
        DataService.data().firstChildSeatType = null;
        DataService.data().secondChildSeatType = null;
        // A linked ride keeps its flight info.
        if (!DataService.data().isLinkedRide())
        {
            DataService.data().flightInfo = null;
        }
    }

    /**
     * Any pending lookup is cancelled, then text of at least 3 characters schedules a new one 1000
     * ms later; typing "mai" then "main" within that time sends only "main".
     */
    private void getAutocompleteAddresses(final String text, final double latitude, final double longitude)
    {
        // The cancel always runs first, so shorter text also clears the waiting flag.
        clearAutocompleteAddressesQueue();

        // Text under 3 characters schedules nothing.
        if (text.length() >= 3)
        {
            waitingForAutocompleteAddresses = true;
            // Delay the request so that only the text after a pause in typing is looked up
            autocompleteHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The profile id is parsed as an int, which throws when it is not numeric.
                    new GetSuggestedLocationsWebsite(latitude, longitude, Integer.parseInt(DataService.data().getProfileId()), text).execute();
                }
            }, 1000);
        }
    }

    /**
     * Removes every callback on the handler and stops waiting, so late answers are dropped.
     */
    private void clearAutocompleteAddressesQueue()
    {
        // A null token removes all callbacks and messages of this handler.
        autocompleteHandler.removeCallbacksAndMessages(null);
        waitingForAutocompleteAddresses = false;
    }

    /**
     * The mode sets the label and the click action; Pickup, Dropoff and Stop confirm the field's
     * selection, and Continue starts flight info or the lead time.
     */
    private void setConfirmationButtonMode(final ConfirmationButtonMode mode)
    {
        confirmationButtonMode = mode;
        switch (confirmationButtonMode)
        {
            // Pickup forces the button visible.
            case Pickup:
                confirmButtonTextView.setText(R.string.set_pickup);
                confirmButtonTextView.setVisibility(View.VISIBLE);
                confirmButtonTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        addressInputView.confirmSelection();
                    }
                });
                break;

            // Drop-off shows the button only with a drop-off set or while editing.
            case Dropoff:
                confirmButtonTextView.setText(R.string.set_drop_off);
                confirmButtonTextView.setVisibility(View.VISIBLE);
                confirmButtonTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        addressInputView.confirmSelection();
                    }
                });
                if(DataService.data().dropOffLocation == null && !DataService.isRideEditingInProgress()) {
                    hideConfirmButton();
                } else {
                    showConfirmButton();
                }
                break;

            // Stop and Continue keep the current visibility.
            case Stop:
                confirmButtonTextView.setText(R.string.set_stop);
                confirmButtonTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        addressInputView.confirmSelection();
                    }
                });
                break;

            // Continue opens flight info for an airport ride and fetches the lead time otherwise.
            case Continue:
                confirmButtonTextView.setText(R.string.continue_string);
                confirmButtonTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The check is forced, so the flight screen opens even when flight info is
                        // already known.
                        if (LocationUtils.isAirport(DataService.data().pickupLocation) || LocationUtils.isAirport(DataService.data().dropOffLocation))
                        {
                            openFlightInfoActivity(true);
                        }
                        else
                        {
                            fetchEarliestTime();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Posted so the heights are measured after layout.
     */
    private void updateMapPaddingAsync()
    {
        // Runs on the map view's message queue.
        mapControllerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateMapPadding();
            }
        });
    }

    /**
     * The map's padding is set from the top and bottom offsets.
     */
    private void updateMapPadding()
    {
        mapControllerView.setOffsetForMap(getTopMapOffset(), getBottomMapOffset());
    }

    /**
     * The move is posted to run after layout; the skip flag is handled just before the camera
     * moves.
     */
    private void moveCameraToLocationAsync(final double latitude, final double longitude)
    {
        mapControllerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The idle of a move to another place is looked up: a skip for a padding change that moved nothing ends here.
                // A move back to where the map is (the old place's late answer) keeps the skip for its idle.
                LatLng at = mapControllerView.getCameraPosition();
                // Positions within 0.00001 degrees count as the same spot: 40.00000 and 40.000005
                // keep the skip, while 40.0 and 40.001 clear it.
                if (Math.abs(at.latitude - latitude) > 0.00001 || Math.abs(at.longitude - longitude) > 0.00001)
                {
                    skipFirstDropoffCameraIdleAddressUpdate = false;
                }
                mapControllerView.moveCameraToLocation(latitude, longitude);
            }
        });
    }

    /**
     * Posted like the plain move; the skip flag is not touched here.
     */
    private void moveCameraToLocationWithZoomDeltaAsync(final double latitude, final double longitude, final float zoomDelta)
    {
        mapControllerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                mapControllerView.moveCameraToLocationWithZoomDelta(latitude, longitude, zoomDelta);
            }
        });
    }

    /**
     * Top padding is the address input's height when it is visible, or when the passenger list is
     * visible; otherwise 0.
     */
    private int getTopMapOffset()
    {
        if (addressInputView.isVisible())
        {
            return addressInputView.getHeight();
        }

        // The passenger list also reserves the address input's height.
        if (passengerView.getVisibility() == View.VISIBLE)
        {
            return addressInputView.getHeight();
        }

        return 0;
    }

    /**
     * Bottom padding is the tallest of the confirm holder and the open panels; with a holder of
     * 120 and prices of 600, it is 600.
     */
    private int getBottomMapOffset()
    {
        // The measured height is used, so it is 0 before the first layout.
        int offset = findViewById(R.id.done_button_holder).getMeasuredHeight();

        if (pickupTimeOptionView.isOpen())
        {
            offset = Math.max(offset, pickupTimeOptionView.getVisibleHeight());
        }

        if (terminalView.isOpen())
        {
            offset = Math.max(offset, terminalView.getVisibleHeight());
        }

        if (pickupTimeView.isOpen())
        {
            offset = Math.max(offset, pickupTimeView.getVisibleHeight());
        }

        if (pricesView.isOpen())
        {
            offset = Math.max(offset, pricesView.getVisibleHeight());
        }

        if (editHourlyRideView.isOpen())
        {
            offset = Math.max(offset, editHourlyRideView.getVisibleHeight());
        }

        // The saved rides strip counts only while visible.
        if (savedRidesView.isVisible())
        {
            offset = Math.max(offset, savedRidesView.getVisibleHeight());
        }

        return offset;
    }

    /**
     * The button is shown and made clickable together.
     */
    private void showConfirmButton()
    {
        confirmButtonTextView.setVisibility(View.VISIBLE);
        confirmButtonTextView.setClickable(true);
    }

    /**
     * INVISIBLE keeps the holder's size, so the bottom offset does not change when the button
     * hides.
     */
    private void hideConfirmButton()
    {
        confirmButtonTextView.setVisibility(View.INVISIBLE);
        confirmButtonTextView.setClickable(false);
    }

    /**
     * True when any one of the four fields is focused.
     */
    private boolean isAddressInputViewFocused()
    {
        return (addressInputView.pickupFocused() || addressInputView.dropOffFocused() || addressInputView.stopOneFocused() || addressInputView.stopTwoFocused());
    }

    /**
     * The confirm button's modes; each one sets a label and a click action in
     * setConfirmationButtonMode.
     */
    private enum ConfirmationButtonMode
    {
        Pickup,
        Dropoff,
        Stop,
        Continue
    }

}
