package com.dradavex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.AppHost;
import com.dradavex.BackendGeocoder;
import com.dradavex.R;
import com.dradavex.model.Price;
import com.dradavex.services.DataService;
import com.dradavex.services.UserDefaultsService;
import com.dradavex.views.home.PickupTimeView;
import com.dradavex.views.home.PricesView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Date;

/**
 * Booking on the home screen, from the start with Anna signed in, against the
 * backend replacement: account, passenger, pickup from the map centre, drop-off by search, pickup
 * time, prices, child seats and the note to the driver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackendGeocoder.class)
public class HomeActivityTest {
    @Rule
    public TestName test = new TestName();
    private AppHost host;
    private HomeActivity home;

    @Before
    public void setUp() {
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean ben = test.getMethodName().startsWith("ben"); // Ben has no saved rides
        if (ben || test.getMethodName().equals("myselfRidesFromTheMapCentre")) { // the first sign-in, through the Welcome form
            host.launch();
            WelcomeActivity welcome = host.follow(WelcomeActivity.class);
            welcome.findViewById(R.id.sign_in).performClick();
            View form = welcome.findViewById(R.id.sign_in_view);
            ((EditText) form.findViewById(R.id.email)).setText(ben ? "ben.okafor@example.com" : "anna.reed@example.com");
            ((EditText) form.findViewById(R.id.password)).setText(ben ? "Passw0rd!" : "Secret123");
            form.findViewById(R.id.next).performClick();
        } else {
            host.signIn();
            host.launch();
        }
        home = host.follow(HomeActivity.class);
        assertTrue(AppHost.waitUntil(() -> list(R.id.passenger_recycler_view).getAdapter().getItemCount() >= 2, 20000));
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The account list from the header; choosing Acme keeps it and loads Acme's passengers. */
    @Test
    public void chosenAccountLoadsItsPassengers() {
        assertEquals("Personal Account", text(R.id.account_name));
        home.findViewById(R.id.account_view).performClick();
        row(R.id.accounts_recycler_view, 1).performClick();
        assertTrue(AppHost.waitUntil(() -> list(R.id.passenger_recycler_view).getAdapter().getItemCount() == 3, 20000));
        assertEquals("Acme Corporation", text(R.id.account_name));
        assertEquals("ACME01", UserDefaultsService.loadAccountId());
        home.findViewById(R.id.passenger_view).findViewById(R.id.location_edit_text).performClick();
        assertEquals("Ben Okafor", ((TextView) row(R.id.passenger_recycler_view, 2).findViewById(R.id.title_text_view)).getText().toString());
    }

    /** After the first sign-in, "Myself" rides; the pickup is the address at the map centre, places, payments and saved rides are loaded; a saved ride is booked again, its time confirmed twice. */
    @Test
    public void myselfRidesFromTheMapCentre() {
        rideForMyself();
        assertEquals(DataService.data().getCustomer().profileId, DataService.data().passenger.profileId);
        assertTrue(AppHost.waitUntil(() -> DataService.data().customerPaymentMethods != null, 20000));
        assertEquals("285 Fulton St, New York, NY 10007, USA", editorText(R.id.pickup_address_input_editor));
        assertTrue(((com.dradavex.views.home.MapControllerView) home.findViewById(R.id.map_controller_view)).uiGesturesEnabled());
        assertTrue(AppHost.waitUntil(() -> list(R.id.saved_rides_recycler_view).getAdapter().getItemCount() == 1, 20000));
        row(R.id.saved_rides_recycler_view, 0).performClick();
        assertTrue(DataService.data().isSavedRide());
        assertEquals("20 W 34th St, New York, NY 10001, USA", DataService.data().dropOffLocation.address);
        AppHost.waitUntil(() -> false, 1000);
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) { // no spinner is left on Home
            assertFalse(dialog.isShowing() && ((android.content.ContextWrapper) dialog.getContext()).getBaseContext() == home);
        }
        TextView next = home.findViewById(R.id.done_button);
        assertEquals(home.getString(R.string.continue_string), next.getText().toString());
        next.performClick();
        assertTrue(AppHost.waitUntil(() -> home.getString(R.string.when).equals(text(R.id.optional_action_bar_name)), 20000));
        home.findViewById(R.id.pickup_time_view).findViewById(R.id.done_button).performClick(); // the saved ride's time is to be confirmed
        AppHost.idle();
        assertEquals(home.getString(R.string.please_confirm_pickup_time_message), ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
    }

    /** "Myself" tapped before the passengers of the account just chosen come in: no second list, and the map moves. */
    @Test
    public void myselfBeforeTheChosenAccountsPassengersKeepsTheMapMovable() {
        home.findViewById(R.id.account_view).performClick();
        row(R.id.accounts_recycler_view, 1).performClick();
        rideForMyself();
        assertTrue(AppHost.waitUntil(() -> list(R.id.passenger_recycler_view).getAdapter().getItemCount() == 3, 20000)); // Acme's are in
        AppHost.waitUntil(() -> false, 1000);
        assertEquals(View.GONE, home.findViewById(R.id.passenger_view).getVisibility());
        assertTrue(((com.dradavex.views.home.MapControllerView) home.findViewById(R.id.map_controller_view)).uiGesturesEnabled());
    }

    /** Tapping the drop-off sets the pickup; a searched place (the app's own landmark row) becomes the drop-off and the route is drawn. */
    @Test
    public void searchedDropOffDrawsTheRoute() {
        rideForMyself();
        dropOff("Grand Central", 0);
        assertEquals("285 Fulton St, New York, NY 10007, USA", DataService.data().pickupLocation.address);
        assertEquals("89 E 42nd St, New York, NY 10017, USA", DataService.data().dropOffLocation.address);
        assertTrue(DataService.data().directions.distance > 0);
        assertEquals(home.getString(R.string.when), text(R.id.optional_action_bar_name));
        assertFalse(DataService.data().pickupDate.before(new Date(System.currentTimeMillis() + 15 * 60000)));
        Date earliest = ((PickupTimeView) home.findViewById(R.id.pickup_time_view)).getEarliestDate();
        assertTrue(DataService.data().pickupDate.getTime() - earliest.getTime() < 15 * 60000); // the next quarter hour, not the next day
    }

    /** Each time "When?" opens (the second in the same quarter hour), its header, its wheels and the priced time agree when Confirm is tapped untouched. */
    @Test
    public void untouchedTimeIsTheOneTheWheelsShow() {
        rideForMyself();
        dropOff("Grand Central");
        String first = wheelsTime();
        home.findViewById(R.id.back_button).performClick();
        dropOff("Empire State");
        assertTrue(AppHost.waitUntil(((PickupTimeView) home.findViewById(R.id.pickup_time_view))::isOpen, 20000));
        assertEquals(first, wheelsTime()); // the wheels did not move
        String header = text(R.id.schedule_ride_date);
        assertTrue(header, header.endsWith(first));
        confirmTime();
        assertEquals(header, text(R.id.date));
    }

    /** With no saved rides showing, a searched drop-off gets "Set drop-off" and the ride is booked. */
    @Test
    public void benBooksASearchedDropOff() {
        rideForMyself();
        dropOff("Grand Central");
        assertEquals("89 E 42nd St, New York, NY 10017, USA", DataService.data().dropOffLocation.address);
        confirmTime();
        home.findViewById(R.id.request_button).performClick();
        ConfirmationActivity confirmation = host.follow(ConfirmationActivity.class);
        assertTrue(AppHost.waitUntil(() -> DataService.data().selectedPaymentMethod != null, 10000));
        ConfirmationActivityTest.book(host, confirmation);
        assertEquals("89 E 42nd St, New York, NY 10017, USA", DataService.data().firstRide.dropOff.address);
    }

    /** A searched drop-off at the pickup's address is refused with the screen's message. */
    @Test
    public void benCannotSetTheDropOffAtThePickup() {
        rideForMyself();
        home.findViewById(R.id.dropoff_addres_input_editor).findViewById(R.id.location_edit_text).performClick();
        search(R.id.dropoff_addres_input_editor, "One World Trade");
        TextView done = home.findViewById(R.id.done_button);
        assertTrue(AppHost.waitUntil(() -> done.getVisibility() == View.VISIBLE && done.getText().toString().equals(home.getString(R.string.set_drop_off)), 20000));
        done.performClick();
        AppHost.idle();
        assertEquals("Drop-off location can not be the same as pickup location. To proceed, Book an Hourly Ride",
                ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
    }

    /** The confirmed time brings the prices of the account's classes; the request opens the confirmation. */
    @Test
    public void confirmedTimeBringsPricesAndTheRequest() {
        rideForMyself();
        dropOff("Grand Central");
        confirmTime();
        PricesView prices = home.findViewById(R.id.prices_view);
        java.util.List<String> classes = new java.util.ArrayList<>();
        for (Price price : prices.getCurrentPrices()) {
            classes.add(price.vehicleTypeCode);
        }
        assertEquals(java.util.Arrays.asList("BD", "LX", "SUV", "VIP"), classes);
        View request = home.findViewById(R.id.request_button);
        int[] at = new int[2];
        assertTrue("Request below the screen", AppHost.waitUntil(() -> {
            request.getLocationInWindow(at);
            return at[1] + request.getHeight() <= home.getWindow().getDecorView().getHeight();
        }, 5000));
        request.performClick();
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(prices.getSelectedPrice(), DataService.data().selectedPrice);
    }

    /** With the phone's zone far from New York, the day and time picked on the wheels are booked, stored and listed in the pickup's zone. */
    @Test
    public void pickedTimeIsBookedInThePickupZone() {
        java.util.TimeZone machine = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            rideForMyself();
            dropOff("Grand Central");
            java.time.LocalDate day = java.time.LocalDate.now(java.time.ZoneId.of("America/New_York")).plusDays(1);
            View wheels = home.findViewById(R.id.pickup_time_view);
            ((android.widget.DatePicker) wheels.findViewById(R.id.date_picker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            android.widget.TimePicker time = wheels.findViewById(R.id.time_picker);
            time.setHour(9);
            time.setMinute(2); // the third quarter: 09:30
            confirmTime();
            home.findViewById(R.id.request_button).performClick();
            ConfirmationActivity confirmation = host.follow(ConfirmationActivity.class);
            assertTrue(AppHost.waitUntil(() -> DataService.data().selectedPaymentMethod != null, 10000));
            ConfirmationActivityTest.book(host, confirmation).findViewById(R.id.done_button).performClick();
            String booked = DataService.data().firstRide.reservationNumber;
            assertEquals(day + " 09:30", DataService.data().firstRide.pickupDateTime.substring(0, 16));

            RidesActivity rides = host.follow(RidesActivity.class);
            RecyclerView list = rides.findViewById(R.id.trip_info_recycler_view);
            View[] row = new View[1];
            assertTrue(AppHost.waitUntil(() -> {
                layout(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (ConfirmationActivityTest.hasText(list.getChildAt(i), booked)) row[0] = list.getChildAt(i);
                }
                return row[0] != null;
            }, 10000));
            String shown = ((TextView) row[0].findViewById(R.id.trip_date)).getText() + " " + ((TextView) row[0].findViewById(R.id.trip_time)).getText()
                    + " " + ((TextView) row[0].findViewById(R.id.trip_am_pm)).getText();
            assertEquals(day.format(java.time.format.DateTimeFormatter.ofPattern("EEE, MMM dd", java.util.Locale.US)) + " 09:30 AM", shown);
        } finally {
            java.util.TimeZone.setDefault(machine);
        }
    }

    /** A time before the lead time is taken as the earliest time. */
    @Test
    public void timeBeforeTheLeadTimeBecomesTheEarliest() {
        rideForMyself();
        dropOff("Grand Central");
        Date earliest = ((PickupTimeView) home.findViewById(R.id.pickup_time_view)).getEarliestDate();
        DataService.data().pickupDate = new Date(earliest.getTime() - 3600000); // e.g. the time of a saved ride
        confirmTime();
        assertEquals(earliest, DataService.data().pickupDate);
    }

    /** The cars near the pickup give the time to pickup; "Ride now" prices the ride as soon as possible and it is booked. */
    @Test
    public void rideNowFromTheCarsNearThePickup() {
        rideForMyself();
        dropOff("Grand Central");
        View pickupTime = home.findViewById(R.id.pickup_time_view);
        TextView eta = pickupTime.findViewById(R.id.time_to_pickup);
        assertTrue(AppHost.waitUntil(() -> pickupTime.findViewById(R.id.ride_now_holder).isShown(), 20000));
        assertTrue(DataService.data().eta.timeInMinutes > 0);
        assertEquals(home.getString(R.string.ride_now_time_pickup, DataService.data().eta.timeInMinutes), eta.getText().toString());
        long tapped = System.currentTimeMillis();
        pickupTime.findViewById(R.id.ride_now).performClick();
        assertTrue(AppHost.waitUntil(() -> selectedPrice() != null, 20000));
        assertTrue(DataService.data().rideNow);
        // the arrival is the trip's time after the pickup the screen shows (now and the minutes to pickup)
        long pickup = tapped + (long) (DataService.data().eta.timeInMinutes * 60000);
        assertTrue(DataService.data().getEstimatedArrivalDate().getTime() >= pickup + DataService.data().directions.durationInTraffic / 60 * 60000);
        home.findViewById(R.id.request_button).performClick();
        ConfirmationActivity confirmation = host.follow(ConfirmationActivity.class);
        assertTrue(AppHost.waitUntil(() -> DataService.data().selectedPaymentMethod != null, 10000));
        ConfirmationActivityTest.book(host, confirmation);
        assertNotNull(DataService.data().firstRide);
    }

    /** A child seat chosen from the prices header is kept and the ride priced again with it. */
    @Test
    public void childSeatIsPricedIn() {
        rideForMyself();
        dropOff("Grand Central");
        confirmTime();
        double before = ((PricesView) home.findViewById(R.id.prices_view)).getSelectedPrice().invoiceTotal;
        home.findViewById(R.id.ll_child_seats_icon).performClick();
        ChildSeatsActivity seats = host.follow(ChildSeatsActivity.class);
        RecyclerView list = seats.findViewById(R.id.child_seat_types_recycler_view);
        layout(list);
        list.getChildAt(1).performClick();
        seats.findViewById(R.id.save_button).performClick();
        host.finishTop();
        assertTrue(AppHost.waitUntil(() -> ((PricesView) home.findViewById(R.id.prices_view)).getSelectedPrice().invoiceTotal > before, 20000));
        assertEquals("20.00", selectedPrice().extraSvcChgTotal); // "The first child seat is $20"
        assertEquals("IS", DataService.data().firstChildSeatType);
    }

    /** The note typed for the driver is kept for the booking. */
    @Test
    public void noteToTheDriverIsKept() {
        rideForMyself();
        dropOff("Grand Central");
        confirmTime();
        home.findViewById(R.id.ll_note_icon).performClick();
        NoteActivity note = host.follow(NoteActivity.class);
        ((EditText) note.findViewById(R.id.note_to_driver)).setText("Gate B, please call");
        note.findViewById(R.id.send_note_button).performClick();
        host.finishTop();
        assertEquals("Gate B, please call", DataService.data().specialInstructions);
    }


    /** Two stops searched in from the prices header are routed through; removing the first leaves the second, priced once. */
    @Test
    public void stopIsRoutedThroughAndRemoved() {
        rideForMyself();
        dropOff("Grand Central");
        confirmTime();
        int direct = DataService.data().directions.distance;
        AppHost.waitUntil(() -> false, 2000); // the map settles on the prices
        home.findViewById(R.id.ll_stops_icon).performClick();
        search(R.id.stop_one_address_input_editor_view, "Empire State");
        assertTrue(AppHost.waitUntil(() -> DataService.data().stops.size() == 1 && DataService.data().directions.distance > direct && selectedPrice() != null, 20000));
        assertEquals("20 W 34th St, New York, NY 10001, USA", DataService.data().stops.get(0).address);
        AppHost.waitUntil(() -> false, 2000);
        assertEquals(1, DataService.data().stops.size()); // the settled map leaves the stop as chosen
        home.findViewById(R.id.ll_stops_icon).performClick();
        search(R.id.stop_two_address_input_editor_view, "Rockefeller");
        assertTrue(AppHost.waitUntil(() -> DataService.data().stops.size() == 2 && selectedPrice() != null && selectedPrice().stops.size() == 2, 20000));
        // the second stop, edited, is replaced by the place picked for it
        AppHost.waitUntil(() -> false, 2000);
        home.findViewById(R.id.ll_stops_icon).performClick();
        home.findViewById(R.id.stop_two_address_input_editor_view).findViewById(R.id.location_edit_text).performClick();
        search(R.id.stop_two_address_input_editor_view, "Metropolitan Museum");
        String met = "1000 5th Ave, New York, NY 10028, USA";
        assertTrue(AppHost.waitUntil(() -> met.equals(DataService.data().stops.get(DataService.data().stops.size() - 1).address)
                && selectedPrice() != null && met.equals(selectedPrice().stops.get(selectedPrice().stops.size() - 1).address), 20000));
        assertEquals(2, DataService.data().stops.size());
        assertEquals(met, DataService.data().stops.get(1).address);
        assertEquals(met, editorText(R.id.stop_two_address_input_editor_view));
        String second = DataService.data().stops.get(1).address;
        AppHost.waitUntil(() -> false, 2000);
        home.findViewById(R.id.ll_stops_icon).performClick();
        home.findViewById(R.id.stop_one_address_input_editor_view).findViewById(R.id.delete_location).performClick();
        AppHost.idle();
        alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitUntil(() -> DataService.data().stops.size() == 1 && selectedPrice() != null && selectedPrice().stops.size() == 1, 20000));
        assertEquals(second, DataService.data().stops.get(0).address);
    }

    /** The return ride of a ride booked through two stops goes through them the other way; the booked ride keeps their order. */
    @Test
    public void returnRideLeavesTheBookedStopsInOrder() {
        rideForMyself();
        dropOff("Grand Central");
        confirmTime();
        AppHost.waitUntil(() -> false, 2000); // the map settles on the prices
        home.findViewById(R.id.ll_stops_icon).performClick();
        search(R.id.stop_one_address_input_editor_view, "Empire State");
        assertTrue(AppHost.waitUntil(() -> DataService.data().stops.size() == 1 && selectedPrice() != null && selectedPrice().stops.size() == 1, 20000));
        AppHost.waitUntil(() -> false, 2000);
        home.findViewById(R.id.ll_stops_icon).performClick();
        search(R.id.stop_two_address_input_editor_view, "Rockefeller");
        assertTrue(AppHost.waitUntil(() -> DataService.data().stops.size() == 2 && selectedPrice() != null && selectedPrice().stops.size() == 2, 20000));
        home.findViewById(R.id.request_button).performClick();
        ConfirmationActivity confirmation = host.follow(ConfirmationActivity.class);
        assertTrue(AppHost.waitUntil(() -> DataService.data().selectedPaymentMethod != null, 10000));
        ThankYouActivity thanks = ConfirmationActivityTest.book(host, confirmation);
        ConfirmationActivityTest.row(thanks.findViewById(R.id.rides_recycler_view), "Your Ride #").findViewById(R.id.book_return_ride).performClick();
        host.follow(HomeActivity.class);
        String esb = "20 W 34th St, New York, NY 10001, USA", rock = "45 Rockefeller Plaza, New York, NY 10111, USA";
        assertEquals(rock, DataService.data().stops.get(0).address);
        assertEquals(esb, DataService.data().stops.get(1).address);
        assertEquals(esb, DataService.originalRideData().stops.get(0).address);
        assertEquals(rock, DataService.originalRideData().stops.get(1).address);
    }

    /** An hourly ride of two hours from the drop-off options; the prices are for the hours. */
    @Test
    public void hourlyRideIsPricedByTheHour() {
        rideForMyself();
        home.findViewById(R.id.dropoff_addres_input_editor).findViewById(R.id.location_edit_text).performClick();
        row(R.id.drop_off_types_recycler_view, 0).performClick();
        ((com.contrarywind.view.WheelView) home.findViewById(R.id.hours_picker_view)).setCurrentItem(3);
        home.findViewById(R.id.confirm).performClick();
        assertEquals(Integer.valueOf(120), DataService.data().rideDurationMinutes);
        search(R.id.dropoff_addres_input_editor, "Grand Central");
        TextView done = home.findViewById(R.id.done_button);
        assertTrue(AppHost.waitUntil(() -> done.getVisibility() == View.VISIBLE && done.getText().toString().equals(home.getString(R.string.set_drop_off)), 20000));
        done.performClick();
        assertTrue(AppHost.waitUntil(() -> DataService.data().directions != null, 20000));
        confirmTime();
        String[] hours = home.getResources().getStringArray(R.array.hourly_ride_wheel_values);
        assertEquals(hours[3], text(R.id.edit_hours_value));
        double twoHours = selectedPrice().invoiceTotal;
        home.findViewById(R.id.ll_hourly_icon).performClick();
        com.contrarywind.view.WheelView wheel = home.findViewById(R.id.wheel_view);
        assertEquals(3, wheel.getCurrentItem()); // the editor opens on the two hours booked
        Date end = new Date(DataService.data().pickupDate.getTime() + 120 * 60000);
        assertTrue(text(R.id.hourly_ride_info), text(R.id.hourly_ride_info).endsWith(" to " + com.dradavex.util.DateUtils.toEditHourlyRideFrom(end, DataService.data().pickupLocation) + "."));
        wheel.setCurrentItem(5);
        home.findViewById(R.id.edit_hourly_ride).findViewById(R.id.done_button).performClick();
        assertEquals(Integer.valueOf(180), DataService.data().rideDurationMinutes);
        assertTrue(AppHost.waitUntil(() -> hours[5].equals(text(R.id.edit_hours_value)) && selectedPrice().invoiceTotal > twoHours, 20000));
    }

    /** A ride priced before an account is chosen (the accounts' answer not in yet) is priced without one. */
    @Test
    public void pricedBeforeAnAccountIsChosen() {
        rideForMyself();
        dropOff("Grand Central");
        DataService.data().selectedAccount = null;
        confirmTime();
    }

    /** "As directed" offers a call to the office, placed once the phone permission is granted. */
    @Test
    public void asDirectedCallsTheOffice() {
        rideForMyself();
        home.findViewById(R.id.dropoff_addres_input_editor).findViewById(R.id.location_edit_text).performClick();
        assertEquals(home.getString(R.string.as_directed_subtitle), ((TextView) row(R.id.drop_off_types_recycler_view, 2).findViewById(R.id.drop_off_type_subtitle)).getText().toString());
        row(R.id.drop_off_types_recycler_view, 2).performClick();
        AppHost.idle();
        alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        host.grant(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getDataString().endsWith("5555550100"));
    }

    /** A round trip ends where it starts; its stop is searched in, the ride is routed through it to the time and booked with it; the rides list shows it. */
    @Test
    public void roundTripGoesThroughItsStop() {
        rideForMyself();
        AppHost.waitUntil(() -> false, 2000); // the map settles on the pickup
        home.findViewById(R.id.dropoff_addres_input_editor).findViewById(R.id.location_edit_text).performClick();
        row(R.id.drop_off_types_recycler_view, 1).performClick();
        search(R.id.stop_one_address_input_editor_view, "Empire State");
        assertTrue(AppHost.waitUntil(() -> home.getString(R.string.when).equals(text(R.id.optional_action_bar_name)), 20000));
        assertEquals("20 W 34th St, New York, NY 10001, USA", DataService.data().stops.get(0).address);
        assertEquals(DataService.data().pickupLocation, DataService.data().dropOffLocation);
        confirmTime();
        home.findViewById(R.id.request_button).performClick();
        ConfirmationActivity confirmation = host.follow(ConfirmationActivity.class);
        assertTrue(AppHost.waitUntil(() -> DataService.data().selectedPaymentMethod != null, 10000));
        ThankYouActivity thanks = ConfirmationActivityTest.book(host, confirmation);
        com.dradavex.model.BookingResponse ride = DataService.data().firstRide;
        assertEquals("20 W 34th St, New York, NY 10001, USA", ride.stops.get(0).address);
        assertTrue(Double.parseDouble(ride.ridePricing.rideMiles) > 0);

        // Done opens the rides list, whose row names the stop by its street and city
        thanks.findViewById(R.id.done_button).performClick();
        RecyclerView rides = host.follow(RidesActivity.class).findViewById(R.id.trip_info_recycler_view);
        View[] row = new View[1];
        assertTrue(AppHost.waitUntil(() -> { // the list is loaded twice and empties for each answer: laid out and read at once
            layout(rides);
            for (int i = 0; i < rides.getChildCount(); i++) {
                if (ConfirmationActivityTest.hasText(rides.getChildAt(i), ride.reservationNumber)) row[0] = rides.getChildAt(i);
            }
            return row[0] != null;
        }, 10000));
        RecyclerView itinerary = row[0].findViewById(R.id.trip_itinerary_recycler_view);
        layout(itinerary);
        assertEquals("20 W 34th St, New York", ((TextView) itinerary.getChildAt(1).findViewById(R.id.location_title)).getText().toString());
    }

    /** A drop-off at the airport asks for the flight; the flight found sets the pickup before departure and the prices follow; the confirmation's linked ride names the arrival terminal. */
    @Test
    public void departingFlightSetsThePickupTime() {
        FlightInfoActivity flight = flightTo("615");
        AirportDropOffActivity dropOff = host.follow(AirportDropOffActivity.class);
        assertTrue(AppHost.waitUntil(() -> DataService.data().directions != null && ((TextView) dropOff.findViewById(R.id.confirmation_button)).getText().toString().contains(":"), 20000));
        dropOff.findViewById(R.id.confirmation_button).performClick();
        host.finishTop();
        host.finishTop();
        assertEquals("615", DataService.data().flightInfo.flightNumber);
        assertTrue(DataService.data().pickupDate.before(DataService.data().flightInfo.departureDateTimeScheduledLocal));
        assertTrue(AppHost.waitUntil(() -> selectedPrice() != null, 20000));
        home.findViewById(R.id.request_button).performClick();
        View linked = host.follow(ConfirmationActivity.class).findViewById(R.id.add_linked_dropoff);
        assertEquals("Terminal 5", ((TextView) linked.findViewById(R.id.destination_location_subtitle)).getText().toString());
    }

    /** A flight that does not exist is reported; "Continue anyway" keeps it unverified and asks for the time. */
    @Test
    public void unknownFlightLeadsToTheTime() {
        flightTo("999");
        android.app.Dialog dateDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(AppHost.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != dateDialog, 20000));
        alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        host.finishTop();
        assertTrue(DataService.data().flightInfo.invalidFlight);
        assertEquals(home.getString(R.string.when), text(R.id.optional_action_bar_name));
    }

    /** Books to JFK and fills the flight form: JetBlue, tomorrow, the number; then confirms. */
    private FlightInfoActivity flightTo(String number) {
        rideForMyself();
        dropOff("Kennedy");
        FlightInfoActivity flight = host.follow(FlightInfoActivity.class);
        android.widget.AutoCompleteTextView airline = flight.findViewById(R.id.airline_name).findViewById(R.id.autocomplete_edit_text);
        airline.setText("JetBlue");
        assertTrue(AppHost.waitUntil(() -> airline.getAdapter() != null && airline.isPopupShowing(), 20000));
        airline.setListSelection(0);
        airline.performCompletion();
        flight.findViewById(R.id.flight_date_click_handler).performClick();
        AppHost.idle();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        date.getDatePicker().updateDate(tomorrow.get(java.util.Calendar.YEAR), tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DAY_OF_MONTH));
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        ((android.widget.AutoCompleteTextView) flight.findViewById(R.id.flight_num).findViewById(R.id.autocomplete_edit_text)).setText(number);
        flight.findViewById(R.id.confirm_flight_info).performClick();
        return flight;
    }

    /** The alert shown last (a progress dialog may have come after it). */
    private static androidx.appcompat.app.AlertDialog alert() {
        androidx.appcompat.app.AlertDialog last = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()) {
                last = (androidx.appcompat.app.AlertDialog) d;
            }
        }
        return last;
    }

    private Price selectedPrice() {
        return ((PricesView) home.findViewById(R.id.prices_view)).getSelectedPrice();
    }

    // #### Steps a user takes

    private void rideForMyself() {
        home.findViewById(R.id.passenger_view).findViewById(R.id.location_edit_text).performClick();
        row(R.id.passenger_recycler_view, 0).performClick();
        assertTrue(AppHost.waitUntil(() -> !editorText(R.id.pickup_address_input_editor).isEmpty()
                && ((com.dradavex.views.home.AddressInputView) home.findViewById(R.id.address_input_view)).getCurrentLocation() != null
                && com.dradavex.model.TagState.HOME.value.equals(text(R.id.home_tag)), 20000)); // Anna's places are in
    }

    private void dropOff(String query) {
        dropOff(query, -1);
    }

    /** Taps the drop-off field (the pickup at the map centre is kept), searches and sets the drop-off from the row (-1: the last). */
    private void dropOff(String query, int row) {
        home.findViewById(R.id.dropoff_addres_input_editor).findViewById(R.id.location_edit_text).performClick();
        assertTrue(AppHost.waitUntil(() -> DataService.data().pickupLocation != null, 20000));
        search(R.id.dropoff_addres_input_editor, query, row);
        TextView done = home.findViewById(R.id.done_button);
        assertTrue("drop-off button: " + done.getVisibility() + " " + done.getText() + " " + DataService.data().dropOffLocation,
                AppHost.waitUntil(() -> done.getVisibility() == View.VISIBLE && done.getText().toString().equals(home.getString(R.string.set_drop_off)), 20000));
        // the map settles on the chosen place before it is set (the pickup's address lookup may answer late)
        com.dradavex.views.home.AddressInputView input = home.findViewById(R.id.address_input_view);
        AppHost.waitUntil(() -> false, 1000);
        assertTrue(AppHost.waitUntil(() -> !input.getCurrentLocation().address.equals(DataService.data().pickupLocation.address), 20000));
        done.performClick();
        assertTrue(AppHost.waitUntil(() -> DataService.data().directions != null, 20000));
    }

    private void search(int editor, String query) {
        search(editor, query, -1);
    }

    /** Types into the editor's field, waits out the typing pause and, once Google's rows are in, picks the row (-1: the last). */
    private void search(int editor, String query, int row) {
        EditText field = home.findViewById(editor).findViewById(R.id.location_edit_text);
        field.requestFocus();
        field.setText(query.substring(0, 1));
        field.setText(query);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        String word = query.split(" ")[0];
        assertTrue(AppHost.waitUntil(() -> list(R.id.autocomplete_addresses_recycler_view).getAdapter() != null
                && ((TextView) lastRow(R.id.autocomplete_addresses_recycler_view).findViewById(R.id.address_title)).getText().toString().contains(word), 20000));
        (row < 0 ? lastRow(R.id.autocomplete_addresses_recycler_view) : row(R.id.autocomplete_addresses_recycler_view, row)).performClick();
    }

    private void confirmTime() {
        home.findViewById(R.id.pickup_time_view).findViewById(R.id.done_button).performClick();
        assertTrue(AppHost.waitUntil(() -> ((PricesView) home.findViewById(R.id.prices_view)).getSelectedPrice() != null, 20000));
    }

    /** The time on the "When?" wheels ("hh:mm a"), once the time held for the ride is that time. */
    private String wheelsTime() {
        android.widget.TimePicker wheels = home.findViewById(R.id.time_picker);
        java.util.Calendar c = java.util.Calendar.getInstance(com.dradavex.util.DateUtils.getTimeZoneForLocation(DataService.data().pickupLocation));
        c.setTime(DataService.data().pickupDate);
        assertEquals(wheels.getHour() + ":" + wheels.getMinute() * 15, c.get(java.util.Calendar.HOUR_OF_DAY) + ":" + c.get(java.util.Calendar.MINUTE));
        return String.format(java.util.Locale.US, "%02d:%02d %s", (wheels.getHour() + 11) % 12 + 1, wheels.getMinute() * 15, wheels.getHour() < 12 ? "AM" : "PM");
    }

    // #### Views

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private String editorText(int editor) {
        return ((TextView) home.findViewById(editor).findViewById(R.id.location_edit_text)).getText().toString();
    }

    private RecyclerView list(int id) {
        return home.findViewById(id);
    }

    /** The row at the position, laid out as the screen shows it. */
    private View row(int listId, int position) {
        RecyclerView list = list(listId);
        layout(list);
        return list.getChildAt(position);
    }

    private View lastRow(int listId) {
        return row(listId, list(listId).getAdapter().getItemCount() - 1);
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }
}
