package com.dradavex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.BackendGeocoder;
import com.dradavex.R;
import com.dradavex.events.EventBus;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.Location;
import com.dradavex.model.Price;
import com.dradavex.model.flight.FlightInfo;
import com.dradavex.services.DataService;
import com.dradavex.services.JsonService;
import com.dradavex.util.RideFetcher;
import com.dradavex.views.common.ClearableEditTextHolderView;
import com.dradavex.views.confirmation.AdditionalRequirementsShortView;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

/**
 * The confirmation screen, opened as Home's Request button opens it, or as the rides list opens a booked ride.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp", shadows = BackendGeocoder.class)
public class ConfirmationActivityTest {
    static final String W86 = "{\"street_no\":\"245\",\"street_name\":\"W 86th St\",\"city\":\"New York\",\"state\":\"NY\",\"zip\":\"10024\",\"latitude\":40.78883,\"longitude\":-73.97763,\"address\":\"245 W 86th St, New York, NY 10024\"}";
    static final String ESB = "{\"street_no\":\"20\",\"street_name\":\"W 34th St\",\"city\":\"New York\",\"state\":\"NY\",\"zip\":\"10001\",\"latitude\":40.748441,\"longitude\":-73.985664,\"address\":\"20 W 34th St, New York, NY 10001\"}";
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The default card is picked, zip and CVV are typed, Confirm books the ride and the thank-you screen opens. */
    @Test
    public void reviewAndBook() {
        ConfirmationActivity c = open(host, ESB);
        c.findViewById(R.id.tv_privacy_policy).performClick();
        Intent privacy = shadowOf(host.app).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://company.example/privacy-policy/", privacy.getStringExtra("url"));
        book(host, c);
        BookingResponse ride = DataService.data().firstRide;
        assertTrue(ride.reservationNumber.startsWith("DV"));
        assertEquals(DataService.data().selectedPrice.vehicleTypeCode, ride.reservationVehicleType);
    }

    /** A personal card without its CVV is not booked; the CVV row turns red. */
    @Test
    public void personalCardWithoutCvvIsNotBooked() {
        ConfirmationActivity c = open(host, ESB);
        c.findViewById(R.id.tv_personal_billing_zip_postal_code).performClick();
        answer("10024");
        c.findViewById(R.id.confirm_button).performClick();
        AppHost.idle();
        assertEquals(Color.parseColor("#D0021B"), ((TextView) c.findViewById(R.id.tv_personal_cvv)).getCurrentTextColor());
        assertEquals(View.GONE, c.findViewById(R.id.booking_trip_view).getVisibility());
    }

    /** A promo code re-prices the ride; a code the backend refuses is dropped and the price comes back. */
    @Test
    public void promoCodeRepricesAndARefusedCodeIsDropped() {
        ConfirmationActivity c = open(host, ESB);
        double full = DataService.data().selectedPrice.invoiceTotal;
        c.findViewById(R.id.promo_code_holder).performClick();
        answer("WELCOME10");
        assertTrue(AppHost.waitUntil(() -> DataService.data().selectedPrice.invoiceTotal < full, 10000));
        assertEquals(full * 0.9, DataService.data().selectedPrice.invoiceTotal, 0.011);
        c.findViewById(R.id.promo_code_holder).performClick();
        answer("NOPE");
        assertTrue(AppHost.waitUntil(() -> DataService.data().promoCode == null && DataService.data().selectedPrice.invoiceTotal == full, 10000));
    }

    /** A quote refused without a promo code is not asked for again: with Anna taken off Acme, the quote with her code and the one without it are refused, and no third is sent. */
    @Test
    public void refusedQuoteIsNotRepeated() {
        ConfirmationActivity c = open(host, ESB);
        double full = DataService.data().selectedPrice.invoiceTotal;
        chooseAcme(host, c);
        assertTrue(AppHost.waitUntil(() -> DataService.data().selectedPrice.invoiceTotal < full, 10000)); // Acme's price is in
        // Anna is taken off Acme: its quotes are refused with a 403
        host.server.seed().getAsJsonArray("accounts").get(3).getAsJsonObject().getAsJsonArray("members").remove(0);
        Refusals refusals = new Refusals();
        EventBus.register(refusals);
        c.findViewById(R.id.promo_code_holder).performClick();
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog(); // the tap's dialog, before any late answer's alert
        find(promo.getWindow().getDecorView(), EditText.class).setText("WELCOME10");
        promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitUntil(() -> refusals.count >= 2, 10000));
        AppHost.waitUntil(() -> refusals.count > 2, 2000);
        EventBus.unregister(refusals);
        assertEquals(2, refusals.count);
    }

    /** Choosing the business account brings its requirements; values come back from UdfActivity, CheckUdf marks a bad one, a good one books. */
    @Test
    public void businessAccountRequirements() {
        ConfirmationActivity c = open(host, ESB);
        chooseAcme(host, c);
        ViewGroup holder = c.findViewById(R.id.additional_requirements_holder);

        holder.getChildAt(0).performClick();
        UdfActivity lookup = host.follow(UdfActivity.class);
        row(lookup.findViewById(R.id.values_recycler_view), "CC300").performClick();
        host.finishTop();
        holder.getChildAt(2).performClick();
        UdfActivity text = host.follow(UdfActivity.class);
        ((EditText) text.findViewById(R.id.input_edit_text)).setText("x");
        text.findViewById(R.id.next).performClick();
        host.finishTop();
        assertEquals("CC300", ((AdditionalRequirementsShortView) holder.getChildAt(0)).message);

        c.findViewById(R.id.confirm_button).performClick();
        AdditionalRequirementsShortView project = (AdditionalRequirementsShortView) holder.getChildAt(2);
        assertTrue(AppHost.waitUntil(() -> !"x".equals(project.message), 10000));
        assertNull(DataService.data().firstRide);

        DataService.data().accountRequirements.get(1).value = "PRJ42";
        c.findViewById(R.id.confirm_button).performClick();
        host.follow(ThankYouActivity.class);
        assertEquals("ACME01", DataService.data().firstRide.accountCode);
    }

    /** The ride is booked for a guest typed in GuestInfoActivity; AddPassangerActivity adds a passenger from GetPassengers. */
    @Test
    public void guestAndExtraPassenger() {
        ConfirmationActivity c = open(host, ESB);
        rideForGuest(host, c);
        assertEquals("Gina Guest", ((TextView) c.findViewById(R.id.trip_for_passenger)).getText().toString());

        AddPassangerActivity add = (AddPassangerActivity) host.start(new Intent(host.app, AddPassangerActivity.class).putExtra("add_new_passenger", true).putExtra("is_guest", false));
        RecyclerView list = add.findViewById(R.id.passenger_recycler_view);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000));
        row(list, "Anna").performClick();
        host.finishTop();
        assertEquals(2, DataService.data().passengersArray.size());

        AddPassengerActivity one = (AddPassengerActivity) host.start(new Intent(host.app, AddPassengerActivity.class));
        row(one.findViewById(R.id.passenger_recycler_view), "Anna").performClick();
        host.finishTop();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(one).getResultCode());
        assertEquals("Anna", ((com.dradavex.model.Passenger) DataService.data().passenger).firstName);
    }

    /** The only passenger, a guest, removed on AddPassangerActivity leaves no passenger and the confirmation shows again. */
    @Test
    public void removeTheOnlyGuest() {
        ConfirmationActivity c = open(host, ESB);
        rideForGuest(host, c);
        assertEquals(1, DataService.data().passengersArray.size());

        // opened with the extras a guest's row in the passenger list gives it
        AddPassangerActivity add = (AddPassangerActivity) host.start(new Intent(host.app, AddPassangerActivity.class)
                .putExtra("add_new_passenger", true).putExtra("is_guest", true).putExtra("passenger_adapter_positon", 0));
        add.findViewById(R.id.remove_guest).performClick();
        assertTrue(DataService.data().passengersArray.isEmpty());
        assertEquals(0, DataService.data().numberOfPassengers);
        assertEquals(ConfirmationActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.finishTop() instanceof ConfirmationActivity);
    }

    /** Makes the guest Gina Guest, typed in GuestInfoActivity, the ride's passenger and returns to the confirmation. */
    private static void rideForGuest(AppHost host, ConfirmationActivity c) {
        c.findViewById(R.id.book_for_guest_view).performClick();
        GuestInfoActivity guest = host.follow(GuestInfoActivity.class);
        type(guest, R.id.first_name, "Gina");
        type(guest, R.id.last_name, "Guest");
        type(guest, R.id.email, "gina@example.com");
        type(guest, R.id.mobile_phone, "2125550111");
        guest.findViewById(R.id.next).performClick();
        host.finishTop();
    }

    /** On the business account a new card typed in CreditCardActivity is stored (RESULT_OK), listed in PaymentMethodsActivity and chosen for the ride. */
    @Test
    public void payWithANewCard() {
        ConfirmationActivity c = open(host, ESB);
        chooseAcme(host, c);
        RecyclerView list = addCard(host, c, "Add Individual corporate credit card", "Anna Reed", "10024");
        row(list, "4242").performClick();
        host.finishTop();
        assertTrue(DataService.data().isCardChanged);
        assertTrue(DataService.data().selectedPaymentMethod.cardInfo.number.endsWith("4242"));

        assertTrue(AppHost.waitUntil(() -> c.findViewById(R.id.billing_address_holder).isShown(), 10000));
        c.findViewById(R.id.billing_address_holder).performClick();
        BillingAddressActivity billing = host.follow(BillingAddressActivity.class);
        ((EditText) billing.findViewById(R.id.address_input_view).findViewById(R.id.location_edit_text)).setText("350 Madison Ave, New York, NY 10017");
        billing.findViewById(R.id.done_button_holder).performClick();
        host.finishTop();
        assertEquals("350 Madison Ave, New York, NY 10017", DataService.data().billingAddress);
    }

    /** On the business account with two global cards, tapping the first, not the last, picks that card for the ride. */
    @Test
    public void pickAGlobalCardThatIsNotTheLast() {
        ConfirmationActivity c = open(host, ESB);
        chooseAcme(host, c);
        RecyclerView list = addCard(host, c, "Add Global corporate credit card", "Acme Corporation", "10017");
        row(list, "4242"); // the new global card is listed after Acme's Amex
        row(list, "Global Corporate Credit Card").performClick(); // the first global card row: the Amex
        host.finishTop();
        assertEquals("XXXXXXXXXXX0005", DataService.data().selectedPaymentMethod.cardInfo.number);
    }

    /** A ride to the airport with its flight offers a linked ride; tapping it sets the linked ride up and opens Home for it. */
    @Test
    public void addLinkedAirportRide() {
        FlightInfo flight = new FlightInfo(JsonService.parseJsonObject("{\"flight_number\":\"615\"}"));
        ConfirmationActivity c = open(host, flight, "{\"location_type\":\"AIRPORT\",\"iata\":\"JFK\",\"latitude\":40.641311,\"longitude\":-73.778139,\"address\":\"John F. Kennedy International Airport\"}");
        View add = c.findViewById(R.id.add_linked_dropoff);
        assertTrue(add.isShown());
        add.findViewById(R.id.add_linked_ride_button).performClick();
        host.follow(HomeActivity.class);
        assertTrue(DataService.data().isLinkedToDropoff());
        assertTrue(DataService.originalRideData().dropOffLocation.iata.equals("JFK"));
    }

    /** A ride to LGA on DL 2287 offers "Pick me up when I land"; Home's linked mode sets the pickup at the flight's arrival airport, prices the ride, and Confirm books both rides, the second with the first's job id; the confirmation and the rides list show the LAX pickup confirmed on the airport screen, and its ride details show no empty add-ride block. */
    @Test
    public void bookLinkedRide() {
        String lands = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 3 * 86400000L));
        FlightInfo flight = new FlightInfo(JsonService.parseJsonObject("{\"flight_number\":\"2287\",\"airline\":{\"code\":\"DL\",\"name\":\"Delta Air Lines\"},"
                + "\"departure_airport\":{\"iata_code\":\"LGA\",\"country\":\"US\"},\"origin_arrival_airport\":{\"iata_code\":\"LAX\",\"country\":\"US\"},"
                + "\"arrival_date_time_estimated_local\":\"" + lands + "\"}"));
        ConfirmationActivity c = open(host, flight, "{\"location_type\":\"AIRPORT\",\"iata\":\"LGA\",\"latitude\":40.776927,\"longitude\":-73.873966,\"address\":\"LaGuardia Airport\"}");
        c.findViewById(R.id.add_linked_dropoff).findViewById(R.id.add_linked_ride_button).performClick();
        HomeActivity home = host.follow(HomeActivity.class);
        assertTrue(AppHost.waitUntil(() -> DataService.data().pickupLocation != null, 15000));
        assertEquals("LAX", DataService.data().pickupLocation.iata);

        EditText field = home.findViewById(R.id.dropoff_addres_input_editor).findViewById(R.id.location_edit_text);
        field.performClick();
        field.requestFocus();
        field.setText("G");
        field.setText("Grand Central");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        RecyclerView found = home.findViewById(R.id.autocomplete_addresses_recycler_view);
        View[] last = new View[1];
        assertTrue(AppHost.waitUntil(() -> {
            HomeActivityTest.layout(found);
            last[0] = found.getAdapter() == null ? null : found.getChildAt(found.getAdapter().getItemCount() - 1);
            return last[0] != null && hasText(last[0], "Grand Central");
        }, 15000));
        last[0].performClick();
        TextView done = home.findViewById(R.id.done_button);
        com.dradavex.views.home.AddressInputView input = home.findViewById(R.id.address_input_view);
        assertTrue(AppHost.waitUntil(() -> done.isShown() && done.getText().toString().equals(home.getString(R.string.set_drop_off))
                && input.getCurrentLocation() != null && input.getCurrentLocation().address.contains("42nd"), 15000)); // the map settles on the place
        done.performClick();
        AirportPickupActivity pickup = host.follow(AirportPickupActivity.class);
        TextView confirmPickup = pickup.findViewById(R.id.confirmation_button);
        String confirmed = confirmPickup.getText().toString().replace("Confirm pickup at ", ""); // landing + 10 minutes, at LAX
        confirmPickup.performClick();
        host.finishTop();
        assertTrue(AppHost.waitUntil(() -> ((com.dradavex.views.home.PricesView) home.findViewById(R.id.prices_view)).getSelectedPrice() != null, 15000));
        home.findViewById(R.id.request_button).performClick();

        ConfirmationActivity confirmation = host.follow(ConfirmationActivity.class);
        assertEquals(confirmed, time(confirmation.findViewById(R.id.dropoff_trip_info_view))); // the linked ride's pickup
        ThankYouActivity thanks = book(host, confirmation);
        BookingResponse first = DataService.data().firstRide;
        assertEquals("LGA", first.dropOff.iata);
        assertEquals(first.jobId, DataService.data().secondRide.linkedJobId);
        assertEquals("LAX", DataService.data().secondRide.pickup.iata);
        assertEquals(2, ((RecyclerView) thanks.findViewById(R.id.rides_recycler_view)).getAdapter().getItemCount());

        // Done opens the rides list; the LAX ride's row shows the pickup confirmed at the airport
        String lax = DataService.data().secondRide.reservationNumber;
        thanks.findViewById(R.id.done_button).performClick();
        RecyclerView rides = host.follow(RidesActivity.class).findViewById(R.id.trip_info_recycler_view);
        String[] shown = new String[1];
        View[] row = new View[1];
        assertTrue(AppHost.waitUntil(() -> { // the list is loaded twice and empties for each answer: laid out and read at once
            HomeActivityTest.layout(rides);
            for (int i = 0; i < rides.getChildCount(); i++) {
                if (hasText(rides.getChildAt(i), lax)) {
                    row[0] = rides.getChildAt(i);
                    shown[0] = time(row[0]);
                }
            }
            return shown[0] != null;
        }, 10000));
        assertEquals(confirmed, shown[0]);

        // the airport pickup's ride details show its trip and no empty add-ride block
        row[0].performClick();
        ConfirmationActivity details = host.follow(ConfirmationActivity.class);
        assertTrue(details.findViewById(R.id.dropoff_trip_info_view).isShown());
        assertFalse(details.findViewById(R.id.add_linked_dropoff).isShown());
        assertFalse(details.findViewById(R.id.add_linked_pickup).isShown());
    }

    /** The pickup time a trip view shows, as "hh:mm a". */
    static String time(View trip) {
        return ((TextView) trip.findViewById(R.id.trip_time)).getText() + " " + ((TextView) trip.findViewById(R.id.trip_am_pm)).getText();
    }

    /** Edit ride, then the trip's edit opens Home in edit mode (the passenger is asked again); from there the ride comes back to the confirmation, whose Save sends EditBooking and returns Saved. */
    @Test
    public void editBooking() {
        ConfirmationActivity c = openBooked(host, "DV70001");
        c.findViewById(R.id.confirm_button).performClick();
        option("Edit ride");
        c.findViewById(R.id.pickup_trip_info_view).findViewById(R.id.click_grabber).performClick();
        HomeActivity home = host.follow(HomeActivity.class);
        assertTrue(DataService.isRideEditingInProgress());
        RecyclerView passengers = home.findViewById(R.id.passenger_recycler_view);
        assertTrue(AppHost.waitUntil(() -> passengers.getAdapter() != null && passengers.getAdapter().getItemCount() >= 2, 15000));
        HomeActivityTest.layout(passengers);
        passengers.getChildAt(0).performClick(); // Myself: the time comes next
        View time = home.findViewById(R.id.pickup_time_view);
        assertTrue(AppHost.waitUntil(time::isShown, 15000));
        time.findViewById(R.id.done_button).performClick();
        assertTrue(AppHost.waitUntil(() -> ((com.dradavex.views.home.PricesView) home.findViewById(R.id.prices_view)).getSelectedPrice() != null, 15000));
        home.findViewById(R.id.request_button).performClick();
        ConfirmationActivity edited = host.follow(ConfirmationActivity.class);
        edited.findViewById(R.id.confirm_button).performClick(); // Save
        assertTrue(AppHost.waitUntil(edited::isFinishing, 10000));
        assertEquals(ConfirmationActivity.JobAction.Saved, shadowOf(edited).getResultIntent().getSerializableExtra(ConfirmationActivity.JOB_ACTION_RESULT));
        assertEquals(2, DataService.data().firstRide.version);
    }

    /** Cancel ride, confirmed, sends CancelBooking and returns Canceled. */
    @Test
    public void cancelBooking() {
        ConfirmationActivity c = openBooked(host, "DV70001");
        c.findViewById(R.id.confirm_button).performClick();
        option("Cancel ride");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitUntil(c::isFinishing, 10000));
        assertEquals(ConfirmationActivity.JobAction.Canceled, shadowOf(c).getResultIntent().getSerializableExtra(ConfirmationActivity.JOB_ACTION_RESULT));
    }

    /** Book a return trip sets up the return ride with pickup and drop-off swapped and opens Home for it. */
    @Test
    public void bookAReturnTrip() {
        ConfirmationActivity c = openBooked(host, "DV70001");
        c.findViewById(R.id.confirm_button).performClick();
        option("Book a return trip");
        host.follow(HomeActivity.class);
        assertTrue(DataService.data().returnRide);
        assertEquals("JFK", DataService.data().pickupLocation.iata);
    }

    /** Signs in Anna, lets Home load her accounts, sets the ride as Home's pickers do, prices it and opens the confirmation as Request does. */
    static ConfirmationActivity open(AppHost host, String dropOff) {
        return open(host, null, dropOff);
    }

    static ConfirmationActivity open(AppHost host, FlightInfo flight, String dropOff) {
        toHome(host);
        DataService.data().flightInfo = flight;
        DataService.data().passenger = DataService.data().customerToPassenger(DataService.data().getCustomer());
        DataService.data().pickupLocation = place(W86);
        DataService.data().dropOffLocation = place(dropOff);
        DataService.data().pickupDate = new Date(System.currentTimeMillis() + 2 * 86400000L);
        Prices prices = new Prices();
        EventBus.register(prices);
        DataService.data().getPricing();
        assertTrue(AppHost.waitUntil(() -> prices.list != null, 15000));
        EventBus.unregister(prices);
        DataService.data().selectedPrice = prices.list.get(0);
        ConfirmationActivity c = (ConfirmationActivity) host.start(new Intent(host.app, ConfirmationActivity.class));
        assertTrue(AppHost.waitUntil(() -> DataService.data().selectedPaymentMethod != null, 10000));
        shadowOf(host.app).clearNextStartedActivities();
        return c;
    }

    /** Types the personal card's zip and CVV, confirms, and follows to the thank-you screen. */
    static ThankYouActivity book(AppHost host, ConfirmationActivity c) {
        c.findViewById(R.id.tv_personal_billing_zip_postal_code).performClick();
        answer("10024");
        c.findViewById(R.id.tv_personal_cvv).performClick();
        answer("123");
        c.findViewById(R.id.confirm_button).performClick();
        return host.follow(ThankYouActivity.class);
    }

    /** The account row opens AccountsActivity; Done with Acme brings its requirements and payments back to the confirmation. */
    static void chooseAcme(AppHost host, ConfirmationActivity c) {
        c.findViewById(R.id.account_view_holder).performClick();
        AccountsActivity accounts = host.follow(AccountsActivity.class);
        row(accounts.findViewById(R.id.accounts_recycler_view), "Acme Corporation").performClick();
        accounts.findViewById(R.id.done_button).performClick();
        host.finishTop();
        ViewGroup holder = c.findViewById(R.id.additional_requirements_holder);
        assertTrue(AppHost.waitUntil(() -> holder.getChildCount() == 4 && DataService.data().selectedPaymentMethod != null, 10000));
    }

    /** Opens a booked ride as the rides list does: RideFetcher, prepareForEditRideNew, then the confirmation. */
    static ConfirmationActivity openBooked(AppHost host, String reservationNumber) {
        toHome(host);
        BookingResponse[] fetched = new BookingResponse[1];
        new RideFetcher().fetch(reservationNumber, new RideFetcher.FetchDoneListener() {
            @Override
            public void onRideFetchDone(BookingResponse booking) {
                fetched[0] = booking;
            }

            @Override
            public void onError() {
            }
        });
        assertTrue(AppHost.waitUntil(() -> fetched[0] != null, 15000));
        DataService.prepareForEditRideNew(fetched[0]);
        return (ConfirmationActivity) host.start(new Intent(host.app, ConfirmationActivity.class));
    }

    static void toHome(AppHost host) {
        host.signIn();
        host.launch();
        host.follow(HomeActivity.class);
        assertTrue(AppHost.waitUntil(() -> DataService.data().selectedAccount != null, 15000));
    }

    static Location place(String json) {
        return new Location(JsonService.parseJsonObject(json));
    }

    /** Types into the input of the dialog on screen and presses its positive button. */
    static void answer(String text) {
        AlertDialog dialog = dialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /** Taps the option of the ride actions dialog. */
    static void option(String text) {
        AlertDialog dialog = dialog();
        View item = dialog.getWindow().getDecorView();
        ViewGroup items = item.findViewById(R.id.item_holder);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (hasText(items.getChildAt(i), text)) {
                items.getChildAt(i).performClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    static AlertDialog dialog() {
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) dialog;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** From the confirmation's card row, a 4242 card typed in CreditCardActivity through the picker's add row; returns the picker's list. */
    static RecyclerView addCard(AppHost host, ConfirmationActivity c, String addRow, String holder, String zip) {
        c.findViewById(R.id.credit_card_view).performClick();
        PaymentMethodsActivity methods = host.follow(PaymentMethodsActivity.class);
        RecyclerView list = methods.findViewById(R.id.payment_methods_recycler_view);
        row(list, addRow).performClick();
        CreditCardActivity card = host.follow(CreditCardActivity.class);
        ((com.stripe.android.view.CardInputWidget) card.findViewById(R.id.card_input_widget)).setCardNumber("4242424242424242");
        ((EditText) card.findViewById(R.id.et_expiry_date)).setText("12/30");
        ((EditText) card.findViewById(R.id.et_cvc_number)).setText("123");
        type(card, R.id.card_holder, holder);
        type(card, R.id.billing_zip, zip);
        card.findViewById(R.id.next).performClick();
        host.finishTop();
        return list;
    }

    /** The list row showing the text. */
    static View row(RecyclerView list, String text) {
        View[] row = new View[1];
        AppHost.waitUntil(() -> {
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                if (hasText(list.getChildAt(i), text)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        }, 10000);
        if (row[0] == null) throw new AssertionError("no row shows " + text);
        return row[0];
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void type(android.app.Activity activity, int holderId, String text) {
        ((ClearableEditTextHolderView) activity.findViewById(holderId)).getEditText().setText(text);
    }

    /** Counts the refused quotes. */
    public static class Refusals {
        int count;

        @Subscribe
        public void on(NetworkEvents.GetPricingPointToPointFailure event) {
            count++;
        }
    }

    /** Home's price list as it arrives; Request takes the chosen one of these. */
    public static class Prices {
        List<Price> list;

        @Subscribe
        public void on(NetworkEvents.GetPricingPointToPointSuccess event) {
            list = event.content;
        }
    }
}
