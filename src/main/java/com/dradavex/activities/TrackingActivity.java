/*
 * Follows one booked ride live on a map and in a driver details panel. Each resume clears the held
 * booking, opens a ride web socket for the job id and requests the job, and the results arrive as
 * event-bus events handled by the on methods. Socket messages set the shared status and car
 * position, and each message with a status redraws the car marker, the panel text and the map
 * bounds; directions results redraw the route. A status of "_7" asks for the driver's info, whose
 * answer asks whether the ride can be rated, which can open the rating screen. A user's map
 * gesture stops camera tracking until a thirty-second timer turns it back on, and onPause closes
 * the socket, drops location updates and cancels the timers.
 */
package com.dradavex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.R;
import com.dradavex.activities.base.BaseDrawerActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.BookingCustomer;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.Directions;
import com.dradavex.model.DriverDetails;
import com.dradavex.model.DriverInfo;
import com.dradavex.model.Receipt;
import com.dradavex.model.RideNowJobStatus;
import com.dradavex.model.websocket.response.WebSocketData;
import com.dradavex.networking.driver.CanRateDriver;
import com.dradavex.networking.driver.GetDriverInfo;
import com.dradavex.networking.google.GetGoogleDirections;
import com.dradavex.networking.job.GetJobById;
import com.dradavex.services.DataService;
import com.dradavex.services.LocationService;
import com.dradavex.services.WebSocketService;
import com.dradavex.util.CurrencyUtils;
import com.dradavex.util.DateUtils;
import com.dradavex.util.LocationUtils;
import com.dradavex.util.StringUtils;
import com.dradavex.views.tracking.DriverDetailsView;
import com.dradavex.views.tracking.MapControllerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;

public class TrackingActivity extends BaseDrawerActivity {
    /**
     * Matches the permission result in onRequestPermissionsResult to the request made through the
     * LocationService permission provider.
     */
    private static final int PERMISSION_REQUEST_CODE = 63;

    /**
     * onCreate reads this extra with String.valueOf, so a numeric or text extra both become the
     * job id text.
     */
    public static final String JOB_ID_KEY = "job id key";
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * its delayed directions refresh runs on the UI thread.
     */
    final Handler handler = new Handler();

    private ImageView backButton, call;
    private TextView dimTitle, dimText, driverName, carClass, driverId, plateNo, actionBarTitleView;
    private LinearLayout dimInfo;
    private View cancelRideView;
    /**
     * Set after the first cancellation dialog is shown, so a repeated CancelBookingSuccess event
     * opens no second dialog.
     */
    private boolean cancellationAlertDialogShown;

    private boolean isRideTrackable = true;
    private BookingResponse bookingResponse;
    private DriverDetails driverDetails;
    private Directions directions;
    private String jobId;
    /**
     * Volatile because the gesture TimerTask writes it on the Timer's own thread while the UI
     * thread reads it.
     */
    private volatile boolean tracking = true;
    /**
     * Last device position from LocationService; null until the first fix arrives.
     */
    private LatLng myLocation = null;
    /**
     * Latest car position and heading from the socket; both fields start null, so the car marker
     * and the car-based bounds are skipped until a message carries location data.
     */
    private LatLngDirection carLocation = new LatLngDirection();
    private DriverInfo driverInfo;
    private DriverDetailsView driverDetailsView;
    private MapControllerView mapControllerView;
    /**
     * Counts down the thirty seconds after a user gesture; each new gesture replaces it and
     * onPause cancels it.
     */
    private Timer mapGestureTimer;

    private Timer pickupTimeCheckTimer;
    /**
     * Delay in milliseconds for both the in-ride directions refresh and the return of camera
     * tracking.
     */
    private static final int THIRTY_SECONDS = 30000;
    private static final int DISTANCE_THRESHOLD = 50;
    /**
     * Last dispatch status from the socket; null until the first message with a status, and most
     * map and panel branches depend on it.
     */
    private String status;
    private String dispatchStatusDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        call = (ImageView) findViewById(R.id.call);
        dimTitle = (TextView) findViewById(R.id.dim_title);
        dimInfo = (LinearLayout) findViewById(R.id.dim_info);
        dimText = (TextView) findViewById(R.id.dim_text);
        driverName = (TextView) findViewById(R.id.driver_name);
        carClass = (TextView) findViewById(R.id.car_class);
        driverId = (TextView) findViewById(R.id.driver_id);
        plateNo = (TextView) findViewById(R.id.plate_no);
        actionBarTitleView = (TextView) findViewById(R.id.action_bar_title);
        cancelRideView = findViewById(R.id.cancel_ride_button);
        mapControllerView = (MapControllerView) findViewById(R.id.map_controller_view);

        driverDetailsView = (DriverDetailsView) findViewById(R.id.tracking_driver_details_view);
        // The panel's callbacks; only the call action does anything here.
        driverDetailsView.setListener(new DriverDetailsView.DriverDetailsViewCallback() {
            @Override
            public void callDriverSelected() {
                // Calls the driver as the top bar's call button does.
                call.performClick();
            }

            @Override
            public void onOpening() {
            }

            @Override
            public void onClosing() {
            }

            @Override
            public void viewHeightChanged() {
            }
        });

        mapControllerView.initializeMap();
        setupMapControllerView(mapControllerView);

        findViewById(R.id.hamburger_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggleSideMenu();
            }
        });

        cancelRideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });

        // With no extras, jobId stays null and init sends that null to the socket and the job
        // request.
        if (getIntent().getExtras() != null) {
            jobId = String.valueOf(getIntent().getExtras().get(JOB_ID_KEY));
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Tracking Ride screen";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume rather than once in onCreate, so coming back reloads the job and
        // reopens the socket that onPause closed.
        init();

        // The provider routes permission requests through this activity, so the answer comes back
        // in onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        LocationService.instance.start(this, new LocationService.PermissionProvider() {
            @Override
            public void getPermissions(final String... permissions) {
                ActivityCompat.requestPermissions(TrackingActivity.this, permissions, PERMISSION_REQUEST_CODE);
            }
        });
        // Only the first location of each update is kept; each fix redraws the location dot and
        // may start a route request.
        LocationService.instance.subscribe(this, new LocationService.LocationChangeListener() {
            @Override
            public void updateLocationFrom(final LatLng latLng, final LatLng latLng2) {
                myLocation = latLng;
                locationUpdated();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Folded with OR, so granted ends at 1 if any single permission was granted: results
            // [DENIED, GRANTED] give 0, then 0|1 = 1. An empty result array leaves 0 and location
            // is not restarted.
            int granted = 0;
            for (final int grantResult : grantResults) {
                granted |= (grantResult == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
            }

            if (granted != 0) {
                // Restarts with a null provider, so this second start does not pass a way to ask
                // for permissions again.
                LocationService.instance.start(this, null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes an open details panel so the screen comes back with it shut.
        if (driverDetailsView.isOpen()) {
            driverDetailsView.close();
        }
        // Undoes what onResume started, and the timers are cancelled so their tasks do not run
        // while the screen is paused.
        LocationService.instance.unsubscribe(this);
        WebSocketService.closeSocket();
        disposePickupTimeCheckTimer();
        disposeMapGestureTimer();
    }

    @Subscribe
    public void on(final NetworkEvents.RideWebSocketSuccess rideWebSocketSuccess) {
        WebSocketData data = rideWebSocketSuccess.content;

        if (data.dispatchStatus != null) {
            hideDimInfo();
            // Stored before updateCarMarker and refresh, which read the field rather than the
            // message.
            status = data.dispatchStatus;
            dispatchStatusDescription = data.dispatchStatusDescription;
            actionBarTitleView.setText(dispatchStatusDescription);

            if (data.hasLocationData()) {
                // The car position is only replaced when the message carries location data;
                // otherwise the previous position stays and is redrawn below.
                carLocation.location = new LatLng(data.latitude, data.longitude);
                carLocation.direction = data.direction;
                // Each "_6" message with a position schedules its own directions refresh thirty
                // seconds later, taken from the car position at that time.
                if (data.dispatchStatus.equalsIgnoreCase("_6")) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshDirections();
                        }
                    }, THIRTY_SECONDS);
                }
            } else {
                // Without a position, the notice text follows the status and accepts the code with
                // or without the underscore: "5" and "_5" both give the on-location text, and any
                // other code gives the on-schedule text.
                if (data.dispatchStatus.equalsIgnoreCase("_4") || data.dispatchStatus.equalsIgnoreCase("4")) {
                    showDimInfo(
                            "Your driver is on the way to your pickup location.",
                            "We are currently unable to preview your driver’s info/location. If needed, please call your driver."
                    );
                } else {
                    if (data.dispatchStatus.equalsIgnoreCase("_5") || data.dispatchStatus.equalsIgnoreCase("5")) {
                        showDimInfo(
                                "Your driver is on location.",
                                "We are currently unable to preview your driver’s info/location. If needed, please call your driver."
                        );
                    } else {
                        if (data.dispatchStatus.equalsIgnoreCase("_6") || data.dispatchStatus.equalsIgnoreCase("6")) {
                            showDimInfo(
                                    "Thank you for choosing Harbor Fleet Cars. Enjoy your ride!",
                                    "We are currently unable to preview your driver’s info/location."
                            );
                        } else {
                            showDimInfo(
                                    "Your ride is on schedule.",
                                    "We are currently unable to preview your driver’s info/location. If needed, please call your driver."
                            );
                        }
                    }
                }
            }

            updateCarMarker();
            // The details panel follows the status, and a completed ride leads to the rating.
            refresh();

            status.equalsIgnoreCase("D");
        } else {
            // Without a status, the route is drawn from pickup to drop-off through the booked
            // stops once the booking is loaded; the result comes back as
            // GetGoogleDirectionsSuccess.
            if ((bookingResponse != null) && (bookingResponse.pickup != null) && (bookingResponse.dropOff != null)) {
                new GetGoogleDirections(bookingResponse.pickup.getCoordinate(), bookingResponse.dropOff.getCoordinate(), bookingResponse.stops).execute();
            }


            showDimInfo(
                    "Your ride is on schedule.",
                    "We are currently unable to preview your driver’s info/location. If needed, please call your driver."
            );
        }
        // Runs on both branches, so the map is refitted after every socket message.
        updateMapBounds();
    }

    /**
     * Shows the notice above the map with the given title and message.
     */
    private void showDimInfo(String title, String message) {
        dimInfo.setVisibility(View.VISIBLE);
        dimTitle.setText(title);
        dimText.setText(message);
    }

    private void hideDimInfo() {
        // INVISIBLE keeps the notice's layout space, so the height that updateMapBounds reserves
        // at the bottom of the map is still measured.
        dimInfo.setVisibility(View.INVISIBLE);
    }

    @Subscribe
    public void on(final NetworkEvents.GetJobDriverFailure getJobDriverFailureEvent) {
        hideProgress();
        refresh();
    }

    @Subscribe
    public void on(final NetworkEvents.GetJobByIdSuccess getJobByIdSuccess) {
        // init cleared the booking, so until this arrives the handlers and map methods skip their
        // booking-based work.
        bookingResponse = getJobByIdSuccess.content;
        setTripMarkers(bookingResponse);
        driverDetailsView.setRideInfo(bookingResponse);
        driverName.setText(bookingResponse.driverFirstName + " " + bookingResponse.driverLastName);
        if (!bookingResponse.vehicleDetails.isEmpty()) {
            // Splits the vehicle text at its last space: "Black Sedan AB12" gives the class "Black
            // Sedan" and the plate " AB12", which keeps the leading space.
            carClass.setText(bookingResponse.vehicleDetails.substring(0, bookingResponse.vehicleDetails.lastIndexOf(" ")));
            plateNo.setText(bookingResponse.vehicleDetails.substring(bookingResponse.vehicleDetails.lastIndexOf(" ")));
        }
        driverId.setText(bookingResponse.driverId);
        // A ride with a driver shows that driver in the details panel.
        if (!TextUtils.isEmpty(bookingResponse.driverId)) {
            // The driver info request is keyed by the job id, not the driver id.
            new GetDriverInfo(bookingResponse.jobId).execute();
        }
        // The listener reads bookingResponse when clicked, so a later job reload dials the newer
        // phone number; ACTION_DIAL only opens the dialer with the number filled in.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + bookingResponse.driverPhone));
                startActivity(intent);
            }
        });
        // Refreshes the panel for a status that may have arrived from the socket before the
        // booking did.
        refresh();
    }

    @Subscribe
    public void on(final NetworkEvents.GetDriverInfoSuccess getDriverInfoSuccess) {
        // Kept so the rating screen can receive it as an intent extra.
        driverInfo = getDriverInfoSuccess.content;
        driverDetailsView.setDriverInfo(driverInfo);
        // Only the completed ride goes on to the rating.
        if ("_7".equalsIgnoreCase(status) && bookingResponse != null) {
            new CanRateDriver(bookingResponse.jobId).execute();
        }
    }

    /**
     * A ride that can be rated gives way to the rating of its driver, which goes on to Home. A
     * second answer, as when the completed status arrives twice, finds this screen finishing.
     */
    @Subscribe
    public void on(final NetworkEvents.CanRateDriverSuccess canRateDriverSuccess) {
        if (canRateDriverSuccess.content && !isFinishing() && bookingResponse != null) {
            Intent intent = new Intent(this, RateDriverActivity.class);
            intent.putExtra(RateDriverActivity.JOB_ID_KEY, bookingResponse.jobId.intValue());
            intent.putExtra(RateDriverActivity.DRIVER_INFO_KEY, driverInfo);
            startActivity(intent);
            finish();
        }
    }

    @Subscribe
    public void on(final NetworkEvents.GetGoogleDirectionsSuccess event) {
        // Both the pickup-to-drop-off request and the car-to-drop-off refresh answer here, and the
        // latest answer replaces the previous route.
        directions = event.content;
        updateMapBounds();
        updateDirections();
        updateCarMarker();
    }

    @Subscribe
    public void on(final NetworkEvents.GetJobCancellationFeeSuccess getJobCancellationFeeSuccess) {
        // Hides the progress and asks the user to confirm the cancellation with the fee shown.
        hideProgress();
        onCancelRide(getJobCancellationFeeSuccess.content);
    }

    @Subscribe
    public void on(final NetworkEvents.CancelBookingSuccess cancelJobSuccess) {
        // A cancelled booking ends this screen through the cancellation dialog.
        showCancellationDialog();
    }

    private double getDistanceOffset() {
        return LocationUtils.distanceBetween(mapControllerView.getCarMarkerPosition(), myLocation);
    }

    private void showCancellationDialog() {
        if (cancellationAlertDialogShown) {
            return;
        }

        // Not cancelable, so the only way out is OK, which clears the data service and opens Home.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.ride_has_been_canceled, jobId))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startHomeActivity();
                    }
                })
                .show();

        cancellationAlertDialogShown = true;

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.ride_red));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.light_blue));
    }

    /**
     * A user-started camera move stops tracking, and the map coming to rest after such a move
     * starts the thirty-second timer that turns tracking back on.
     */
    private void setupMapControllerView(final MapControllerView mapControllerView) {
        mapControllerView.setMapControllerViewListener(new MapControllerView.Listener() {
            // Remembers whether the latest camera move came from the user, since onCameraIdle gets
            // no such flag.
            boolean initiatedByUser = false;

            @Override
            public void onMapReady() {
                mapControllerView.showCurrentLocation();
            }

            @Override
            public void onCameraMoveStarted(final boolean initiatedByUser) {
                // Moves started by the code leave tracking as it was; only the timer turns it back
                // on.
                this.initiatedByUser = initiatedByUser;
                if (initiatedByUser) {
                    tracking = false;
                }
            }

            @Override
            public void onCameraIdle() {
                // Each rest after a gesture cancels the earlier countdown, so the thirty seconds
                // count from the last time the map stopped moving.
                if (!tracking && initiatedByUser) {
                    // enable tracking again after 30sec of map stationary
                    disposeMapGestureTimer();
                    final Timer gestureTimer = new Timer();
                    mapGestureTimer = gestureTimer;
                    gestureTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling the Timer after its single run ends its background
                            // thread.
                            gestureTimer.cancel();
                            tracking = true;
                            // Views are touched only on the UI thread, so the update is posted to
                            // the map view.
                            mapControllerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because a gesture between posting and running
                                    // can have turned tracking off.
                                    if (tracking) {
                                        updateTrackingBasedOnJobStatus(status, bookingResponse);
                                        if (isRideTrackable) {
                                            updateMapBounds();
                                            if (status != null) {
                                                status.equalsIgnoreCase("_6");
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }, THIRTY_SECONDS);
                }
            }
        });
    }

    /**
     * Does nothing until the booking is loaded, because the "_7" branch of setInfoViewStatus reads
     * the booking's job id.
     */
    private void refresh() {
        if (bookingResponse == null) {
            return;
        }
        setInfoViewStatus(status);
        setInfoViewDescription(status);
    }

    /**
     * Clears the held booking and driver details so stale data is not used, then opens the socket
     * for the job and requests the job itself.
     */
    private void init() {
        bookingResponse = null;
        driverDetails = null;

        WebSocketService.sendRideWebSocketRequest(jobId);

        new GetJobById(jobId).execute();
    }

    /**
     * Sets the panel title and subtitle for the status when tracking resumes after a gesture.
     */
    private void updateTrackingBasedOnJobStatus(String status, BookingResponse bookingResponse) {
        setInfoViewStatus(status);
        setInfoViewDescription(status);
    }

    private void showJobStatusNotification(final RideNowJobStatus status) {
        if (status != null) {
            String jobStatusTitle = getJobStatusTitle(status);
            switch (status) {
                case Cancelled:
                    String message = getString(R.string.ride_has_been_canceled, jobId);
                    break;
            }
        }
    }

    /**
     * Maps a job state to its title resource; several states share one title, such as
     * PickupWaiting and WaitingPassenger, and any state not listed gives an empty string.
     */
    private String getJobStatusTitle(RideNowJobStatus status) {
        switch (status) {
            case DriverIsGoingToPickupLocation:
                return getString(R.string.driver_en_route);
            case DriverIsOnLocation:
                return getString(R.string.driver_on_location);
            case DriverIsCircling:
                return getString(R.string.drivers_is_circling);
            case PickupWaiting:
				return getString(R.string.driver_is_waiting);
            case WaitingPassenger:
                return getString(R.string.driver_is_waiting);
            case DrivingPassenger:
                return getString(R.string.heading_to_destination);
            case WaitingForManualClosing:
                return getString(R.string.heading_to_destination);
            case DriverIsClosingJob:
                return getString(R.string.heading_to_destination);
            case Cancelled:
                return getString(R.string.job_status_display_canceled);
            default:
                return "";
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK makes Home the only activity in a new task, so Back cannot return
     * to this screen.
     */
    private void startHomeActivity() {
        DataService.clear();
        Intent intent = new Intent(TrackingActivity.this, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * A round trip shows the drop-off as stop one and the first booked stop as stop two; a one-way
     * trip shows a drop-off marker and at most two stops, so with three stops only the first two
     * are drawn.
     */
    private void setTripMarkers(final BookingResponse bookingResponse) {
        if (bookingResponse.pickup != null) {
            mapControllerView.addPickupMarker(bookingResponse.pickup.getCoordinate());
        }
        if (bookingResponse.roundTrip) {
            if (bookingResponse.dropOff != null) {
                mapControllerView.addStopOneMarker(bookingResponse.dropOff.getCoordinate());
            }
            if (bookingResponse.stops != null) {
                if (bookingResponse.stops.size() > 0) {
                    mapControllerView.addStopTwoMarker(bookingResponse.stops.get(0).getCoordinate());
                }
            }
        } else {
            if (bookingResponse.dropOff != null) {
                mapControllerView.addDropOffMarker(bookingResponse.dropOff.getCoordinate());
            }
            if (bookingResponse.stops != null) {
                if (bookingResponse.stops.size() > 0) {
                    mapControllerView.addStopOneMarker(bookingResponse.stops.get(0).getCoordinate());
                }
                if (bookingResponse.stops.size() > 1) {
                    mapControllerView.addStopTwoMarker(bookingResponse.stops.get(1).getCoordinate());
                }
            }
        }
    }

    private void onCancelRide(Receipt cancellationFee) {
        final int jobId = cancellationFee.jobId;
        // A total above zero gives the message with the fee formatted to two decimals; zero or
        // less gives the no-fee message.
        String message = cancellationFee.getTotalPrice() > 0
                ? getString(R.string.cancel_ride_dialog_message_with_fee, CurrencyUtils.format(cancellationFee.getTotalPrice(), 2))
                : getString(R.string.cancel_ride_dialog_message_no_fee);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.cancel_ride_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.cancel_ride_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        showProgress();
                    }
                })
                .setNegativeButton(R.string.cancel_ride_dialog_negative, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.ride_red));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.light_blue));
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_tracking;
    }

    /**
     * These wrappers pass the current fields to the parameterized versions below, with the car
     * position taken from getMergedLocation.
     */
    protected void updateMapBounds() {
        updateMapBounds(getMergedLocation(), bookingResponse, status, tracking);
    }

    protected void refreshDirections() {
        refreshDirections(getMergedLocation(), bookingResponse, status);
    }

    protected void updateDirections() {
        updateDirections(directions, status, bookingResponse);
    }

    protected void updateUI() {
        updateUI(directions, status, bookingResponse);
    }

    /**
     * Fits the camera to the points that matter for the status; nothing is done until the booking
     * is loaded.
     */
    private void updateMapBounds(LatLngDirection location, BookingResponse bookingResponse, String status, boolean autoTracking) {
        if ((bookingResponse != null)) {
            // With no status yet and both ends known, the map is fitted to pickup and drop-off
            // above the notice's height and the method returns; otherwise it goes on to the status
            // branches.
            if (status == null)
            if ((bookingResponse.pickup == null) || (bookingResponse.dropOff == null)){}
            else {
                mapControllerView.setBottomOffsetForMap(dimInfo.getHeight());
                mapControllerView.updateBounds(bookingResponse.pickup.getCoordinate() ,bookingResponse.dropOff.getCoordinate());
                return;
            }
            if (status != null) {
                if (status.equalsIgnoreCase("_4") && (bookingResponse.pickup != null) && (location.location != null)) {

                    // Reflects the car through the pickup point so the pickup sits at the centre
                    // of the bounds: pickup latitude 10 with the car at 9 gives a mirror at 11,
                    // and bounds from 9 to 11 centre on 10.
                    LatLng mirrorLocation = new LatLng(
                            bookingResponse.pickup.getCoordinate().latitude * 2 - location.location.latitude,
                            bookingResponse.pickup.getCoordinate().longitude * 2 - location.location.longitude
                    );
                    LatLng carMarkerPosition = mapControllerView.getCarMarkerPosition();
                    // Falls back to the socket position while the map has no car marker yet.
                    carMarkerPosition = (carMarkerPosition == null) ? location.location : carMarkerPosition;

                    mapControllerView.updateBounds(mirrorLocation, location.location, carMarkerPosition);

                }
                if (status.equalsIgnoreCase("_5") && (bookingResponse.pickup != null) && (location.location != null)) {

                    LatLng mirrorLocation = new LatLng(
                            bookingResponse.pickup.getCoordinate().latitude * 2 - location.location.latitude,
                            bookingResponse.pickup.getCoordinate().longitude * 2 - location.location.longitude
                    );
                    LatLng carMarkerPosition = mapControllerView.getCarMarkerPosition();
                    carMarkerPosition = (carMarkerPosition == null) ? location.location : carMarkerPosition;

                    mapControllerView.updateBounds(mirrorLocation, location.location, carMarkerPosition);
                }
                // During "_6" the map spans drop-off and car; without a car position it spans
                // pickup and drop-off, with the marker or the pickup as third point.
                if (status.equalsIgnoreCase("_6")) {
                    LatLng carMarkerPosition = mapControllerView.getCarMarkerPosition();
                    if ((location.location != null) && (bookingResponse.dropOff != null)) {
                        carMarkerPosition = (carMarkerPosition == null) ? location.location : carMarkerPosition;

                        mapControllerView.updateBounds(
                                bookingResponse.dropOff.getCoordinate(),
                                location.location,
                                carMarkerPosition
                        );
                    } else if ((bookingResponse.pickup != null) && (bookingResponse.dropOff != null)) {
                        carMarkerPosition = (carMarkerPosition == null) ? bookingResponse.pickup.getCoordinate() : carMarkerPosition;

                        mapControllerView.updateBounds(
                                bookingResponse.pickup.getCoordinate(),
                                bookingResponse.dropOff.getCoordinate(),
                                carMarkerPosition
                        );
                    }
                }
            }
        }
    }

    /**
     * Requests a route from the car to the drop-off through the booked stops; nothing is requested
     * until the car position is known.
     */
    private void refreshDirections(LatLngDirection location, BookingResponse bookingResponse, String status) {
        if (bookingResponse != null) {
            if ((location.location != null) && (bookingResponse.dropOff != null)) {
                new GetGoogleDirections(location.location, bookingResponse.dropOff.getCoordinate(), bookingResponse.stops).execute();
            }
        }
    }

    /**
     * Expects a loaded booking with a drop-off, whose coordinate the route is drawn toward.
     */
    private void updateDirections(Directions directions, String status, BookingResponse bookingResponse) {
        if (bookingResponse == null) return;
        mapControllerView.showDirectionsWithPoints(directions, bookingResponse.dropOff.getCoordinate());
    }

    private void updateUI(Directions directions, String status, BookingResponse bookingResponse) {
        if (status != null) {
            if (bookingResponse == null)
            {
                cancelRideView.setVisibility(View.GONE);
                return;
            }
            else
            {
                // The cancel button shows only when StringUtils.isCarClassGLX accepts the
                // merchandising id and the status is "_4" or "_5"; every other case hides it.
                if (StringUtils.isCarClassGLX(bookingResponse.merchandisingId) && (status.equalsIgnoreCase("_4") || status.equalsIgnoreCase("_5")))
                {
                    cancelRideView.setVisibility(View.VISIBLE);
                }
                else
                {
                    cancelRideView.setVisibility(View.GONE);
                }
            }

            if (status.equalsIgnoreCase("_5"))
            {
                if (!isRideTrackable) return;

                // The long division by 60000 already drops the fraction: 150000 ms gives 2
                // minutes, and a pickup time already passed shows 0.
                if (bookingResponse.actualPickupTime != null) {
                    long millisecondsTillArrival = DateUtils.getJobSearchDateMillisFromNow(bookingResponse.actualPickupTime);
                    if (millisecondsTillArrival > 0) {
                        driverDetailsView.setTimeForJob(getString(R.string.pickup_in), Math.floor(millisecondsTillArrival / (60 * 1000)));
                    } else {
                        driverDetailsView.setTimeForJob(getString(R.string.pickup_in), 0.0);
                    }
                }
            }

            setInfoViewStatus(status);
            setInfoViewDescription(status);

            updateDriverInfoEta(status, bookingResponse, directions);
        }
    }

    /**
     * Only "_4" is checked; any other status disposes the pickup timer. A pickup time already
     * passed gives a red late notice with the alert image, otherwise a green on-the-way title.
     */
    private void checkActualPickupTime() {
        if (status != null) {
            if (!status.equalsIgnoreCase("_4")) {
                disposePickupTimeCheckTimer();
                return;
            }

            if (bookingResponse != null && !TextUtils.isEmpty(bookingResponse.actualPickupTime)) {
                long queryTime = DateUtils.getJobSearchDateMillisFromNow(bookingResponse.actualPickupTime);
                if (queryTime < 0) {
                    driverDetailsView.setInfoTitle("Driver en route, but running a bit late. We apologize for any inconvenience.");
                    driverDetailsView.setInfoTitleColor(ContextCompat.getColor(this, R.color.oss_message_red));
                    driverDetailsView.showInfoAlertImage(true);
                    setInfoViewDescription(status);
                } else {
                    driverDetailsView.setInfoTitle("Your driver is on the way to your pickup location.");
                    driverDetailsView.setInfoTitleColor(ContextCompat.getColor(this, R.color.oss_message_green));
                    driverDetailsView.showInfoAlertImage(false);
                }

            }
        }
    }

    /**
     * Clears the field after cancelling, so calling it again, or with no timer, does nothing.
     */
    private void disposePickupTimeCheckTimer() {
        if (pickupTimeCheckTimer != null) {
            pickupTimeCheckTimer.purge();
            pickupTimeCheckTimer.cancel();
            pickupTimeCheckTimer = null;
        }
    }

    /**
     * Same disposal as the pickup timer, for the gesture timer.
     */
    private void disposeMapGestureTimer() {
        if (mapGestureTimer != null) {
            mapGestureTimer.purge();
            mapGestureTimer.cancel();
            mapGestureTimer = null;
        }
    }

    /**
     * Sets the panel title for the status, and for "_4" also checks the pickup time for lateness.
     */
    private void setInfoViewStatus(String status) {
        if (status != null) {
            if (status.equalsIgnoreCase("_4")) {
                driverDetailsView.setInfoTitle("Your driver is on the way to your pickup location.");
                checkActualPickupTime();
            } else if (status.equalsIgnoreCase("_5")) {
                driverDetailsView.setInfoTitle("Your driver is on location.");
            } else if (status.equalsIgnoreCase("_6")) {
                driverDetailsView.setInfoTitle("Thank you for choosing Metro Ride Partners. Enjoy your ride!");
            } else if (status.equalsIgnoreCase("_7")) {
                // The ride is over: the driver is asked for, then whether the ride can be rated.
                new GetDriverInfo(bookingResponse.jobId).execute();
            } else {
                // Any other status keeps the current title and only resets its colour to green and
                // hides the alert image.
                driverDetailsView.setInfoTitleColor(ContextCompat.getColor(this, R.color.oss_message_green));
                driverDetailsView.showInfoAlertImage(false);
            }
        }
    }

    /**
     * The subtitle is shown whenever a status exists and hidden before the first one.
     */
    private void setInfoViewDescription(String status) {
        if ((status == null)) {
            driverDetailsView.hideInfoSubtitle();
        } else {
            driverDetailsView.showInfoSubtitle();
        }
    }

    private void updateDriverInfoEta(String status, BookingResponse bookingResponse, Directions directions) {
        if ((status != null) && (directions != null)) {

            int secondsToArrival = (directions.durationInTraffic > 0) ? directions.durationInTraffic : directions.duration;
            double minutesToArrival = secondsToArrival / 60.0;
            double adjustedTime = Math.floor(minutesToArrival);
        }
    }

    /**
     * Returns the larger of the route minutes and the minutes until pickup: a 7-minute route with
     * pickup in 12 minutes gives 12, and a pickup time already passed gives a negative count that
     * leaves the route minutes.
     */
    private double getActualPickupTimeInMinutes(BookingResponse bookingResponse, double adjustedTime) {
        if (bookingResponse != null && bookingResponse.actualPickupTime != null) {
            long queryTime = DateUtils.getJobSearchDateMillisFromNow(bookingResponse.actualPickupTime) / (1000 * 60);
            if (queryTime > adjustedTime) {
                adjustedTime = queryTime;
            }
        }

        return adjustedTime;
    }

    private void updateDriverArrivalTime(final Directions directions, final BookingResponse bookingResponse) {

        if ((directions != null) && ((directions.distance != 0) || (directions.durationInTraffic != 0))) {
            // Traffic duration is preferred when positive, otherwise the plain duration, in
            // seconds.
            int secondsToArrival = (directions.durationInTraffic > 0) ? directions.durationInTraffic : directions.duration;
            // Integer division floors before Math.floor: 150 seconds gives 2 minutes.
            double adjustedTime = Math.floor(secondsToArrival / 60);

            if ((bookingResponse == null) || (bookingResponse.actualPickupTime == null)) {
                driverDetailsView.setTimeForJob(getString(R.string.pickup_in), adjustedTime);
            } else {
                if (!TextUtils.isEmpty(bookingResponse.merchandisingId) && StringUtils.isCarClassGLX(bookingResponse.merchandisingId)) {
                    driverDetailsView.setTimeForJob(getString(R.string.pickup_in), adjustedTime);
                } else if (DateUtils.getJobSearchDateMillisFromNow(bookingResponse.actualPickupTime) + secondsToArrival < 0) {
                    driverDetailsView.setTimeForJob(getString(R.string.pickup_in), adjustedTime);

                    String jobEta = getString(R.string.pickup_eta, secondsToArrival);

                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.SECOND, secondsToArrival);
                    // Formats the arrival as twelve-hour time with AM or PM in the US locale, for
                    // example "03:45PM".
                    String arrivalTime = new SimpleDateFormat("hh:mma", Locale.US).format(calendar.getTime());

                    driverDetailsView.setInfoTitle(getString(R.string.driver_is_late, jobEta, arrivalTime));
                    driverDetailsView.setInfoTitleColor(ContextCompat.getColor(this, R.color.oss_message_red));
                    driverDetailsView.showInfoAlertImage(true);
                    setInfoViewDescription(status);
                }
            }
        } else if (bookingResponse != null && DateUtils.getJobSearchDateMillisFromNow(bookingResponse.actualPickupTime) < 0) {
            driverDetailsView.setInfoTitle("Driver en route, but running a bit late. We apologize for any inconvenience.");
            driverDetailsView.setInfoTitleColor(ContextCompat.getColor(this, R.color.oss_message_red));
            driverDetailsView.showInfoAlertImage(true);
        }
    }

    /**
     * Passes the booked pickup time, parsed together with the pickup coordinates, to the panel;
     * needs a booking with a pickup.
     */
    private void setExactPickupTime() {
        if (bookingResponse == null) {
            return;
        }
        LatLng pickupLatLng = new LatLng(
                bookingResponse.pickup.latitude,
                bookingResponse.pickup.longitude
        );
        Date pickupTime = DateUtils.parseJobSearchDate(bookingResponse.pickupDateTime, pickupLatLng);
        driverDetailsView.setExactPickupTime(pickupTime, pickupLatLng);
    }

    /**
     * Redraws the car from the car position, with a missing heading drawn as 0; during "_6" only
     * the marker's rotation and position are updated, otherwise the marker is updated in full. A
     * known car position needs a non-null status here.
     */
    private void updateCarMarker() {
        LatLngDirection location = getMergedLocation();
        float direction = location.direction != null ? location.direction : 0;
        if (location.location != null) {
            if (status.equalsIgnoreCase("_6")) {
                mapControllerView.updateCarMarkerRotation(direction, location.location.latitude, location.location.longitude);
            } else {
                mapControllerView.updateCarMarker(direction, location.location.latitude, location.location.longitude);
            }
        }
    }

    /**
     * The device dot is hidden during "_6" and shown for other statuses once a status exists;
     * while no route is held, each fix also tries the car-to-drop-off route.
     */
    private void locationUpdated() {
        if (myLocation != null) {
            if (status != null) {
                mapControllerView.showMyLocation(myLocation != null && !status.equalsIgnoreCase("_6"));
            }
        }
        if (directions == null) {
            refreshDirections();
        }
    }

    /**
     * Returns a new object holding the car's heading and position; socket messages reassign the
     * fields of carLocation, not of this copy.
     */
    private LatLngDirection getMergedLocation() {
        return getMergedLocation(
                carLocation,
                myLocation,
                status,
                null
        );
    }

    private LatLngDirection getMergedLocation(LatLngDirection carLocation, LatLng customerLocation, String status, BookingCustomer customer) {
        LatLngDirection result = new LatLngDirection();
        result.direction = carLocation.direction;
        result.location = carLocation.location;
        return result;
    }

    /**
     * True only for a non-null customer whose id equals the stored customer id; Integer.equals
     * compares values, so boxed ids outside the small cache still match.
     */
    private boolean isUserPassenger(BookingCustomer customer) {
        Integer customerId = (customer != null) ? customer.customerId : null;
        return (customerId != null) && (customerId.equals(DataService.data().getCustomerId()));
    }

    /**
     * A position with an optional heading; the boxed Float lets a missing heading be told apart
     * from 0.
     */
    private static class LatLngDirection {
        public Float direction;
        public LatLng location;
    }
}
