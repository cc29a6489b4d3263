/*
 * Lets the user look up an airport by typing its name and returns the chosen Airport to the
 * caller. The field's text, on each autocomplete callback or when the field loses focus, goes to
 * onAutocompleteAirportName, which records the query and starts a SearchAirport request. Results
 * arrive on the event bus and are kept only if they answer the latest query. They are then sorted
 * with USA airports first and shown as name-newline-IATA strings. Picking one of those strings
 * maps it back to its Airport, which goes into the result under AIRPORT_RESULT before the screen
 * finishes.
 */
package com.dradavex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.flight.Airport;
import com.dradavex.networking.flight.SearchAirport;
import com.dradavex.views.common.ClearableEditTextHolderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.Subscribe;

public class SearchByAirportActivity extends BaseActivity {

    public static final String AIRPORT_RESULT = "airport result";
    public static final String AIRPORT_NAME_KEY = "airport name key";

    /**
     * Only the presence of these two extras is checked, to choose the search hint; their values
     * are not read here.
     */
    public static final String DEPARTURE_IATA_KEY = "departure iata key";
    public static final String ARRIVAL_IATA_KEY = "arrival iata key";

    /**
     * The query most recently sent; responses for any other query are ignored.
     */
    private String lastAirportQuery = "";
    private Airport selectedAirport;

    private ClearableEditTextHolderView airportNameEditTextHolder;

    /**
     * Latest accepted results in the sorted order shown in the list; airportSelected searches this
     * list.
     */
    private ArrayList<Airport> airports;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_airport);

        airportNameEditTextHolder = findViewById(R.id.airport_name);
        airportNameEditTextHolder.showAutocompleteEditText();

        // Extract additional info in order to set the matching search hint
        Intent intent = getIntent();
        if (intent != null) {
            // An arrival code means the user is looking for the departure airport, and the other
            // way round. If both extras are present, the arrival hint, set second, is the one that
            // remains.
            if (intent.hasExtra(ARRIVAL_IATA_KEY)) {
                airportNameEditTextHolder.setAutocompleteHint(R.string.search_by_departure_airport);
            }
            if (intent.hasExtra(DEPARTURE_IATA_KEY)) {
                airportNameEditTextHolder.setAutocompleteHint(R.string.search_by_arrival_airport);
            }
            if (intent.hasExtra(AIRPORT_NAME_KEY)) {
                airportNameEditTextHolder.setText(intent.getStringExtra(AIRPORT_NAME_KEY));
                airportNameEditTextHolder.moveCursorToEnd();
            }
        }

        setupAirportNameEditTextHolder();
        // Stays canceled unless an airport is picked.
        setResult(RESULT_CANCELED);
    }

    @Subscribe
    public void on(NetworkEvents.SearchAirportSuccess event) {
        // Drops stale responses: if the user typed more after an earlier request, only the
        // response matching lastAirportQuery updates the list.
        if (TextUtils.equals(lastAirportQuery, event.content.query)) {
            airports = event.content.airports;
            // The comparator only splits USA from non-USA airports. Collections.sort is stable, so
            // each group keeps the order the server returned.
            Collections.sort(airports, new Comparator<Airport>() {
                @Override
                public int compare(Airport o1, Airport o2) {
                    boolean usa1 = "USA".equals(o1.country);
                    boolean usa2 = "USA".equals(o2.country);
                    if (usa1 == usa2) {
                        return 0;
                    }
                    return usa1 ? -1 : 1;
                }
            });
            ArrayList<String> airportStrings = new ArrayList<>();
            for (Airport airport : airports) {
                airportStrings.add(airportAsString(airport));
            }
            airportNameEditTextHolder.setAirportAdapter(airportStrings);
        }
    }

    private void onAutocompleteAirportName(String query) {
        // An emptied field only clears the selection; no search is sent.
        if (query.isEmpty()) {
            selectedAirport = null;
        } else if (selectedAirport == null || !query.equals(airportAsString(selectedAirport))) {
            selectedAirport = null;

            if (!TextUtils.isEmpty(query)) {
                lastAirportQuery = query;
                new SearchAirport(query).execute();
            }
        }
    }

    private void setupAirportNameEditTextHolder() {
        airportNameEditTextHolder.setOnEditTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onAutocompleteAirportName(airportNameEditTextHolder.getAutocompleteQuery());
                }
            }
        });

        airportNameEditTextHolder.setListener(new ClearableEditTextHolderView.AutocompleteListener() {
            @Override
            public void onAutocomplete(String query) {
                onAutocompleteAirportName(query);
            }

            @Override
            public void airportSelected(String airportString) {
                // Matching uses the same display string built for the list, so the first airport
                // with an equal name and IATA code is the one returned.
                for (Airport airport : airports) {
                    if (airportString.equals(airportAsString(airport))) {
                        selectedAirport = airport;
                        App.closeKeyboard(airportNameEditTextHolder);
                        Intent intent = new Intent();
                        intent.putExtra(AIRPORT_RESULT, airport);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    }
                }
            }

            @Override
            public void airlineSelected(String airline) {
                // unused
            }

            @Override
            public void flightInfoSelected(String flightIata) {
                // unused
            }
        });
    }

    /**
     * Used both to fill the list and to match a picked string back to its Airport, so both sides
     * always share this format.
     */
    private String airportAsString(Airport airport) {
        return airport.name + "\n" + airport.iata;
    }
}
