/*
 * Lets the user search and pick who a ride is for, from the account's passengers plus marker rows
 * that depend on the mode. Typed text flows from the editor listener into filterEmployees, which
 * rebuilds filteredPassengers, the list the Adapter reads; each change is followed by an adapter
 * notification. setMode must come before setPassengers, because setPassengers rebuilds the markers
 * and the list from the mode. A row tap writes the choice into DataService's passengersArray and
 * passenger count. It then either calls the PassengerViewCallback (confirmation-page flow) or
 * resets the list through passengerSelected and tells the Listener. Marker rows are told apart by
 * reference, not by content.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrono.android_animations_actions.actions.Actions;
import com.google.gson.JsonObject;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.model.Passenger;
import com.dradavex.services.DataService;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PassengerView extends BaseCompoundView {

    @Override
    public String getAnalyticsViewName() {
        return "Passenger screen";
    }

    public interface Listener {
        void onPassengerSelected(Passenger passenger);

        void onGuestSelected();
    }

    public interface VisibilityListener {

        void onShow();

        void onHide();
    }

    public enum EmployeeViewMode {
        RIDES,
        ADD_PASSENGER,
        HOME,
    }

    /**
     * Builds placeholder rows (everyone, myself, guest header). The adapter and click handler
     * recognise them by identity against the marker fields.
     */
    private static class PassengerMarker extends Passenger {

        public PassengerMarker(JsonObject json) {
            super(json);
        }

        public PassengerMarker(String firstName) {
            super(firstName);
        }

        public PassengerMarker(String firstName, String lastName, Integer customerId) {
            super(firstName, lastName, customerId);
        }
    }

    private EmployeeViewMode mode = EmployeeViewMode.HOME;

    private AddressInputEditorView queryEditorView;
    private RecyclerView recyclerView;
    private TextView noPassengersTextView;
    private View separatorView;
    private Listener listener;
    private VisibilityListener visibilityListener;
    /**
     * Built lazily with six guest entries; a guest's number is its index here plus one.
     */
    private ArrayList<Passenger> guestPassengers;
    private ArrayList<Passenger> passengers = new ArrayList<>();
    private ArrayList<Passenger> filteredPassengers = new ArrayList<>();
    /**
     * Holds the last query applied; empty means the unfiltered list with marker rows.
     */
    private String currentFilter = "";
    private Passenger selectedPassenger;
    private PassengerMarker everyoneMarker;
    private PassengerMarker myselfMarker;
    private PassengerMarker guestHeaderMarker;
    private String everyoneMessage;
    /**
     * Reset to false on every filter pass and after a row tap. The guest header reads it when
     * bound.
     */
    private boolean guestsExpanded;
    private boolean fromConformationPage;
    private PassengerViewCallback callback;
    /**
     * Set together by setForAddPassengerAsGues and read only on the confirmation-page tap path.
     */
    public Integer positionForPassengerAsGuest;
    public boolean passengerAsGuest;

    public PassengerView(Context context) {
        super(context);
    }

    public PassengerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassengerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_home_passenger;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        queryEditorView = (AddressInputEditorView) view.findViewById(R.id.passenger_query_editor_view);

        recyclerView = (RecyclerView) view.findViewById(R.id.passenger_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new Adapter());

        noPassengersTextView = (TextView) view.findViewById(R.id.no_passengers_text_view);
        separatorView = view.findViewById(R.id.separator);

        // onEditorFocused and onClearLocation empty the editor text. Only onTextChanged and
        // onClearLocation re-filter, each followed by a full adapter refresh.
        queryEditorView.setAddressInputEditorListener(new AddressInputEditorView.Listener() {
            @Override
            public void onEditorFocused() {
                queryEditorView.setLocationText("");
            }

            @Override
            public void onFocused() {

            }

            @Override
            public void onHighlighted() {
                // A visible list is what isHighlighted and getVisibleHeight treat as the expanded
                // state.
                recyclerView.setVisibility(VISIBLE);
                queryEditorView.setLocationHint(getResources().getString(R.string.passenger_view_pick_or_tap_here));
            }

            @Override
            public void onTextChanged(String text) {
                filterEmployees(text);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onClearLocation() {
                queryEditorView.setLocationText("");
                filterEmployees("");
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int[] getStyleableId() {
        return R.styleable.PassengerView;
    }

    @Override
    protected void getParams(TypedArray attrArray) {
        // Reads index 0 of the PassengerView styleable attributes. When the attribute is absent,
        // the default all-rides text labels the everyone row.
        everyoneMessage = attrArray.getString(0);
        if (everyoneMessage == null)
            everyoneMessage = getResources().getString(R.string.all_rides_for_everyone);
    }

    public void setCallback(PassengerViewCallback callback) {
        this.callback = callback;
    }

    public void setMode(EmployeeViewMode mode) {
        this.mode = mode;
    }

    public boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    public boolean isHighlighted() {
        return recyclerView.getVisibility() == VISIBLE;
    }

    /**
     * HOME focuses the editor and leaves the list's visibility as it is. RIDES and ADD_PASSENGER
     * show the list at once, and only ADD_PASSENGER also requests focus.
     */
    public void open() {
        switch (mode) {
            case HOME:
                queryEditorView.focusPassengerEditText();
                queryEditorView.setLocationHint(getResources().getString(R.string.passenger_view_who_is_this_ride_for));
                break;
            case RIDES:
                recyclerView.setVisibility(VISIBLE);
                queryEditorView.setLocationHint(getResources().getString(R.string.passenger_view_pick_or_tap_here));
                break;
            case ADD_PASSENGER:
                recyclerView.setVisibility(VISIBLE);
                queryEditorView.setLocationHint(getResources().getString(R.string.passenger_view_pick_or_tap_here));
                queryEditorView.requestFocus();
                break;
        }
        setVisibility(VISIBLE);
        // Fades in to full opacity. Posting onShow defers it to a later pass of the UI thread's
        // message queue, after the visibility change.
        Actions.play(Actions.alpha(1f, 0.3f), this);

        post(new Runnable() {
            @Override
            public void run() {
                if (visibilityListener != null) {
                    visibilityListener.onShow();
                }
            }
        });

    }

    public void close() {
        // The fade runs first and the run action afterwards, so the view becomes GONE and onHide
        // fires only once the fade has finished.
        Actions.play(Actions.sequence(Actions.alpha(0, 0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                if (visibilityListener != null) {
                    visibilityListener.onHide();
                }
            }
        })), this);
    }

    /**
     * With the list hidden, only the editor plus a 16dp margin counts. For example, a 96px editor
     * at density 2 gives 96 + 32 = 128px.
     */
    public int getVisibleHeight() {
        if (recyclerView.getVisibility() == VISIBLE)
            return getHeight();
        else
            return queryEditorView.getHeight() + (int) ViewUtil.dp2px(getContext(), 16);
    }

    /**
     * Collapses to the editor-only state that getVisibleHeight measures.
     */
    public void back() {
        recyclerView.setVisibility(GONE);
        queryEditorView.clearInputEditorFocus();
        queryEditorView.setLocationHint(getResources().getString(R.string.passenger_view_who_is_this_ride_for));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Markers are rebuilt before filtering because clearFilter inserts them into the list. In
     * HOME, entries whose profileId matches the current customer's (ignoring case) are dropped,
     * and with no customer loaded none are added. The other modes take the list as given.
     */
    public void setPassengers(ArrayList<Passenger> passengerList) {
        passengers.clear();
        setupMarkers();

        if (mode == EmployeeViewMode.RIDES || mode == EmployeeViewMode.ADD_PASSENGER) {
            passengers.addAll(passengerList);
        }

        if (mode == EmployeeViewMode.HOME) {

            for (Passenger passenger : passengerList) {
                if (DataService.data().getCustomer() != null && !DataService.data().getCustomer().profileId.equalsIgnoreCase(passenger.profileId)) {
                    passengers.add(passenger);
                }
            }
        }

        int prevSize = filteredPassengers.size();
        // Recomputes for an empty query, so any typed query is dropped when the passengers change.
        filterEmployees("");
        int newSize = filteredPassengers.size();
        ViewUtil.notifyDataSetModified(recyclerView.getAdapter(), prevSize, newSize);
    }

    /**
     * All three markers are nulled first so no marker from an earlier mode survives a mode change.
     * RIDES gets only everyone, HOME gets myself and the guest header, and ADD_PASSENGER gets only
     * myself; the myself row carries the current customer id.
     */
    private void setupMarkers() {
        everyoneMarker = null;
        myselfMarker = null;
        guestHeaderMarker = null;

        if (mode == EmployeeViewMode.RIDES)
            everyoneMarker = new PassengerMarker(everyoneMessage, "", null);

        if (mode == EmployeeViewMode.HOME) {
            myselfMarker = new PassengerMarker(getResources().getString(R.string.myself), "", DataService.data().getCustomerId());
            guestHeaderMarker = new PassengerMarker("guest marker");
        }

        if (mode == EmployeeViewMode.ADD_PASSENGER) {
            myselfMarker = new PassengerMarker(getResources().getString(R.string.myself), "", DataService.data().getCustomerId());
        }
    }

    private void showNoPassengers() {
        // Both helpers swap the text of the same view rather than toggling its visibility.
        noPassengersTextView.setText(R.string.no_passengers_on_account_with_filter);
    }

    private void hideNoPassengers() {
        noPassengersTextView.setText(R.string.info_passengers_on_account_with_filter);
    }

    private void createGuestsArray() {
        this.guestPassengers = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Passenger passenger = Passenger.createGuestPassenger(getContext());
            guestPassengers.add(passenger);
        }
    }

    /**
     * Uses the position in guestPassengers plus one, so guests are numbered 1 to 6; a passenger
     * not in the list gets 0.
     */
    private int getGuestNumber(Passenger passenger) {
        return this.guestPassengers.indexOf(passenger) + 1;
    }

    /**
     * Replaces the visible list with the guest header and all six guests, preceded by the myself
     * marker only when no query is active.
     */
    private void addGuests() {
        if (guestPassengers == null) {
            createGuestsArray();
        }

        filteredPassengers.clear();
        if (TextUtils.isEmpty(currentFilter))
            filteredPassengers.add(myselfMarker);

        filteredPassengers.add(guestHeaderMarker);

        for (Passenger passenger : guestPassengers) {
            filteredPassengers.add(passenger);
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Restores the normal list for the current query.
     */
    private void removeGuests() {
        filterEmployees(currentFilter);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Row order is the mode's marker rows followed by every passenger, e.g. in HOME: myself, guest
     * header, then the account passengers.
     */
    private void clearFilter() {

        filteredPassengers.clear();

        switch (mode) {
            case HOME:
                filteredPassengers.add(myselfMarker);
                filteredPassengers.add(guestHeaderMarker);
                break;

            case RIDES:
                filteredPassengers.add(everyoneMarker);
                break;

            case ADD_PASSENGER:
                filteredPassengers.add(myselfMarker);
                break;
        }

        for (Passenger passenger : passengers) {
            filteredPassengers.add(passenger);
        }
    }

    private void filterEmployees(String filter) {
        currentFilter = filter;

        // A non-empty query keeps only passengers whose sort name contains it anywhere, ignoring
        // case, and drops all marker rows.
        if (TextUtils.isEmpty(filter)) {
            clearFilter();
        } else {
            filteredPassengers.clear();
            // typed text is matched literally, not as a regular expression
            Pattern pattern = Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE | Pattern.COMMENTS);
            for (Passenger passenger : passengers) {
                if (passenger != null &&
                        pattern.matcher(passenger.getSortName()).find()) {
                    filteredPassengers.add(passenger);
                }
            }
        }

        guestsExpanded = false;

        // In HOME an empty query always leaves the two marker rows, so this branch is reached only
        // when a query matches nobody. The guest header then remains as the only row, so a guest
        // can still be chosen.
        if (mode == EmployeeViewMode.HOME && filteredPassengers.size() == 0) {
            showNoPassengers();
            filteredPassengers.add(guestHeaderMarker);
        } else {
            hideNoPassengers();
        }
    }

    /**
     * Runs after the click handler has recorded the choice in DataService. It clears the query so
     * the list returns to its full form, and the myself marker is reported to the Listener as
     * null. Without a Listener the list is still reset, but nothing is reported.
     */
    private void passengerSelected(Passenger passenger) {
        selectedPassenger = passenger;
        App.closeKeyboard(this);
        queryEditorView.setLocationText("");
        filterEmployees("");
        recyclerView.getAdapter().notifyDataSetChanged();

        if (listener != null) {
            if (mode != EmployeeViewMode.RIDES) {
                DataService.data().getCustomer();
            }

            if (passenger == myselfMarker)
                passenger = null;

            listener.onPassengerSelected(passenger);
        }
    }

    private class Adapter extends RecyclerView.Adapter<PassengerViewHolder> {

        @Override
        public PassengerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PassengerViewHolder(new PassengerItemView(getContext()));
        }

        @Override
        public void onBindViewHolder(PassengerViewHolder holder, int position) {
            // Rows are recycled. setAsPassenger and setGuestPassenger clear both icons, so a
            // checkmark shows only where the RIDES checks below set it again.
            Passenger passenger = filteredPassengers.get(position);
            if (passenger == guestHeaderMarker) {
                holder.setAsGuestHeader(guestsExpanded);
            } else if (Passenger.isGuest(getContext(), passenger)) {
                holder.setAsGuest(passenger, getGuestNumber(passenger));
            } else {
                holder.setAsPassenger(passenger);
                if (mode == EmployeeViewMode.RIDES) {
                    if (passenger == everyoneMarker) {
                        // With nothing chosen yet, the everyone row counts as selected.
                        if (selectedPassenger == null || selectedPassenger == everyoneMarker) {
                            holder.setAsSelected();
                        }
                        return;
                    } else if (selectedPassenger != null && selectedPassenger.profileId != null
                            && selectedPassenger.profileId.equals(passenger.profileId)) {
                        holder.setAsSelected();
                        return;
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return filteredPassengers.size();
        }
    }

    private class PassengerViewHolder extends RecyclerView.ViewHolder {

        /**
         * The row's current item, replaced on every bind and read when the row is tapped.
         */
        private Passenger passenger;

        public PassengerViewHolder(PassengerItemView itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirmation-page path: a row whose first name is MYSELF (ignoring case) is
                    // swapped for a passenger built from the customer. It replaces the entry at
                    // positionForPassengerAsGuest when the guest flag and position are set, and is
                    // appended otherwise. The flag is cleared so later taps use the normal path,
                    // and callback must be set.
                    if (fromConformationPage) {
                        if (passenger.firstName.equalsIgnoreCase("MYSELF")) {
                            passenger = DataService.data().customerToPassenger(DataService.data().getCustomer());
                        }

                        if (passengerAsGuest && positionForPassengerAsGuest != null) {
                            passenger.type = "";
                            DataService.data().passengersArray.set(positionForPassengerAsGuest, passenger);
                        } else {
                            DataService.data().passengersArray.add(passenger);
                        }
                        fromConformationPage = false;
                        callback.passengerSelectedActivity();
                    } else {
                        // Normal path: the guest header only notifies the Listener. Picking guest
                        // n stores n, then adds that guest and n - 1 extra guests labelled
                        // Passenger 1, Passenger 2 and so on, so guest 3 adds three entries. Any
                        // other row is added once, with MYSELF swapped for the customer as above.
                        if (passenger == guestHeaderMarker) {
                            listener.onGuestSelected();
                        } else {
                            if (Passenger.isGuest(getContext(), passenger)) {
                                DataService.data().numberOfPassengers = getGuestNumber(passenger);
                                DataService.data().passengersArray.add(passenger);
                                for (int i = 0; i < DataService.data().numberOfPassengers - 1; i++) {
                                    Passenger pas = Passenger.createGuestPassenger(getContext());
                                    pas.lastName = "Passenger " + (i + 1);
                                    DataService.data().passengersArray.add(pas);
                                }
                            } else {
                                DataService.data().numberOfPassengers = 1;
                                if (passenger.firstName.equalsIgnoreCase("MYSELF")) {
                                    passenger = DataService.data().customerToPassenger(DataService.data().getCustomer());
                                }
                                DataService.data().passengersArray.add(passenger);
                            }
                            passengerSelected(passenger);
                            guestsExpanded = false;
                        }

                    }
                    // Runs on both paths, so the stored count always ends equal to the list size,
                    // e.g. guest 3 tapped on an empty list gives 3.
                    DataService.data().numberOfPassengers = DataService.data().passengersArray.size();
                }
            });
        }

        public void setAsGuestHeader(boolean expanded) {
            this.passenger = guestHeaderMarker;
            // The header reads guest with no query and add-as-a-guest while filtering.
            getPassengerItemView().setAsGuestHeader(TextUtils.isEmpty(currentFilter)
                    ? R.string.guest : R.string.add_as_a_guest, expanded);

        }

        public void setAsGuest(Passenger passenger, int guestNumber) {
            this.passenger = passenger;
            getPassengerItemView().setGuestPassenger(passenger, guestNumber);
        }

        public void setAsPassenger(Passenger passenger) {
            this.passenger = passenger;
            getPassengerItemView().setPassenger(passenger);
        }

        public void setAsSelected() {
            getPassengerItemView().showCheckmark();
        }

        public PassengerItemView getPassengerItemView() {
            return (PassengerItemView) itemView;
        }
    }

    public void setFromConformationPage(boolean fromConformationPage) {
        this.fromConformationPage = fromConformationPage;
    }

    /**
     * Primes the confirmation-page tap to overwrite the passenger at pos instead of appending.
     */
    public void setForAddPassengerAsGues(int pos, boolean forAddPassengerAsGues) {
        this.positionForPassengerAsGuest = pos;
        this.passengerAsGuest = forAddPassengerAsGues;
    }

    public interface PassengerViewCallback {
        void passengerSelectedActivity();
    }
}
