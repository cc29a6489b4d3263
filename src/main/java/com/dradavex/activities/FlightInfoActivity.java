/*
 * Collects the flight behind an airport pickup or drop-off and reports back to the calling screen.
 * Whether the screen works for a pickup or a drop-off depends on which airport code the launching
 * intent supplies. In commercial mode the user picks an airline (fetched as they type), a date and
 * a flight number. Confirming sends a lookup whose result arrives as an event bus event, is
 * checked against the booking lead time, and then opens the pickup or drop-off details screen. In
 * private mode an FBO (listed for the airport) plus a date, time and tail number build the flight
 * locally. The shared booking object from DataService.data() is read and written throughout, and
 * the result intent carries the ordinal of a FlightInfoAction.
 */
package com.dradavex.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.activities.base.BaseDrawerActivity;
import com.dradavex.activities.base.OnKeyboardStateChangeListener;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.booking.LeadTime;
import com.dradavex.model.flight.Airline;
import com.dradavex.model.flight.Airport;
import com.dradavex.model.flight.FBO;
import com.dradavex.model.flight.FakeFlightInfo;
import com.dradavex.model.flight.FlightCheckAirport;
import com.dradavex.model.flight.FlightInfo;
import com.dradavex.networking.booking.GetLeadTime;
import com.dradavex.networking.flight.FlightCheckGetTo;
import com.dradavex.networking.flight.SearchAirline;
import com.dradavex.networking.flight.SearchFBO;
import com.dradavex.services.DataService;
import com.dradavex.thirdparty.TimezoneMapper;
import com.dradavex.util.DateUtils;
import com.dradavex.util.LocationUtils;
import com.dradavex.util.dialog.DatePickerDialogFragment;
import com.dradavex.util.dialog.TimePickerDialogFragment;
import com.dradavex.views.common.ClearableEditTextHolderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;

public class FlightInfoActivity extends BaseDrawerActivity {

    /**
     * Request code for the pickup or drop-off details screen opened by onFlightInfoSelected; an OK
     * result from it closes this screen with FlightInfoSelected.
     */
    private final static int AIRPORT_ACTIVITY_REQUEST = 1;
    /**
     * Request code for SearchByAirportActivity, whose OK result carries an Airport under the
     * "airport result" extra.
     */
    private final static int SEARCH_BY_AIRPORT_REQUEST = 2;

    /**
     * Intent extra keys read in onCreate. A non-null arrival code means pickup mode and a non-null
     * departure code means drop-off mode; each one is tested separately everywhere below.
     */
    public final static String DEPARTURE_IATA_KEY = "departure iata";
    public final static String ARRIVAL_IATA_KEY = "arrival iata";

    public final static String PRIVATE_FLIGHT = "private_flight";

    /**
     * Key of the result extra holding the FlightInfoAction ordinal, written by
     * wrapFlightInfoAction.
     */
    public final static String FLIGHT_INFO_ACTION_RESULT = "flight info action result";

    @Override
    protected String getAnalyticsScreenName() {
        return "Flight Info screen";
    }

    private enum FlightType {
        COMMERCIAL, PRIVATE
    }

    /**
     * Callers receive these as ordinals, so the order of the constants is part of the result
     * contract.
     */
    public enum FlightInfoAction {
        FlightInfoSelected,
        SetTimeManually
    }

    /**
     * Set only through setActiveFlightType; decides which fields validateConfirmationButton checks
     * and which path the confirm button takes.
     */
    private FlightType selectedFlightType;

    private TextView commercialFlightTypeView;
    private TextView privateFlightTypeView;

    /**
     * When both codes are present, both pickup and drop-off branches run in several methods, and
     * the drop-off writes come last.
     */
    private String arrivalIata;
    private String departureIata;

    /**
     * Snapshot of the stored flight info, taken in onCreate only when it matches this screen's
     * airport; onBackPressed puts it back, undoing anything written here.
     */
    private FlightInfo originalFlightInfo;

    /**
     * A single dialog is kept so repeated failures reuse it instead of stacking new dialogs.
     */
    private AlertDialog failureAlertDialog;

    /**
     * Latest airline search results; airlineSelected finds the picked entry by comparing display
     * strings against this list.
     */
    private ArrayList<Airline> airlines;
    /**
     * Candidates that the flight-number autocomplete selection is matched against by flight
     * number; cleared when the airport search is cancelled.
     */
    private ArrayList<FlightInfo> flightInfos;
    /**
     * Inputs of the latest commercial lookup, kept so "Continue anyway" after a failed lookup can
     * fill the booking by hand.
     */
    String temp_airline_code;
    String temp_flight_number;
    String temp_airport_code;

    private ClearableEditTextHolderView airlineNameEditTextHolder;
    private ClearableEditTextHolderView airportNameTextView;
    private ClearableEditTextHolderView tailNumberEditTextHolder;
    private EditText privateFlightDateAndTimeEditText;
    private Airport selectedAirport;
    /**
     * Chosen flight day (commercial) or day and time (private), set only through setFlightDate.
     */
    private Date flightDate;
    private EditText flightDateEditTextHolder;
    private Airline selectedAirline;
    private FBO selectedFbo;
    private ClearableEditTextHolderView flightNumberEditTextHolder;
    private View confirmFlightInfoView;
    private View confirmFlightInfoHolderView;
    /**
     * Only airline search responses for this exact query are applied, so a slow answer to an older
     * query cannot replace the list.
     */
    private String lastAirlineQuery = "";
    /**
     * Flight chosen from autocomplete or restored in initWithFlightInfo; reset whenever the
     * airline, airport or flight number changes, or a lookup fails.
     */
    private FlightInfo selectedCommercialFlightInfo;

    /**
     * Earliest bookable moment (now plus the lead time), filled in by GetLeadTimeSuccess; while it
     * is null, openDatePicker and onFlightInfoSelected fall back to the current time.
     */
    private Date minimumDate;
    private Spinner fboSpinner;
    /**
     * Kept in the same order as the spinner adapter built from it, so spinner position i is
     * listOfFbos.get(i).
     */
    private ArrayList<FBO> listOfFbos;

    /**
     * The text and the chosen flight are reset together so a flight picked earlier cannot outlive
     * a change to the airline or airport.
     */
    private void clearFlightNumberField() {
        selectedCommercialFlightInfo = null;
        flightNumberEditTextHolder.setText("");
    }

    private TextView searchByAirportTextView;
    private ImageView backButton;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_flight_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backButton = (ImageView) findViewById(R.id.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlightInfoActivity.this.onBackPressed();
            }
        });

        commercialFlightTypeView = (TextView) findViewById(R.id.commercial_flight_type);
        privateFlightTypeView = (TextView) findViewById(R.id.private_flight_type);

        airlineNameEditTextHolder = (ClearableEditTextHolderView) findViewById(R.id.airline_name);
        // Clearing the airline also clears the flight number, because a number is looked up only
        // together with its airline.
        airlineNameEditTextHolder.showAutocompleteEditText();
        airlineNameEditTextHolder.setClearListener(new ClearableEditTextHolderView.ClearListener() {
            @Override
            public void inputCleared() {
                clearFlightNumberField();
            }
        });

        searchByAirportTextView = (TextView) findViewById(R.id.airport_search_view);

        airportNameTextView = (ClearableEditTextHolderView) findViewById(R.id.airport_name);

        flightDateEditTextHolder = (EditText) findViewById(R.id.flight_date);

        // In pickup-at-airport bookings the date field asks for the arrival date.
        if (LocationUtils.isAirport(DataService.data().pickupLocation)) {
            flightDateEditTextHolder.setHint("Flight Arrival Date");
        }

        flightNumberEditTextHolder = (ClearableEditTextHolderView) findViewById(R.id.flight_num);
        flightNumberEditTextHolder.setAutocompleteHint(R.string.flight_num);
        flightNumberEditTextHolder.showAutocompleteEditText();
        // Numeric keyboard for the flight number; setActiveFlightType also drops any text that is
        // not all digits when returning to commercial mode.
        flightNumberEditTextHolder.setAutocompleteEditTextInputType(InputType.TYPE_CLASS_NUMBER);
        setupFlightNumberEditTextHolder();

        privateFlightDateAndTimeEditText = (EditText) findViewById(R.id.private_flight_date_and_time);

        fboSpinner = (Spinner) findViewById(R.id.fbo);

        tailNumberEditTextHolder = (ClearableEditTextHolderView) findViewById(R.id.tail_number);
        // Editing or clearing the tail number revalidates the confirm button.
        setClearableEditTextListeners(tailNumberEditTextHolder);

        confirmFlightInfoView = findViewById(R.id.confirm_flight_info);
        confirmFlightInfoHolderView = findViewById(R.id.confirm_flight_info_holder);

        final Intent intent = getIntent();
        if (intent != null) {
            arrivalIata = intent.getStringExtra(ARRIVAL_IATA_KEY);
            departureIata = intent.getStringExtra(DEPARTURE_IATA_KEY);
        }

        // The intent extras must be read before setupFBO, which chooses the airport code to search
        // FBOs for.
        setupAirlineNameEditTextHolder(airlineNameEditTextHolder);
        setupFBO();
        setupFlightDateEditTextHolder(flightDateEditTextHolder);
        // Both date fields share one watcher, so writing either of them from setFlightDate
        // revalidates the confirm button.
        setupFlightDateEditTextHolder(privateFlightDateAndTimeEditText);

        commercialFlightTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommercialFlightOptions();
            }
        });

        privateFlightTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivateFlightOptions();
            }
        });

        findViewById(R.id.private_flight_date_click_handler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker(true);
            }
        });

        findViewById(R.id.flight_date_click_handler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker(false);
            }
        });

        // The message and confirm bar are hidden while the keyboard is up; both flight types show
        // them again the same way when it closes.
        addOnKeyboardStateChangeListener(new OnKeyboardStateChangeListener() {
            @Override
            public void onKeyboardStateChange(boolean shown) {
                if (shown) {
                    findViewById(R.id.flight_info_message_holder).setVisibility(View.GONE);
                    findViewById(R.id.confirm_flight_info_holder).setVisibility(View.GONE);
                } else if (selectedFlightType == FlightType.PRIVATE) {
                    findViewById(R.id.flight_info_message_holder).setVisibility(View.VISIBLE);
                    findViewById(R.id.confirm_flight_info_holder).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.flight_info_message_holder).setVisibility(View.VISIBLE);
                    findViewById(R.id.confirm_flight_info_holder).setVisibility(View.VISIBLE);
                }

                // Closing the keyboard while the flight number has focus goes through
                // handleInputChange; every other case revalidates directly.
                if (flightNumberEditTextHolder.hasFocus() && !shown) {
                    handleInputChange();
                } else {
                    validateConfirmationButton();
                }
            }
        });

        // Private flights are built locally and returned at once; commercial flights need a
        // network lookup first.
        confirmFlightInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedFlightType == FlightType.PRIVATE) {
                    confirmPrivateFlight();
                } else {
                    searchCommercialFlight();
                }
            }
        });

        // Commercial mode is set before setTitleMessage and validateConfirmationButton, since both
        // read selectedFlightType.
        setActiveFlightType(FlightType.COMMERCIAL);

        validateConfirmationButton();

        setTitleMessage();

        findViewById(R.id.search_by_airport_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchByAirport();
            }
        });

        findViewById(R.id.airport_name_click_grabber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchByAirport();
            }
        });

        // Default result, so leaving the screen any way other than the explicit OK paths reports
        // cancellation.
        setResult(RESULT_CANCELED);

        // Existing flight info is restored when it matches this screen's airport or is a
        // FakeFlightInfo. The mode is switched from privatePlane first because initWithFlightInfo
        // reads selectedFlightType.
        if (isFlightInfoValid(DataService.data().flightInfo) || (DataService.data().flightInfo instanceof FakeFlightInfo)) {
            if (DataService.data().flightInfo.privatePlane) {
                showPrivateFlightOptions();
            } else {
                showCommercialFlightOptions();
            }
            initWithFlightInfo(DataService.data().flightInfo);
            originalFlightInfo = DataService.data().flightInfo;
        } else if (DataService.data().pickupDate != null && DataService.data().isInEditMode()) {
            setFlightDate(DataService.data().pickupDate, selectedFlightType == FlightType.PRIVATE);

            if (DataService.data().pickupLocation.locationType.equalsIgnoreCase("AIRPORT")) {
                flightNumberEditTextHolder.setText(DataService.data().pickupLocation.flightNumber);
                airlineNameEditTextHolder.setText(DataService.data().pickupLocation.airlineCode);
                // A selectedAirline is rebuilt from the location's code and name so that
                // validateConfirmationButton sees an airline.
                selectedAirline = new Airline();
                selectedAirline.code = DataService.data().pickupLocation.airlineCode;
                selectedAirline.name = DataService.data().pickupLocation.locationName;
            } else if (DataService.data().dropOffLocation.locationType.equalsIgnoreCase("AIRPORT")) {
                flightNumberEditTextHolder.setText(DataService.data().dropOffLocation.flightNumber);
                airlineNameEditTextHolder.setText(DataService.data().dropOffLocation.airlineCode);
                selectedAirline = new Airline();
                selectedAirline.code = DataService.data().dropOffLocation.airlineCode;
                selectedAirline.name = DataService.data().dropOffLocation.locationName;
            }

            validateConfirmationButton();
        }

        // Fetches the lead time for the pickup location; minimumDate is set later, when
        // GetLeadTimeSuccess arrives.
        new GetLeadTime(DataService.data().getProfileId(), DataService.data().pickupLocation, DataService.data().getAccountCode()).execute();
    }

    /**
     * Switching modes always does three things in this order: switch fields, update texts,
     * revalidate.
     */
    private void showCommercialFlightOptions() {
        setActiveFlightType(FlightType.COMMERCIAL);
        setTitleMessage();
        validateConfirmationButton();
    }

    private void showPrivateFlightOptions() {
        setActiveFlightType(FlightType.PRIVATE);
        setTitleMessage();
        validateConfirmationButton();
    }

    /**
     * In pickup mode the field arrivalIata is compared with the diverted arrival airport's code
     * when one exists, else the original arrival code. For example, field "ABC", original "ABC"
     * and diverted "XYZ" gives false. In drop-off mode it is compared with the departure airport
     * code, and false is returned when there is no departure airport.
     */
    private boolean isFlightInfoValid(FlightInfo flightInfo) {
        if (flightInfo == null) {
            return false;
        }

        if (!TextUtils.isEmpty(arrivalIata)) {
            // This local shadows the field; the comparison below uses this.arrivalIata for the
            // field.
            String arrivalIata;

            if (flightInfo.originArrivalAirport == null || flightInfo.originArrivalAirport.iataCode.isEmpty()) {
                arrivalIata = null;
            } else {
                arrivalIata = flightInfo.originArrivalAirport.iataCode;
            }

            if (flightInfo.divertedArrivalAirport != null && !flightInfo.divertedArrivalAirport.iataCode.isEmpty()) {
                arrivalIata = flightInfo.divertedArrivalAirport.iataCode;
            }

            // TextUtils.equals accepts null, so a flight with no arrival codes yields null here
            // and fails against the non-empty field.
            return TextUtils.equals(this.arrivalIata, arrivalIata);
        } else if (!TextUtils.isEmpty(departureIata) && flightInfo.departureAirport != null) {
            return TextUtils.equals(this.departureIata, flightInfo.departureAirport.iataCode);
        }

        return false;
    }

    /**
     * Putting the original flight info back, even if it was null, discards whatever
     * searchCommercialFlight or onFlightInfoSelected stored.
     */
    @Override
    public void onBackPressed() {
        DataService.data().flightInfo = originalFlightInfo;
        setResult(Activity.RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    /**
     * Makes sure pickupDate is not null by using minimumDate, which itself is still null if the
     * lead time has not arrived. The caller is told to collect the time manually.
     */
    private void setTimeManually() {
        if (DataService.data().pickupDate == null) {
            DataService.data().pickupDate = minimumDate;
        }

        setResult(RESULT_OK, wrapFlightInfoAction(FlightInfoAction.SetTimeManually));
        finish();
    }

    /**
     * The chosen flight depends on the airport, so it is cleared before searching. The original
     * flight's arrival airport name takes priority over the typed query as the prefill.
     */
    private void searchByAirport() {
        clearFlightNumberField();

        Intent intent = new Intent(FlightInfoActivity.this, SearchByAirportActivity.class);

        if (arrivalIata != null) {
            intent.putExtra("arrival iata key", arrivalIata);
        }

        if (departureIata != null) {
            intent.putExtra("departure iata key", departureIata);
        }

        if (originalFlightInfo != null) {
            if (originalFlightInfo.originArrivalAirport != null) {
                intent.putExtra("airport name key", originalFlightInfo.originArrivalAirport.name);
            }
        } else {
            if (!TextUtils.isEmpty(airportNameTextView.getQuery())) {
                intent.putExtra("airport name key", airportNameTextView.getQuery());
            }
        }

        startActivityForResult(intent, SEARCH_BY_AIRPORT_REQUEST);
    }

    /**
     * The two request codes are checked in separate ifs; each result matches at most one of them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AIRPORT_ACTIVITY_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK, wrapFlightInfoAction(FlightInfoAction.FlightInfoSelected));
            finish();
        }

        if (requestCode == SEARCH_BY_AIRPORT_REQUEST) {
            if (resultCode == RESULT_OK) {
                // A null airport passes null to setAirportName, which treats it like an empty
                // name.
                selectedAirport = (Airport) data.getSerializableExtra("airport result");
                setAirportName(selectedAirport != null ? selectedAirport.name : null);
                handleInputChange();
            } else {
                // A cancelled airport search resets the airport, the flight candidates and the
                // autocomplete list, and shows the search prompt again.
                selectedAirport = null;
                flightInfos = null;
                flightNumberEditTextHolder.setFlightInfoAdapter(new ArrayList<String>());
                setAirportName("");
                handleInputChange();
            }
        }
    }

    /**
     * minimumDate is the current instant plus leadTime minutes; for example, 90 minutes at 10:00
     * gives 11:30. The pickup zone set on the calendar does not change the resulting instant.
     */
    @Subscribe
    public void on(NetworkEvents.GetLeadTimeSuccess e) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(DateUtils.getTimeZoneForLocation(DataService.data().pickupLocation));
        LeadTime leadTime = e.content;
        calendar.add(Calendar.MINUTE, leadTime.leadTime);
        minimumDate = calendar.getTime();
    }

    @Subscribe
    public void on(NetworkEvents.SearchAirlineSuccess e) {
        // Responses for older queries are ignored. The airlines list is updated in either mode,
        // but the dropdown is filled only in commercial mode.
        if (TextUtils.equals(lastAirlineQuery, e.content.query)) {
            airlines = e.content.airlines;
            ArrayList<String> airlineNames = new ArrayList<>();

            for (Airline airline : airlines) {
                airlineNames.add(airlineAsString(airline));
            }

            if (selectedFlightType == FlightType.COMMERCIAL) {
                airlineNameEditTextHolder.setAirlineAdapter(airlineNames);
            }
        }
    }

    /**
     * An empty FBO list leaves the spinner disabled via selectDefaultValue. Otherwise the adapter
     * is built from the names in list order, and an earlier selection is restored by id. That id
     * comes from initWithFlightInfo, and position 0 is used when it is not found.
     */
    @Subscribe
    public void on(NetworkEvents.SearchFboSuccess e) {
        ArrayList<String> fboNames = new ArrayList<>();
        listOfFbos = e.content.fbos;

        if (listOfFbos.isEmpty()) {
            selectDefaultValue();
            return;
        }

        for (FBO fbo : listOfFbos) {
            fboNames.add(fbo.getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fboNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        fboSpinner.setAdapter(adapter);
        fboSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position maps straight into listOfFbos because the adapter was built from it
                // in the same order.
                selectedFbo = listOfFbos.get(i);
                validateConfirmationButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        if (selectedFbo != null) {
            int position = getFboPositionById(selectedFbo.getId());
            fboSpinner.setSelection(position);
        }
    }

    /**
     * Gives selectedFbo a blank FBO so confirmPrivateFlight has an object to read an id from, and
     * locks the spinner.
     */
    private void selectDefaultValue() {
        fboSpinner.setSelection(1);
        selectedFbo = new FBO();
        fboSpinner.setEnabled(false);
    }

    @Subscribe
    public void on(NetworkEvents.FlightCheckGetToSuccess e) {
        // The progress indicator shown by searchCommercialFlight is hidden before the first result
        // is handled.
        hideProgress();
        onSuccessMessage(e.content);
    }

    @Subscribe
    public void on(NetworkEvents.FlightCheckGetToFailure e) {
        hideProgress();

        // On a failed lookup the user can keep the typed details anyway. Choosing this fills a
        // minimal flight from the temp_ fields into the pickup (arrival) or drop-off (departure)
        // location, marks it invalidFlight, and returns SetTimeManually.
        new AlertDialog.Builder(FlightInfoActivity.this).setTitle("Flight Info")
                .setPositiveButton("Continue anyway", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (arrivalIata != null) {
                            // Each branch replaces flightInfo, so when both codes exist the
                            // departure version is the one kept.
                            DataService.data().flightInfo = new FlightInfo();
                            DataService.data().flightInfo.airline = new Airline();
                            DataService.data().flightInfo.originArrivalAirport = new FlightCheckAirport();
                            DataService.data().pickupLocation.airlineCode = temp_airline_code;
                            DataService.data().flightInfo.airline.code = temp_airline_code;
                            DataService.data().pickupLocation.flightNumber = temp_flight_number ;
                            DataService.data().flightInfo.flightNumber = temp_flight_number ;
                            DataService.data().pickupLocation.airportCode = temp_airport_code;
                            DataService.data().flightInfo.originArrivalAirport.iataCode = temp_airport_code;
                        }

                        if (departureIata != null) {
                            DataService.data().flightInfo = new FlightInfo();
                            DataService.data().flightInfo.airline = new Airline();
                            DataService.data().flightInfo.originDepartureAirport = new FlightCheckAirport();
                            DataService.data().dropOffLocation.airlineCode = temp_airline_code;
                            DataService.data().flightInfo.airline.code = temp_airline_code;
                            DataService.data().dropOffLocation.flightNumber = temp_flight_number ;
                            DataService.data().flightInfo.flightNumber = temp_flight_number ;
                            DataService.data().dropOffLocation.airportCode = temp_airport_code;
                            DataService.data().flightInfo.originDepartureAirport.iataCode = temp_airport_code;
                        }
                        // invalidFlight records that the flight came from user input rather than a
                        // successful lookup.
                        DataService.data().flightInfo.invalidFlight = true;
                        dialogInterface.dismiss();
                        setTimeManually();
                    }
                }).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setMessage("Could not find flight info for selected airline, date and flight number.").setCancelable(false).show();
    }

    @Subscribe
    public void on(NetworkEvents.FlightCheckGetFromSuccess e) {
        // All success events funnel into onSuccessMessage, which uses only the first flight.
        onSuccessMessage(e.content);
    }

    @Subscribe
    public void on(NetworkEvents.FlightCheckGetFromFailure e) {
        onFailureMessage(e.content);
    }

    @Subscribe
    public void on(NetworkEvents.FlightCheckFindSuccess e) {
        onSuccessMessage(e.content);
    }

    @Subscribe
    public void on(NetworkEvents.FlightCheckFindFailure e) {
        // A non-empty server message is shown as is; otherwise the generic flight_not_found text
        // is used.
        if (e.content != null && !e.content.isEmpty()) {
            onFailureMessage(e.content);
        } else {
            onFailureMessage(getString(R.string.flight_not_found));
        }
    }

    /**
     * Picks the search label, header and message for the mode and direction. Private mode clears
     * the header, adds a framed message background and, for drop-offs, hides the tail number
     * field.
     */
    private void setTitleMessage() {
        final TextView headerView = (TextView) findViewById(R.id.flight_info_header);
        final TextView messageView = (TextView) findViewById(R.id.flight_info_message);

        if (selectedFlightType == FlightType.COMMERCIAL) {
            if (arrivalIata != null) {
                searchByAirportTextView.setText(R.string.search_by_departure_airport);
                headerView.setText(R.string.pu_flight_info_header);
                messageView.setText(R.string.pu_flight_info_message);
            }

            if (departureIata != null) {
                searchByAirportTextView.setText(R.string.search_by_arrival_airport);
                headerView.setText(R.string.do_flight_info_header);
                messageView.setText(R.string.do_flight_info_message);
            }

            messageView.setBackground(null);
        } else {
            headerView.setText("");

            if (arrivalIata != null) {
                messageView.setText(R.string.private_flights_message_arrival);
            }

            if (departureIata != null) {
                tailNumberEditTextHolder.setVisibility(View.GONE);
                messageView.setText(R.string.private_flights_message_departure);
            }

            messageView.setBackgroundResource(R.drawable.private_flight_message_background);
        }
    }

    /**
     * Needs selectedFlightType set first. In private mode the FBO id is read back from
     * airline.code, where confirmPrivateFlight stores it, so the FBO event can reselect it later.
     */
    private void initWithFlightInfo(FlightInfo flightInfo) {
        Date date = null;

        if (selectedFlightType == FlightType.COMMERCIAL) {
            selectedAirline = flightInfo.airline;
        } else {
            selectedFbo = new FBO();
            selectedFbo.setId(flightInfo.airline.code);
        }

        // Pickup prefers the estimated arrival time over the scheduled one and shows the departure
        // airport as the other end of the trip.
        if (arrivalIata != null) {
            if (flightInfo.arrivalDateTimeEstimatedLocal != null) {
                date = flightInfo.arrivalDateTimeEstimatedLocal;
            } else {
                date = flightInfo.arrivalDateTimeScheduledLocal;
            }

            if (flightInfo.departureAirport != null) {
                setAirportName(flightInfo.departureAirport.name);
            }
        }

        // Drop-off keeps an existing pickupDate, else uses the estimated and then the scheduled
        // departure, and shows the original arrival airport.
        if (departureIata != null) {
            if (DataService.data().pickupDate != null) {
                date = DataService.data().pickupDate;
            } else {
                if (flightInfo.departureDateTimeEstimatedLocal != null) {
                    date = flightInfo.departureDateTimeEstimatedLocal;
                } else {
                    date = flightInfo.departureDateTimeScheduledLocal;
                }
            }


            if (flightInfo.originArrivalAirport != null) {
                setAirportName(flightInfo.originArrivalAirport.name);
            }
        }

        setFlightDate(date, selectedFlightType == FlightType.PRIVATE);

        // For private planes, flightNumber holds the tail number.
        if (flightInfo.privatePlane) {
            tailNumberEditTextHolder.setText(flightInfo.flightNumber);
        } else {
            selectedCommercialFlightInfo = flightInfo;

            flightNumberEditTextHolder.setText(flightInfo.flightNumber);

            airlineNameEditTextHolder.setText(airlineAsString(selectedAirline));
        }
    }

    /**
     * Linear scan of the spinner's displayed strings; returns 0 when no entry matches.
     */
    private int getFboPositionByName(String fboName) {
        for (int i = 0; i < fboSpinner.getCount(); i++) {
            if (fboSpinner.getItemAtPosition(i).toString().equals(fboName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Position of the FBO with this id in listOfFbos, or 0 (the first FBO) when absent.
     */
    private int getFboPositionById(String id) {
        for (int i = 0; i < listOfFbos.size(); i++) {
            if (listOfFbos.get(i).getId().equals(id)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Requires a non-empty list; only the first flight is used.
     */
    private void onSuccessMessage(ArrayList<FlightInfo> flightInfos) {
        onFlightInfoSelected(flightInfos.get(0));
    }

    /**
     * Each entry is the flight's toString. flightInfoSelected later parses the number back with
     * FlightInfo.getFlightNumberFromDescription, so the two must stay compatible.
     */
    private void showFlightInfoAutocompleteList(ArrayList<FlightInfo> flightInfos) {
        ArrayList<String> autocompleteFlightNumbers = new ArrayList<>();

        for (FlightInfo flightInfo : flightInfos) {
            autocompleteFlightNumbers.add(flightInfo.toString());
        }

        flightNumberEditTextHolder.setFlightInfoAdapter(autocompleteFlightNumbers);
    }

    /**
     * The flight is stored in the shared booking before the lead-time check, so it remains there
     * even when rejected. The checked time is arrival for pickups and departure for drop-offs.
     */
    private void onFlightInfoSelected(FlightInfo flightInfo) {
        DataService.data().flightInfo = flightInfo;

        Date flightDate = null;

        if (arrivalIata != null) {
            if (flightInfo.arrivalDateTimeEstimatedLocal != null) {
                flightDate = flightInfo.arrivalDateTimeEstimatedLocal;
            } else {
                flightDate = flightInfo.arrivalDateTimeScheduledLocal;
            }
        }

        if (departureIata != null) {
            if (flightInfo.departureDateTimeEstimatedLocal != null) {
                flightDate = flightInfo.departureDateTimeEstimatedLocal;
            } else {
                flightDate = flightInfo.departureDateTimeScheduledLocal;
            }
        }

        //Cater for same day flights of less than the lead time
        if (flightDate != null && flightDate.before(minimumDate != null ? minimumDate : new Date())) {
            // Builds a message such as "FLIGHT 123 (AB ) XXX-YYY 08:15 AM - 10:40 AM" followed by
            // is_no_longer_available; each part is skipped when its data is missing.
            String flightInfoString = "";

            if (flightInfo.flightNumber != null) {
                flightInfoString += "FLIGHT " + flightInfo.flightNumber;
            }

            if (flightInfo.airline != null && flightInfo.airline.code != null) {
                flightInfoString += " (" + flightInfo.airline.code + " )";
            }

            if (flightInfo.departureAirport != null && flightInfo.departureAirport.iataCode != null
                    && flightInfo.originArrivalAirport != null && flightInfo.originArrivalAirport.iataCode != null) {
                flightInfoString += " " + flightInfo.departureAirport.iataCode + "-" + flightInfo.originArrivalAirport.iataCode;
            }

            Date departureDate;
            if (flightInfo.departureDateTimeEstimatedLocal != null) {
                departureDate = flightInfo.departureDateTimeEstimatedLocal;
            } else {
                departureDate = flightInfo.departureDateTimeScheduledLocal;
            }

            if (departureDate != null) {
                // Twelve-hour time with an AM/PM marker in Locale.US, formatted in the default
                // time zone because none is set. In drop-off mode both times are the departure.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                flightInfoString += " " + simpleDateFormat.format(departureDate) + " - " + simpleDateFormat.format(flightDate);
            }
            flightInfoString = flightInfoString + " " + getString(R.string.is_no_longer_available);

            AlertDialog dialog = new AlertDialog.Builder(FlightInfoActivity.this)
                    .setPositiveButton(R.string.ok, null)
                    .setTitle(R.string.not_available)
                    .setMessage(flightInfoString)
                    .setCancelable(false)
                    .show();

            // The button exists only once the dialog is shown, so it is recoloured after show().
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(FlightInfoActivity.this, R.color.light_blue));
            return;
        }

        // An accepted flight continues to the pickup or drop-off details screen, whose OK result
        // returns under AIRPORT_ACTIVITY_REQUEST.
        if (arrivalIata != null) {
            startActivityForResult(new Intent(FlightInfoActivity.this, AirportPickupActivity.class), AIRPORT_ACTIVITY_REQUEST);
        }

        if (departureIata != null) {
            startActivityForResult(new Intent(FlightInfoActivity.this, AirportDropOffActivity.class), AIRPORT_ACTIVITY_REQUEST);
        }
    }

    /**
     * Both clearing and typing revalidate the confirm button.
     */
    private void setClearableEditTextListeners(ClearableEditTextHolderView editTextHolderView) {
        editTextHolderView.setClearListener(new ClearableEditTextHolderView.ClearListener() {
            @Override
            public void inputCleared() {
                validateConfirmationButton();
            }
        });

        editTextHolderView.setOnTextChangedListener(new ClearableEditTextHolderView.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                validateConfirmationButton();
            }
        });
    }

    /**
     * The failed flight is dropped and the button revalidated. If the reused dialog is already
     * showing, the new message is not shown.
     */
    private void onFailureMessage(String message) {
        hideProgress();
        selectedCommercialFlightInfo = null;
        validateConfirmationButton();

        if (failureAlertDialog == null) {
            failureAlertDialog = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show();

            failureAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(FlightInfoActivity.this, R.color.blue_color));
        } else if (!failureAlertDialog.isShowing()) {
            failureAlertDialog.setMessage(message);
            failureAlertDialog.show();
        }
    }

    /**
     * Highlights one mode button and shows its field group. Returning to commercial clears a
     * flight number that is not all digits: "12A" or empty is cleared, "123" is kept.
     */
    private void setActiveFlightType(FlightType flightType) {
        selectedFlightType = flightType;

        View commercialFlightOptions = findViewById(R.id.commercial_flight_input_fields_holder);
        View privateFlightOptions = findViewById(R.id.private_flight_input_fields_holder);

        if (selectedFlightType == FlightType.COMMERCIAL) {
            setSelection(commercialFlightTypeView, true);
            setSelection(privateFlightTypeView, false);

            if (!flightNumberEditTextHolder.getAutocompleteQuery().matches("[0-9]+")) {
                clearFlightNumberField();
            }

            privateFlightOptions.setVisibility(View.GONE);
            commercialFlightOptions.setVisibility(View.VISIBLE);
        } else {
            setSelection(commercialFlightTypeView, false);
            setSelection(privateFlightTypeView, true);

            commercialFlightOptions.setVisibility(View.GONE);
            privateFlightOptions.setVisibility(View.VISIBLE);
        }
    }

    private void setSelection(TextView view, boolean highlight) {
        if (highlight) {
            view.setBackgroundColor(Color.BLACK);
            view.setTextColor(Color.WHITE);
        } else {
            view.setBackgroundColor(Color.WHITE);
            view.setTextColor(Color.BLACK);
        }
    }

    /**
     * Focus changes revalidate and typing triggers a search. Picking a suggestion sets the airline
     * and resets the flight number and tail number.
     */
    private void setupAirlineNameEditTextHolder(final ClearableEditTextHolderView editTextHolderView) {
        editTextHolderView.setOnAutocompleteTextViewFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                handleInputChange();
            }
        });

        editTextHolderView.setListener(new ClearableEditTextHolderView.AutocompleteListener() {
            @Override
            public void onAutocomplete(String query) {
                onAutocompleteAirlineName(query);
            }

            @Override
            public void airportSelected(String airport) {

            }

            @Override
            public void flightInfoSelected(String flightInfo) {

            }

            @Override
            public void airlineSelected(String airlineName) {
                // Matching uses the same airlineAsString rendering as the dropdown; if two
                // airlines render the same, the first wins.
                for (Airline airline : airlines) {
                    if (airlineName.equals(airlineAsString(airline))) {
                        selectedAirline = airline;

                        clearFlightNumberField();
                        tailNumberEditTextHolder.setText("");
                        App.closeKeyboard(editTextHolderView);
                        handleInputChange();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Searches FBOs at the arrival airport when given, else at the departure airport, and sends no
     * request when neither is set.
     */
    private void setupFBO() {
        if (!TextUtils.isEmpty(arrivalIata)) {
            new SearchFBO(arrivalIata).execute();
        } else if (!TextUtils.isEmpty(departureIata)) {
            new SearchFBO(departureIata).execute();
        }
    }

    /**
     * Name "Foo Air" with code "FA" gives "Foo Air (FA)"; no name with code "FA" gives "FA";
     * neither gives "".
     */
    private String airlineAsString(Airline airline) {
        String string;

        if (TextUtils.isEmpty(airline.name)) {
            if (TextUtils.isEmpty(airline.code)) {
                string = "";
            } else {
                string = airline.code;
            }
        } else {
            string = airline.name + " (" + airline.code + ")";
        }

        return string;
    }

    private void setupFlightDateEditTextHolder(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires both for typing and for setFlightDate writing the text.
                handleInputChange();
            }
        });
    }

    private void setupFlightNumberEditTextHolder() {
        flightNumberEditTextHolder.setOnAutocompleteTextViewFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                handleInputChange();
            }
        });

        // Returning false lets the default editor action still run after revalidation.
        flightNumberEditTextHolder.setOnAutocompleteTextViewEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                handleInputChange();
                return false;
            }
        });

        flightNumberEditTextHolder.setClearListener(new ClearableEditTextHolderView.ClearListener() {
            @Override
            public void inputCleared() {
                selectedCommercialFlightInfo = null;
                validateConfirmationButton();
            }
        });

        flightNumberEditTextHolder.setListener(new ClearableEditTextHolderView.AutocompleteListener() {
            @Override
            public void onAutocomplete(String query) {
            }

            @Override
            public void airportSelected(String airport) {
            }

            @Override
            public void flightInfoSelected(String flightInfo) {
                // Recovers the bare number from the chosen description, takes the first candidate
                // with that number, and puts just the number in the field.
                final String flightNumber = FlightInfo.getFlightNumberFromDescription(flightInfo);

                for (FlightInfo f : flightInfos) {
                    if (f.flightNumber.equals(flightNumber)) {
                        selectedCommercialFlightInfo = f;
                        break;
                    }
                }

                flightNumberEditTextHolder.setText(flightNumber);
                App.closeKeyboard(flightNumberEditTextHolder);
            }

            @Override
            public void airlineSelected(String airlineName) {
            }
        });
    }

    /**
     * An empty query clears the airline. A query equal to the selected airline's display text is
     * the selection itself, so nothing is searched. Any other text drops the selection and starts
     * a search recorded in lastAirlineQuery.
     */
    private void onAutocompleteAirlineName(String query) {
        if (query.isEmpty()) {
            selectedAirline = null;
            handleInputChange();
            return;
        } else if (selectedAirline != null && query.equals(airlineAsString(selectedAirline))) {
            handleInputChange();
            return;
        }

        selectedAirline = null;
        handleInputChange();

        if (!TextUtils.isEmpty(query)) {
            lastAirlineQuery = query;
            new SearchAirline(query).execute();
        }
    }

    /**
     * The FBO id goes into airline.code and the tail number into flightNumber. The airport end is
     * arrival for pickups and departure for drop-offs, named by the location address. pickupDate
     * is set to the chosen date and time in either direction.
     */
    private void confirmPrivateFlight() {
        FlightInfo flightInfo = new FlightInfo();
        flightInfo.airline = new Airline();
        flightInfo.airline.code = selectedFbo.getId();
        flightInfo.privatePlane = true;
        flightInfo.flightNumber = tailNumberEditTextHolder.getQuery();

        if (arrivalIata != null) {
            flightInfo.originArrivalAirport = new FlightCheckAirport();
            flightInfo.originArrivalAirport.iataCode = arrivalIata;
            flightInfo.originArrivalAirport.name = DataService.data().pickupLocation.address;
        }

        if (departureIata != null) {
            flightInfo.departureAirport = new FlightCheckAirport();
            flightInfo.departureAirport.iataCode = departureIata;
            flightInfo.departureAirport.name = DataService.data().dropOffLocation.address;
        }

        DataService.data().pickupDate = flightDate;

        DataService.data().flightInfo = flightInfo;
        setResult(RESULT_OK, wrapFlightInfoAction(FlightInfoAction.FlightInfoSelected));
        finish();
    }

    private void searchCommercialFlight() {
        // Cleared first so a stale flight is never left behind; the method returns silently
        // without an airline or a date.
        DataService.data().flightInfo = null;

        if (selectedAirline == null || flightDate == null) {
            return;
        }

        final String airline_code = selectedAirline.code;
        final String flightNumber = flightNumberEditTextHolder.getAutocompleteQuery();

        // The day sent is the day at the airport, in the zone the date was picked in.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(getTimeZone());
        calendar.setTime(flightDate);

        // Builds yyyy-MM-dd by hand. Calendar.MONTH is zero-based, so month index 2 with day 5
        // gives "-03-05".
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);

        String simpleDateString = "";
        simpleDateString += year + "-";
        if (month < 10) {
            simpleDateString += "0" + month;
        } else {
            simpleDateString += month;
        }
        simpleDateString += "-";
        if (day_of_month < 10) {
            simpleDateString += "0" + day_of_month;
        } else {
            simpleDateString += day_of_month;
        }

        // The temp_ fields are saved before the request for use by "Continue anyway"; the boolean
        // is true for arrival and false for departure.
        if (arrivalIata != null) {
            showProgress();
            temp_airline_code = airline_code;
            temp_flight_number = flightNumber;
            temp_airport_code = arrivalIata;
            new FlightCheckGetTo(simpleDateString, airline_code, flightNumber, true, arrivalIata).execute();
        }

        if (departureIata != null) {
            showProgress();
            temp_airline_code = airline_code;
            temp_flight_number = flightNumber;
            temp_airport_code = departureIata;
            new FlightCheckGetTo(simpleDateString, airline_code, flightNumber, false, departureIata).execute();
        }
    }

    private void handleInputChange() {
        validateConfirmationButton();
    }

    /**
     * Commercial needs an airline and a date; a flight number is not required. Private needs a
     * spinner item whose text differs from the R.string.fbo placeholder, plus a date and time. A
     * disabled button is dimmed to half alpha and not clickable.
     */
    private void validateConfirmationButton() {
        boolean generalCondition;
        if (selectedFlightType == FlightType.COMMERCIAL) {
            generalCondition = selectedAirline != null && !TextUtils.isEmpty(flightDateEditTextHolder.getText().toString());
        } else {
            generalCondition = (fboSpinner.getSelectedItem() != null && !fboSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.fbo)))
                    && !TextUtils.isEmpty(privateFlightDateAndTimeEditText.getText().toString());
        }

        if (generalCondition) {
            confirmFlightInfoHolderView.setAlpha(1.0f);
            confirmFlightInfoHolderView.setBackgroundColor(ContextCompat.getColor(FlightInfoActivity.this, R.color.colorAccent));
            confirmFlightInfoView.setClickable(true);
        } else {
            confirmFlightInfoHolderView.setAlpha(0.5f);
            confirmFlightInfoHolderView.setBackgroundColor(ContextCompat.getColor(FlightInfoActivity.this, R.color.accent_50));
            confirmFlightInfoView.setClickable(false);
        }
    }

    /**
     * Starts from the current flight date or minimumDate, which defaults to now. For private
     * flights (time true) a time picker follows the date picker. All calendar work uses the
     * airport's zone.
     */
    private void openDatePicker(final boolean time) {
        if (minimumDate == null) {
            minimumDate = new Date();
        }

        final Date currentDate = flightDate != null ? flightDate : minimumDate;

        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        datePickerDialogFragment.setDate(currentDate, getTimeZone());
        datePickerDialogFragment.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
                final Calendar cal = Calendar.getInstance();
                cal.setTimeZone(getTimeZone());
                // Setting the old instant first keeps its time of day when only the date is
                // picked.
                cal.setTime(currentDate);
                cal.set(year, month, dayOfMonth);

                if (time) {
                    TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();
                    timePickerDialogFragment.setDate(currentDate, getTimeZone());
                    timePickerDialogFragment.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int h, int m) {
                            cal.set(year, month, dayOfMonth, h, m);
                            setFlightDate(cal.getTime(), true);
                        }
                    });

                    timePickerDialogFragment.show(getSupportFragmentManager(), timePickerDialogFragment.getClass().getSimpleName());
                } else {
                    setFlightDate(cal.getTime(), false);
                }
            }
        });

        datePickerDialogFragment.show(getSupportFragmentManager(), datePickerDialogFragment.getClass().getSimpleName());
    }

    /**
     * Uses the pickup coordinates in arrival mode and the drop-off coordinates in departure mode,
     * with departure winning when both apply. TimezoneMapper turns them into a zone ID, and the
     * device zone is used when no location is available.
     */
    private TimeZone getTimeZone() {
        LatLng location = null;

        if (arrivalIata != null && DataService.data().pickupLocation != null) {
            location = DataService.data().pickupLocation.getCoordinate();
        }

        if (departureIata != null && DataService.data().dropOffLocation != null) {
            location = DataService.data().dropOffLocation.getCoordinate();
        }

        if (location != null) {
            return TimeZone.getTimeZone(TimezoneMapper.latLngToTimezoneString(location.latitude, location.longitude));
        }

        return TimeZone.getDefault();
    }

    /**
     * A null date falls back to pickupDate, else now. time chooses the private date-and-time field
     * or the commercial date-only field; 2:30 PM shows as "02:30 PM". Writing the text fires the
     * watcher, which revalidates.
     */
    private void setFlightDate(Date date, boolean time) {
        if (date == null) {
            flightDate = DataService.data().pickupDate != null ? DataService.data().pickupDate : new Date();
        } else {
            flightDate = date;
        }

        if (time) {
            // The date-and-time text and the date-only text below use the airport location's
            // zone.
            SimpleDateFormat datetimeFormatter = new SimpleDateFormat("MM/dd/yy, hh:mm aa", Locale.US);
            datetimeFormatter.setTimeZone(getTimeZone());
            String text = datetimeFormatter.format(flightDate);
            privateFlightDateAndTimeEditText.setText(text);
        } else {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy", Locale.US);
            dateFormatter.setTimeZone(getTimeZone());
            String text = dateFormatter.format(flightDate);
            flightDateEditTextHolder.setText(text);
        }
    }

    /**
     * An empty or null name hides the airport field and shows the search prompt with its header; a
     * name does the opposite.
     */
    private void setAirportName(String name) {
        airportNameTextView.setText(name);

        if (TextUtils.isEmpty(name)) {
            airportNameTextView.setVisibility(View.GONE);
            searchByAirportTextView.setVisibility(View.VISIBLE);
            findViewById(R.id.airport_search_header).setVisibility(View.VISIBLE);
        } else {
            airportNameTextView.setVisibility(View.VISIBLE);
            searchByAirportTextView.setVisibility(View.GONE);
            findViewById(R.id.airport_search_header).setVisibility(View.GONE);
        }
    }

    /**
     * Sends the ordinal, so SetTimeManually arrives as 1 and FlightInfoSelected as 0.
     */
    private static Intent wrapFlightInfoAction(FlightInfoAction flightInfoAction) {
        Intent intent = new Intent();
        intent.putExtra(FLIGHT_INFO_ACTION_RESULT, flightInfoAction.ordinal());
        return intent;
    }

}
