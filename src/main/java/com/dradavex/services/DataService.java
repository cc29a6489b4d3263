/*
 * Holds the ride being booked, edited, linked, returned or duplicated as DataService instances
 * kept in static slots, and turns that state into a Trip for pricing. currentData is the working
 * ride. originalRideData keeps the first ride while a linked, return or duplicate ride is set up.
 * editedData is a shallow clone that data() returns in place of currentData while an edit is in
 * progress. startRideEditing must come before stopRideEditing, which either writes the clone back
 * into the slot it came from or drops it. Account and payment choices made through the private
 * save helpers are also persisted with UserDefaultsService.
 */
package com.dradavex.services;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dradavex.App;
import com.dradavex.model.Account;
import com.dradavex.model.AccountRequirement;
import com.dradavex.model.AuthData;
import com.dradavex.model.BookingCustomer;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.BookingType;
import com.dradavex.model.ChildSeat;
import com.dradavex.model.Customer;
import com.dradavex.model.Directions;
import com.dradavex.model.EditTimeFrameResponse;
import com.dradavex.model.Eta;
import com.dradavex.model.Location;
import com.dradavex.model.Passenger;
import com.dradavex.model.Payment;
import com.dradavex.model.PaymentType;
import com.dradavex.model.Price;
import com.dradavex.model.PromoCode;
import com.dradavex.model.PromoCodeWithInfo;
import com.dradavex.model.Receipt;
import com.dradavex.model.SavedRide;
import com.dradavex.model.Stop;
import com.dradavex.model.Trip;
import com.dradavex.model.Udf;
import com.dradavex.model.booking.BookingComment;
import com.dradavex.model.booking.CommentType;
import com.dradavex.model.flight.Airline;
import com.dradavex.model.flight.FlightCheckAirport;
import com.dradavex.model.flight.FlightInfo;
import com.dradavex.model.flight.FlightPickupOption;
import com.dradavex.model.jobsearch.JobSearchResponse;
import com.dradavex.model.price.VehicleType;
import com.dradavex.networking.payment.GetPaymentsForProfileId;
import com.dradavex.networking.pricing.GetVehicleTypePointToPoint;
import com.dradavex.util.BookingUtils;
import com.dradavex.util.DateUtils;
import com.dradavex.util.LocationUtils;
import com.dradavex.util.RideFetcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Each instance holds one ride's state, and the static members choose which instance callers see.
 * Cloneable lets cloneForEditing take a field-by-field shallow copy with Object.clone.
 */
public class DataService implements Cloneable {

    /**
     * getDataPricingId returns this value for the instance held in originalRideData and
     * DATA_PRICING_ID for any other instance. Both fields are static and not final.
     */
    public static int ORIGINAL_DATA_PRICING_ID = 1;
    public static int DATA_PRICING_ID = 0;

    /**
     * Shared by every instance: getTrip copies it into trip.vehicleType whichever ride builds the
     * trip.
     */
    public static String vehicleType;
    /**
     * createForEditRideNew searches this list, through getVehicleType, for the booking's
     * reservationVehicleType code.
     */
    public static ArrayList<VehicleType> vehicleTypeArray = new ArrayList<>();

    public static void setVehicleTypeArray(ArrayList<VehicleType> vehicleTypeArray) {
        DataService.vehicleTypeArray = vehicleTypeArray;
    }

    public static ArrayList<VehicleType> getVehicleTypeArray() {
        return vehicleTypeArray;
    }

    /**
     * Records which static slot the edited clone was taken from, so stopRideEditing knows which
     * slot to overwrite on commit.
     */
    public enum EditingMode {
        EditingOriginalRide,
        EditingCurrentRide
    }

    /**
     * The working ride. clear, the prepare methods and the linked, return and duplicate set-up
     * methods replace this reference rather than mutate it.
     */
    private static DataService currentData = new DataService();
    /**
     * Set only while a second ride is built on top of a first one. The undo methods move it back
     * into currentData and then null it.
     */
    private static DataService originalRideData = null;
    /**
     * When non-null, data() returns this in place of currentData, so every caller of data() reads
     * and writes the clone until stopRideEditing clears it.
     */
    private static DataService editedData = null;
    /**
     * null means no edit is in progress, which is what isRideEditingInProgress tests.
     */
    private static EditingMode editingMode = null;

    public Location pickupLocation;
    public Location dropOffLocation;
    public String noteToDriver;
    public AuthData authData = null;
    public String promoCode;
    public PromoCodeWithInfo promo;
    public boolean validatePickupTime;
    public Location pickupLocationTemp;
    public Location dropOffLocationTemp;
    /**
     * getTrip turns this into trip.extraSvcsCsv only when it holds one or two entries.
     */
    public ArrayList<String> extraServices = new ArrayList<>();
    public Price selectedPrice;
    public Date pickupDate;
    public Eta eta;
    public BookingResponse firstRide;
    public BookingResponse secondRide;
    public ArrayList<BookingResponse> ridesForTracking = new ArrayList<>();
    public Directions directions;
    /**
     * For a round trip, prepareRoundTripForEditing puts the real destination at index 0 of this
     * list, and getTrip moves it back out into the trip's destination.
     */
    public ArrayList<Location> stops = new ArrayList<>();
    public String dropOffEta;
    public FlightPickupOption pickupOption;
    public Integer airportPickupOffset;
    public FlightInfo flightInfo;
    /**
     * The two child seat slots. getChildSeats merges them into one seat of quantity 2 when they
     * hold the same type.
     */
    public String firstChildSeatType;
    public String secondChildSeatType;
    public SavedRideInfo savedRideInfo;
    public String billingAddress;
    public int paxCapacity;
    /**
     * getTrip sends at least 1 even when this is 0 or negative.
     */
    public int numberOfPassengers;
    public boolean useCredits;
    public String specialInstructions;
    public boolean isRideHourly;
    public boolean rideNow;
    public boolean authorizedWaitApplicable;
    public EditInfo editInfo;
    public ArrayList<AccountRequirement> accountRequirements;
    public ArrayList<Account> customerAccounts;
    public ArrayList<Payment> customerPaymentMethods;
    public ArrayList<Payment> paymentMethods;
    public String reservationStatus;
    public int beforeDepartureHours;
    public int beforeDepartureMinutes;
    /**
     * A non-null value marks this instance as a duplicated ride. initDuplicateRide rebuilds
     * currentData from it.
     */
    private BookingResponse duplicateRideResponse = null;

    private Customer customer;

    public boolean rideNowAvailable;

    public Account selectedAccount;
    public Payment selectedPaymentMethod;

    /**
     * null for a ride that is not linked. setupLinkedRide and setupLinkedReturnRide set it on the
     * new currentData.
     */
    private LinkedRideType linkedRide;

    public Integer rideDurationMinutes;
    public boolean roundTrip;
    public Integer pickupDateTimeOffsetMinutes;
    public boolean returnRide;
    public boolean previewRide;
    public boolean roundTripStopAdded;
    public String terminal;
    public String reservationNumber;
    public ArrayList<Udf> udfList;
    public boolean isCardChanged;
    public boolean canEdit;
    public boolean canCancel;
    public Passenger passenger;
    public boolean isViewOnlyRide;
    public BookingCustomer resBy;
    public ArrayList<Passenger> passengers = new ArrayList<>();
    /**
     * getPassengerProfileId falls back to the first entry here when passenger is null.
     */
    public ArrayList<Passenger> passengersArray = new ArrayList<>();
    public boolean isGuestRide;
    public boolean isFromRoundTrip;
    public boolean isAsDirected;

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    /**
     * Returns the instance that callers should read and write right now: the edited clone during
     * an edit, otherwise currentData.
     */
    static public DataService data() {

        if (editedData != null) {
            return editedData;
        }

        return currentData;
    }

    /**
     * May be null. It is non-null only between setupBaseLinkedRide or a similar set-up and the
     * matching undo or prepare call.
     */
    static public DataService originalRideData() {
        return originalRideData;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * Copies only the five identity fields into a new Passenger. A null customer throws
     * NullPointerException on the first field read.
     */
    public Passenger customerToPassenger(Customer customer) {

        Passenger passenger = new Passenger();

        passenger.profileId = customer.profileId;
        passenger.firstName = customer.firstName;
        passenger.lastName = customer.lastName;
        passenger.email = customer.email;
        passenger.phone = customer.phone;

        return passenger;
    }

    /**
     * Works on a clone, so the original instance stays unchanged until stopRideEditing commits. If
     * the clone fails, editedData stays null and data() keeps returning currentData.
     */
    static public void startRideEditing(DataService data) {

        editedData = DataService.cloneForEditing(data);
        if (editedData == null) {
            return;
        }

        // These are identity tests, not equals. An instance that is in neither slot gets an edited
        // clone, but editingMode keeps its previous value, so stopRideEditing will not commit that
        // clone when the mode is null.
        if (data == DataService.currentData) {
            editingMode = EditingMode.EditingCurrentRide;
        }

        if (data == DataService.originalRideData) {
            editingMode = EditingMode.EditingOriginalRide;
        }
    }

    /**
     * cancel=false with a recorded mode commits the clone into its source slot. cancel=true, or no
     * mode, just discards it. Either way both editing statics are null afterwards.
     */
    static public void stopRideEditing(boolean cancel) {
        // editedData is cleared only after this method's commit step, so data() resolves to the
        // edited copy here whenever an edit was started, both on commit and on cancel.
        DataService.data().previewRide = true;

        if (cancel == false && editingMode != null) {
            EditInfo editInfo = editedData.editInfo;
            // Only a ride opened for editing carries editInfo. Such a commit is flagged as changed
            // and leaves preview, while a plain booking commit keeps previewRide true.
            if (editInfo != null) {
                editInfo.isChanged = true;
                DataService.data().previewRide = false;
            }

            switch (editingMode) {

                // The clone replaces the slot reference itself, so any caller still holding the
                // pre-edit instance no longer sees the committed state.
                case EditingCurrentRide:
                    DataService.currentData = editedData;
                    break;

                case EditingOriginalRide:
                    DataService.originalRideData = editedData;
                    break;
            }
        }

        // Clearing this is what makes data() go back to currentData, which after an
        // EditingCurrentRide commit is now the former clone.
        editedData = null;
        editingMode = null;
    }

    static public boolean isRideEditingInProgress() {
        return editingMode != null;
    }

    /**
     * editInfo is set by createForEditRide and createForEditRideNew and cleared by
     * prepareForDuplicateRide.
     */
    public boolean isInEditMode() {
        return editInfo != null;
    }

    /**
     * Reads data(), not this instance, so the result is the same whichever instance it is called
     * on.
     */
    public boolean isInPreviewMode() {
        return ((data() != null) && (data().editInfo != null) && (data().editInfo.preview));
    }

    /**
     * These getters return null when no account or customer is set, and getTrip passes that null
     * on into the trip.
     */
    public String getAccountCode() {
        return selectedAccount != null ? selectedAccount.accountCode : null;
    }

    public Integer getCustomerId() {
        return customer != null ? customer.id : null;
    }

    public String getProfileId() {
        return customer != null ? customer.profileId : null;
    }

    /**
     * Precedence is the single passenger, then the first passengersArray entry, then the booking
     * customer. For example, with passenger null, passengersArray [p1] and a customer set, p1's
     * profileId wins.
     */
    public String getPassengerProfileId() {
        if (passenger != null) {
            return passenger.profileId;
        }
        if (passengersArray.size() != 0) {
            return passengersArray.get(0).profileId;
        }
        if (customer != null) {
            return customer.profileId;
        }
        return null;
    }

    /**
     * durationInTraffic is divided by 60 with integer division before being added as minutes, so
     * 1799 adds 29 minutes. Without directions or with a duration of 0 or less, the pickup time is
     * returned unchanged. A null pickupDate throws NullPointerException in Calendar.setTime.
     */
    public Date getEstimatedArrivalDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.pickupDate);

        if (directions != null && directions.durationInTraffic > 0) {
            calendar.add(Calendar.MINUTE, directions.durationInTraffic / 60);
            return calendar.getTime();
        }

        return calendar.getTime();
    }

    /**
     * Ignores the receiver and writes to whatever data() returns.
     */
    public void saveSelectedAccount(Account account) {
        saveSelectedAccountForRide(DataService.data(), account);
    }

    public void saveSelectedLinkedAccount(Account account) {
        // Writes to originalRideData, so it needs a linked ride to be set up first. A null slot
        // throws NullPointerException in the helper.
        saveSelectedAccountForRide(DataService.originalRideData(), account);
    }

    public void saveSelectedPayment(Payment payment) {
        saveSelectedPaymentForRide(DataService.data(), payment);
    }

    public void saveSelectedLinkedPayment(Payment payment) {
        saveSelectedPaymentForRide(DataService.originalRideData(), payment);
    }

    /**
     * customer, passenger and count go into this instance, but the account and payment go through
     * saveSelectedAccount and saveSelectedPayment, which write to data(). That may be a different
     * instance.
     */
    public void copySharedLinkedDataFrom(DataService data) {
        customer = data.customer;
        passenger = data.passenger;
        numberOfPassengers = data.numberOfPassengers;
        saveSelectedAccount(data.selectedAccount);
        saveSelectedPayment(data.selectedPaymentMethod);
    }

    public Location resolveDropoff() {
        return dropOffLocation;
    }

    /**
     * Turns the two seat slots into ChildSeat entries. ("X","X") gives one seat of type X with
     * quantity 2. ("X","Y") gives two seats with quantity 1. (empty,"Y") gives one Y seat. Two
     * empty slots give an empty list.
     */
    private ArrayList<ChildSeat> getChildSeats() {

        ArrayList<ChildSeat> seats = new ArrayList<>();

        if (TextUtils.isEmpty(firstChildSeatType) == false && firstChildSeatType.equals(secondChildSeatType)) {

            ChildSeat childSeat = new ChildSeat();
            childSeat.quantity = 2;
            childSeat.type = secondChildSeatType;
            seats.add(childSeat);

        } else {

            if (TextUtils.isEmpty(firstChildSeatType) == false) {
                ChildSeat childSeat = new ChildSeat();
                childSeat.quantity = 1;
                childSeat.type = firstChildSeatType;
                seats.add(childSeat);
            }

            if (TextUtils.isEmpty(secondChildSeatType) == false) {
                ChildSeat childSeat = new ChildSeat();
                childSeat.quantity = 1;
                childSeat.type = secondChildSeatType;
                seats.add(childSeat);
            }
        }

        return seats;
    }

    /**
     * Counts the non-empty slots, 0 to 2. Two slots of the same type still count 2 here, while
     * getChildSeats merges them into one entry.
     */
    public int getChildSeatsCount() {
        int count = 0;
        if (TextUtils.isEmpty(firstChildSeatType) == false) {
            count++;
        }

        if (TextUtils.isEmpty(secondChildSeatType) == false) {
            count++;
        }

        return count;
    }

    /**
     * Swaps only the two endpoints. stops keeps its order.
     */
    public void reversePickupDropoff() {
        Location pickup = pickupLocation;
        pickupLocation = dropOffLocation;
        dropOffLocation = pickup;
    }

    /**
     * This instance becomes originalRideData and a fresh currentData is linked to it. An airport
     * pickup on the first ride links to pickup, and any other pickup links to dropoff.
     */
    public void setupLinkedRide() {

        setupBaseLinkedRide();

        if (LocationUtils.isAirport(originalRideData.pickupLocation)) {
            DataService.currentData.linkedRide = LinkedRideType.LinkedToPickup;
        } else {
            // default is to (potentially) link to dropoff
            DataService.currentData.linkedRide = LinkedRideType.LinkedToDropoff;
        }
    }

    public boolean isLinkedRide() {
        return this.linkedRide != null;
    }

    public boolean isLinkedToPickup() {
        return this.linkedRide == LinkedRideType.LinkedToPickup;
    }

    public boolean isLinkedToDropoff() {
        return this.linkedRide == LinkedRideType.LinkedToDropoff;
    }

    /**
     * Drops the linked ride and makes the first ride current again. When no first ride is held,
     * currentData stays as it is.
     */
    public void undoLinkedRide() {

        if (originalRideData != null) {
            DataService.currentData = originalRideData;
        }

        DataService.originalRideData = null;
    }

    /**
     * Must be called on the first ride. After setupBaseLinkedRide, currentData is the new return
     * ride and still shares this ride's stops list by reference until initReturnRide replaces it
     * with a reversed copy.
     */
    public void setupReturnRide() {
        setupBaseLinkedRide();

        DataService.currentData.stops = this.stops;
        DataService.currentData.accountRequirements = this.accountRequirements;
        DataService.currentData.returnRide = true;
        DataService.data().returnRide = true; // data() may return the edited copy instead of currentData

        // The return ride's firstRide points at the first ride's secondRide when one exists,
        // otherwise at its firstRide.
        DataService.currentData.firstRide = DataService.originalRideData.firstRide;

        if (DataService.originalRideData.secondRide != null) {
            DataService.currentData.firstRide = DataService.originalRideData.secondRide;
        }


    }


    public void setupLinkedReturnRide() {
        setupReturnRide();
        // Runs after setupReturnRide because that call starts a fresh currentData whose linkedRide
        // is null.
        DataService.currentData.linkedRide = LinkedRideType.LinkedToDropoff;
    }

    public void undoReturnRide() {
        if (originalRideData != null) {
            DataService.currentData = originalRideData;
        }

        DataService.originalRideData = null;
    }

    /**
     * Acts only on a return ride that is not itself the held first ride. It swaps the first ride's
     * endpoints, reverses a copy of its stops and copies its child seats. For example, first ride
     * P→D with stops [A,B] becomes D→P with stops [B,A].
     */
    public void initReturnRide() { //return ride initialisation
        if (returnRide && originalRideData != null && this != originalRideData) {
            this.pickupLocation = originalRideData.dropOffLocation;
            this.dropOffLocation = originalRideData.pickupLocation;
            // The stops list is a copy of originalRideData.stops, so the in-place reverse below
            // leaves the original ride's stops in their order.
            this.stops = new ArrayList<>(originalRideData.stops);
            reverse(stops);
            firstChildSeatType = originalRideData.firstChildSeatType;
            secondChildSeatType = originalRideData.secondChildSeatType;
            validatePickupTime = true;
        }
    }

    public boolean isDuplicateRide() {
        return duplicateRideResponse != null;
    }

    /**
     * After the first ride is restored, the duplicate marker is cleared on whichever instance is
     * now current, so isDuplicateRide is false on it.
     */
    public void undoDuplicateRide() {
        if (originalRideData != null) {
            DataService.currentData = originalRideData;
        }

        DataService.originalRideData = null;
        DataService.currentData.duplicateRideResponse = null;
    }

    /**
     * Rebuilds currentData, not this instance, from this instance's duplicate booking.
     * fromBookingResponse overwrites fields on currentData in place and returns that same
     * instance.
     */
    public void initDuplicateRide() {
        if (duplicateRideResponse != null) {
            currentData = fromBookingResponse(currentData, duplicateRideResponse);
            currentData.duplicateRideResponse = duplicateRideResponse;
        }
    }

    /**
     * Like initDuplicateRide, but it uses the saved ride's booking and turns on pickup time
     * validation for the rebuilt ride.
     */
    public void initSavedRide() {
        if (savedRideInfo != null) {
            currentData = fromBookingResponse(currentData, savedRideInfo.booking);
            currentData.validatePickupTime = true;
            currentData.savedRideInfo = savedRideInfo;
        }
    }

    public boolean isSavedRide() {
        return savedRideInfo != null && savedRideInfo.isSameRide(this);
    }

    /**
     * Resets all three ride slots and the edit mode. The static vehicle type and vehicle type list
     * are kept.
     */
    static public void clear() {
        originalRideData = null;
        editedData = null;
        editingMode = null;

        currentData = new DataService();
    }

    /**
     * A null booking leaves all state untouched. Otherwise currentData becomes a new edit instance
     * and any held first ride is dropped.
     */
    static public void prepareForEditRide(BookingResponse bookingResponse,
                                          Receipt receipt,
                                          JobSearchResponse jobSearchResponse,
                                          EditTimeFrameResponse editTimeFrameResponse,
                                          FlightInfo flightInfo,
                                          RideFetcher.MiscFetchedData miscFetchedData) {
        if (bookingResponse == null) {
            return;
        }

        currentData = createForEditRide(bookingResponse, receipt, jobSearchResponse, editTimeFrameResponse, flightInfo);
        originalRideData = null;
    }

    static public void prepareForEditRideNew(BookingResponse bookingResponse) {
        if (bookingResponse == null) {
            return;
        }

        currentData = createForEditRideNew(bookingResponse);
        originalRideData = null;
    }

    /**
     * Starts from data()'s account, payment, requirements, customer and auth, then copies the
     * booking's ride fields. Lists such as stops, extraServices and passengers are assigned by
     * reference, so later in-place changes also reach bookingResponse.
     */
    static private DataService createForEditRideNew(BookingResponse bookingResponse) {
        DataService newData = cloneWithoutRideData(data());

        newData.isViewOnlyRide = bookingResponse.isViewOnlyRide;

        newData.editInfo = new EditInfo();
        newData.editInfo.fromRideActivity = true;
        newData.previewRide = true;

        newData.accountRequirements = bookingResponse.accountRequirements;

        newData.reservationNumber = bookingResponse.reservationNumber;
        newData.editInfo.bookingResponse = bookingResponse;
        newData.pickupDateTimeOffsetMinutes = bookingResponse.pickupDateTimeOffsetMinutes;
        newData.isRideHourly = bookingResponse.isRideHourly;
        newData.specialInstructions = bookingResponse.specialInstructions;
        newData.extraServices = bookingResponse.extraServices;
        // Only one or two extra services map onto the two child seat slots. Any other count leaves
        // both slots empty.
        if (newData.extraServices != null) {
            if (newData.extraServices.size() == 1) {
                newData.firstChildSeatType = newData.extraServices.get(0).toString();
            } else if (newData.extraServices.size() == 2) {
                newData.firstChildSeatType = newData.extraServices.get(0).toString();
                newData.secondChildSeatType = newData.extraServices.get(1).toString();
            }
        }

        newData.editInfo.jobId = bookingResponse.jobId;
        if (bookingResponse.ridePricing.vehicleType != null && bookingResponse.ridePricing.vehicleType.imageUrl != null) {
            newData.editInfo.imageUrl = bookingResponse.ridePricing.vehicleType.imageUrl;
        }

        newData.pickupLocation = bookingResponse.pickup;

        if (bookingResponse.stops != null) {
            newData.stops = bookingResponse.stops;
        }

        newData.dropOffLocation = bookingResponse.dropOff;

        // The pickup time string is parsed using the pickup location's coordinate.
        newData.pickupDate = DateUtils.parseJobSearchDate(bookingResponse.pickupDateTime, bookingResponse.pickup.getCoordinate());
        newData.promoCode = bookingResponse.promotionCode; // for calculate price
        newData.rideDurationMinutes = bookingResponse.rideDurationMinutes; //for calculate price
        newData.roundTrip = bookingResponse.roundTrip; //for calculate price

        if (!TextUtils.isEmpty(bookingResponse.coupon)) {//for calculate price
            newData.promo = new PromoCodeWithInfo(bookingResponse.coupon, PromoCode.EDIT_PLACEHOLDER);
        }

        if (bookingResponse.pickup.locationType.equalsIgnoreCase("AIRPORT")) {
            FlightInfo flInfo = new FlightInfo();
            flInfo.airline = new Airline();
            flInfo.airline.code = bookingResponse.pickup.airlineCode; // flightInfo.airline.code
            flInfo.flightNumber = bookingResponse.pickup.flightNumber; // flightInfo.flightNumber;
            flInfo.originArrivalAirport = new FlightCheckAirport();
            flInfo.originArrivalAirport.iataCode = bookingResponse.pickup.airportCode;
            newData.flightInfo = flInfo; // flightinfo is set for get pricing
        }

        // When both ends are airports, this block runs second, so the dropoff flight info is the
        // one kept.
        if (bookingResponse.dropOff.locationType.equalsIgnoreCase("AIRPORT")) {
            FlightInfo flInfo = new FlightInfo();
            flInfo.airline = new Airline();
            flInfo.airline.code = bookingResponse.dropOff.airlineCode;
            flInfo.flightNumber = bookingResponse.dropOff.flightNumber;
            flInfo.originDepartureAirport = new FlightCheckAirport();
            flInfo.originDepartureAirport.iataCode = bookingResponse.dropOff.airportCode;
            newData.flightInfo = flInfo;   // flightInfo is set for get pricing
        }

        if (bookingResponse.pickupDateTimeOffsetMinutes != null) {
            newData.airportPickupOffset = bookingResponse.pickupDateTimeOffsetMinutes;
        }

        // A flight section in the booking overrides the airportPickupOffset taken from
        // pickupDateTimeOffsetMinutes above.
        if (bookingResponse.flight != null) {
            newData.pickupOption = bookingResponse.flight.pickupOption;
            newData.airportPickupOffset = bookingResponse.flight.airportPickupOffset;
        }

        newData.isAsDirected = bookingResponse.type == BookingType.AsDirected;

        if (newData.isAsDirected && newData.editInfo.editTimeFrameResponse != null) {
            newData.editInfo.editTimeFrameResponse.editAllowed = false;   // not allowed show the edit button. for other ride type it will get from the response so just put in the if block.
        }


//For getting the notes to driver
        if (bookingResponse.bookingComments != null) {
            // If several DirectionsComment entries exist, the last one is kept as the note.
            for (BookingComment comment : bookingResponse.bookingComments) {
                if (comment.type == CommentType.DirectionsComment) {
                    newData.noteToDriver = comment.content;
                }
            }
        }


        if (bookingResponse.passengers != null && !bookingResponse.passengers.isEmpty()) {
            newData.passenger = bookingResponse.passengers.get(0);
        }

        if (bookingResponse.passengersFromResponse != null && !bookingResponse.passengersFromResponse.isEmpty()) {
            newData.passengersArray = bookingResponse.passengersFromResponse;
        }

        // Built from the booking's flat passenger fields, this replaces any passenger taken from
        // the passengers list above.
        newData.passenger = new Passenger(bookingResponse.passengerFirstName, bookingResponse.passengerLastName, bookingResponse.passengerProfileId);
        if (bookingResponse.booker != null) {
            newData.editInfo.customerId = bookingResponse.booker.customerId;
        }

        if (bookingResponse.resBy != null) {
            newData.resBy = bookingResponse.resBy;
        }

        newData.numberOfPassengers = bookingResponse.numberOfPassengers; // for calculate price

        if (bookingResponse.passengers != null) {
            newData.passengers = bookingResponse.passengers;
        }

        // Both branches copy the account name, account code and payment method. Only the card
        // branch also sets cardInfo.
        Payment payment = new Payment();

        if (bookingResponse.creditCardInfo != null) {
            // ********************************** For Credit/debit card
            payment.accountName = bookingResponse.accountName;
            payment.accountCode = bookingResponse.accountCode;
            payment.paymentMethod = bookingResponse.paymentMethod;
            payment.cardInfo = bookingResponse.creditCardInfo;

        } else {
            //*********************************** Without card info

            payment.accountName = bookingResponse.accountName;
            payment.accountCode = bookingResponse.accountCode;
            payment.paymentMethod = bookingResponse.paymentMethod;
        }
        // Persisted under whichever account id UserDefaultsService currently holds, because this
        // path does not save an account first.
        saveSelectedPaymentForRide(newData, payment);

        if (bookingResponse.apiAccountRequirements != null) {
            newData.accountRequirements = bookingResponse.apiAccountRequirements;
        }

        // selectedPrice is the booking's own ridePricing object, so the vehicle type writes below
        // also change bookingResponse.ridePricing.
        newData.selectedPrice = bookingResponse.ridePricing;

        // Codes are compared ignoring case and the last match wins. A null reservationVehicleType
        // throws NullPointerException here.
        for (VehicleType vehicleType : getVehicleType()) {
            if (bookingResponse.reservationVehicleType.equalsIgnoreCase(vehicleType.vehicleTypeCode)) {
                newData.selectedPrice.vehicleType = vehicleType;
            }
        }

        newData.selectedPrice.vehicleTypeCode = bookingResponse.reservationVehicleType;

        newData.firstRide = bookingResponse;

        // Round trips are reshaped so the destination sits in stops and the dropoff is the pickup.
        // Hourly rides get an empty stops list.
        if (newData.roundTrip == true) {
            prepareRoundTripForEditing(newData);

        } else if (bookingResponse.type == BookingType.ByTheHour) {
            newData.stops = new ArrayList<>();
        }

        newData.canEdit = bookingResponse.canEdit;
        newData.canCancel = bookingResponse.canCancel;

        newData.useCredits = bookingResponse.use_credits;

        newData.authorizedWaitApplicable = bookingResponse.authorizedWaitApplicable;

        return newData;
    }

    /**
     * Needs a non-null jobSearchResponse (read for imageUrl and dropOffEta) and a non-null
     * bookingResponse.passengers (read for the passenger count). Unlike createForEditRideNew, the
     * price is built by BookingUtils.toPrice.
     */
    static private DataService createForEditRide(BookingResponse bookingResponse,
                                                 Receipt receipt,
                                                 JobSearchResponse jobSearchResponse,
                                                 EditTimeFrameResponse editTimeFrameResponse,
                                                 FlightInfo flightInfo) {
        DataService newData = cloneWithoutRideData(data());
        newData.isViewOnlyRide = bookingResponse.isViewOnlyRide;

        newData.editInfo = new EditInfo();
        newData.editInfo.bookingResponse = bookingResponse;
        newData.editInfo.receipt = receipt;
        newData.editInfo.jobSearchResponse = jobSearchResponse;
        newData.editInfo.editTimeFrameResponse = editTimeFrameResponse;

        newData.editInfo.jobId = bookingResponse.jobId;
        newData.editInfo.imageUrl = jobSearchResponse.imageUrl;

        newData.pickupLocation = bookingResponse.pickup;

        if (bookingResponse.stops != null) {
            newData.stops = bookingResponse.stops;
        }

        newData.dropOffLocation = bookingResponse.destination;
        newData.pickupDate = bookingResponse.schedule;
        newData.specialInstructions = bookingResponse.specialInstructions;
        newData.dropOffEta = jobSearchResponse.dropOffEta;
        newData.rideDurationMinutes = bookingResponse.rideDurationMinutes; //for calculate price
        newData.roundTrip = bookingResponse.roundTrip; //for calculate price

        if (!TextUtils.isEmpty(bookingResponse.coupon)) {//for calculate price
            newData.promo = new PromoCodeWithInfo(bookingResponse.coupon, PromoCode.EDIT_PLACEHOLDER);
        }
        newData.flightInfo = flightInfo;

        if (bookingResponse.flight != null) {
            newData.pickupOption = bookingResponse.flight.pickupOption;
            newData.airportPickupOffset = bookingResponse.flight.airportPickupOffset;
        }

        newData.isAsDirected = bookingResponse.type == BookingType.AsDirected;

        if (newData.isAsDirected && newData.editInfo.editTimeFrameResponse != null) {
            newData.editInfo.editTimeFrameResponse.editAllowed = false;   // not allowed show the edit button. for other ride type it will get from the response so just put in the if block.
        }


//For getting the notes to driver
        if (bookingResponse.bookingComments != null) {
            for (BookingComment comment : bookingResponse.bookingComments) {
                if (comment.type == CommentType.DirectionsComment) {
                    newData.noteToDriver = comment.content;
                }
            }
        }


        if (bookingResponse.passengers != null && !bookingResponse.passengers.isEmpty()) {
            newData.passenger = bookingResponse.passengers.get(0);
        }

        if (bookingResponse.passengersFromResponse != null && !bookingResponse.passengersFromResponse.isEmpty()) {
            newData.passengersArray = bookingResponse.passengersFromResponse;
        }

        if (bookingResponse.booker != null) {
            newData.editInfo.customerId = bookingResponse.booker.customerId;
        }

        if (bookingResponse.resBy != null) {
            newData.resBy = bookingResponse.resBy;
        }


        // Here the passenger count is the size of the booking's passengers list, not its
        // numberOfPassengers field.
        newData.numberOfPassengers = bookingResponse.passengers.size(); // for calculate price

        newData.passengers = bookingResponse.passengers;

        newData.paxCapacity = bookingResponse.paxCapacity;
        newData.editInfo.linkedJobId = bookingResponse.linkedJobId;

        saveSelectedPaymentForRide(newData, bookingResponse.paymentResponse);


        newData.accountRequirements = bookingResponse.apiAccountRequirements;

        newData.selectedPrice = BookingUtils.toPrice(bookingResponse, receipt, jobSearchResponse);

        newData.firstRide = bookingResponse;

        if (newData.roundTrip) {
            prepareRoundTripForEditing(newData);

        } else if (bookingResponse.type == BookingType.ByTheHour) {
            newData.stops = new ArrayList<>();
        }

        newData.useCredits = bookingResponse.use_credits;

        newData.authorizedWaitApplicable = bookingResponse.authorizedWaitApplicable;

        return newData;
    }

    /**
     * The new instance keeps only the session data: auth, account, account requirements, payment
     * and customer. All ride fields start at their defaults. The account is saved before the
     * payment because the payment is stored under the saved account id.
     */
    static private DataService cloneWithoutRideData(DataService from) {

        DataService clone = new DataService();

        clone.authData = from.authData;

        saveSelectedAccountForRide(clone, from.selectedAccount);
        clone.accountRequirements = from.accountRequirements;

        saveSelectedPaymentForRide(clone, from.selectedPaymentMethod);

        clone.customer = from.customer;

        return clone;
    }

    /**
     * Object.clone copies field by field, so the clone shares every list and object with the
     * source. Adding to or removing from clone.stops changes the source's list too, unless the
     * clone is given a new list.
     */
    static private DataService cloneForEditing(DataService from) {

        DataService clone;

        try {
            clone = (DataService) from.clone();
            clone.stops = from.stops;
            clone.selectedPaymentMethod = from.selectedPaymentMethod;

            // Hourly minutes are copied from the selected price as an Integer, so "120" becomes
            // 120. A non-numeric value throws NumberFormatException, which the catch below does
            // not handle.
            if (from.selectedPrice != null &&
                    from.selectedPrice.hourlyRideMinutesRequested != null &&
                    from.selectedPrice.hourlyRideMinutesRequested.equalsIgnoreCase("") == false) {
                clone.rideDurationMinutes = Integer.valueOf(from.selectedPrice.hourlyRideMinutesRequested);
            }
        } catch (CloneNotSupportedException e) {
            clone = null;
            e.printStackTrace();
        }

        return clone;
    }

    /**
     * Works in place. For pickup P, dropoff D and stops [S], it leaves stops [copy of D, S] and
     * dropoff P. stops must be non-null, and when it is the booking's own list, that list changes
     * too.
     */
    static private void prepareRoundTripForEditing(DataService data) {
        data.stops.add(0, new Location(data.dropOffLocation));
        data.dropOffLocation = data.pickupLocation;
    }

    /**
     * Undoes prepareRoundTripForEditing on the trip only. With stops [D, S], the trip's
     * destination becomes D and its stops become [S]. trip.dropOff keeps the pickup location.
     */
    static private void prepareRoundTripForBooking(Trip trip) {

        if (trip.roundTrip == true && trip.stops != null && trip.stops.isEmpty() == false) {
            trip.destinationLocation = trip.stops.remove(0);
        }
    }

    /**
     * Checks the account selected on data(), matching the two role names ignoring case. A missing
     * account or role gives false.
     */
    public boolean canEditEventRide() {
        return data().selectedAccount != null &&
                data().selectedAccount.role != null &&
                (data().selectedAccount.role.equalsIgnoreCase("Administrator") ||
                        data().selectedAccount.role.equalsIgnoreCase("Travel Arranger"));
    }

    /**
     * False unless data() is in edit mode and the server's edit time frame said editing is
     * allowed.
     */
    public boolean isEditAllowed() {
        return data().editInfo != null && data().editInfo.editTimeFrameResponse != null
                && data().editInfo.editTimeFrameResponse.editAllowed == true;
    }

    public void cancelPreviewMode() {
        if (isInPreviewMode()) {
            data().editInfo.preview = false;
        }
    }

    public void enterPreviewMode() {
        // Needs data().editInfo to be non-null, which holds only for a ride opened for editing.
        data().editInfo.preview = true;
    }

    /**
     * The promo code from getTrip is replaced by promo.code in edit mode when that code is
     * non-empty, or whenever the promo's info reports it usable. Preview is left before the
     * request goes out.
     */
    public void getPricing(boolean useCredits) {

        final Trip trip = getTrip();

        trip.useCredits = useCredits;

        if (promo != null) {

            if ((isInEditMode() == true && TextUtils.isEmpty(promo.code) == false)) {
                trip.promoCode = promo.code;
            }

            if (promo.info != null && promo.info.isUsable()) {
                trip.promoCode = promo.code;
            }
        }
        cancelPreviewMode();

        sendPricingRequest(trip);
    }

    public void getPricing() {

        final Trip trip = getTrip();

        cancelPreviewMode();

        sendPricingRequest(trip);
    }

    /**
     * The gate reads this instance's account, but the request uses data()'s passenger and account.
     * data().passenger must be non-null.
     */
    public void fetchPayments(boolean showProgress) {
        if (selectedAccount != null) {
            (new GetPaymentsForProfileId(DataService.data().passenger.profileId, DataService.data().selectedAccount.accountCode)).execute();
        }
    }

    /**
     * The current payment is captured first because fromBookingResponse replaces it with the saved
     * booking's payment. It is put back only when the current account has a non-null code.
     */
    static public void prepareForSavedRide(SavedRide savedRide) {

        Payment selectedPayment = DataService.currentData.selectedPaymentMethod;

        DataService.currentData = fromBookingResponse(DataService.currentData, savedRide.booking);
        DataService.currentData.savedRideInfo = new SavedRideInfo(savedRide);
        DataService.currentData.validatePickupTime = true;

        if (TextUtils.equals(null, DataService.currentData.selectedAccount != null ? DataService.currentData.selectedAccount.accountCode : null) == false) {
            saveSelectedPaymentForRide(DataService.currentData, selectedPayment);
        }
    }

    /**
     * Clearing editInfo makes the duplicate a new booking: isInEditMode turns false and getTrip no
     * longer sends the old jobId.
     */
    static public void prepareForDuplicateRide(BookingResponse booking) {
        DataService.originalRideData = null;
        DataService.currentData = fromBookingResponse(DataService.currentData, booking);
        DataService.currentData.duplicateRideResponse = booking;

        DataService.currentData.editInfo = null;
    }

    /**
     * Overwrites fields on the given instance and returns it, not a copy. A null booking returns
     * null and leaves the instance as it was. The passenger count comes from paxCapacity, and a
     * promo wrapper is always built even when the coupon is empty.
     */
    static private DataService fromBookingResponse(DataService from, BookingResponse booking) {

        if (booking == null) {
            return null;
        }

        Log.i("BookingResponse", String.valueOf(booking));
        from.authorizedWaitApplicable = booking.authorizedWaitApplicable;

        from.pickupLocation = booking.pickup;
        from.dropOffLocation = booking.destination;
        from.roundTrip = booking.roundTrip;
        from.rideDurationMinutes = booking.rideDurationMinutes;
        from.promoCode = booking.promoCode;
        from.promo = new PromoCodeWithInfo(booking.coupon, PromoCode.EDIT_PLACEHOLDER);
        from.specialInstructions = booking.specialInstructions;

        if (booking.passengers != null && booking.passengers.isEmpty() == false) {
            from.passenger = booking.passengers.get(0);
        }

        // A booking without stops gets a new empty list, so prepareRoundTripForEditing below has a
        // list to insert into.
        from.stops = booking.stops != null ? booking.stops : new ArrayList<>();
        from.numberOfPassengers = booking.paxCapacity;

        saveSelectedPaymentForRide(from, booking.paymentResponse);

        if (from.roundTrip == true) {
            prepareRoundTripForEditing(from);
        }

        return from;
    }

    public static void setVehicleType(String vehicleType) {
        DataService.vehicleType = vehicleType;
    }

    public static String getSelectedVehicleType() {
        return vehicleType;
    }

    public static ArrayList<VehicleType> getVehicleType() {
        return vehicleTypeArray;
    }

    private void setChildSeats(ArrayList<ChildSeat> seats) {

        this.firstChildSeatType = null;
        this.secondChildSeatType = null;

        if (seats != null && seats.isEmpty() == false) {
            ChildSeat firstSeat = seats.get(0);

            this.firstChildSeatType = firstSeat.type;

            if (firstSeat.quantity > 1) {
                this.secondChildSeatType = firstSeat.type;

            } else {
                if (seats.size() > 1) {
                    this.secondChildSeatType = seats.get(1).type;
                }
            }
        }
    }

    /**
     * trip.pickup and trip.dropOff are this ride's own Location objects, so the flight field
     * writes and the clearing below also change pickupLocation and dropOffLocation. Both locations
     * and their locationType must be non-null.
     */
    public Trip getTrip() {

        Trip trip = new Trip();

        trip.pickup = this.pickupLocation;
        trip.dropOff = this.dropOffLocation;
        // trip.stops is a copy: for a round trip, prepareRoundTripForBooking removes its first
        // entry, and this.stops keeps it.
        trip.stops = new ArrayList<>(this.stops);

        if (promoCode != null && promoCode.equalsIgnoreCase("") == false) {
            trip.promoCode = promoCode;
        }

        // An airport pickup is checked first, so when both ends are airports only the pickup gets
        // flight fields. Each field is copied only when the flight info has a value for it.
        if (flightInfo != null) {
            if (this.pickupLocation.locationType.equalsIgnoreCase("AIRPORT")) {

                if (flightInfo.airline != null && flightInfo.airline.code != null) {
                    trip.pickup.airlineCode = flightInfo.airline.code;
                }
                if (flightInfo.flightNumber != null) {
                    trip.pickup.flightNumber = flightInfo.flightNumber;
                }
                if (flightInfo.originArrivalAirport != null && flightInfo.originArrivalAirport.iataCode != null) {
                    trip.pickup.airportCode = flightInfo.originArrivalAirport.iataCode;
                }

            } else if (this.dropOffLocation.locationType.equalsIgnoreCase("AIRPORT")) {

                if (flightInfo.airline != null && flightInfo.airline.code != null) {
                    trip.dropOff.airlineCode = flightInfo.airline.code;
                }

                if (flightInfo.flightNumber != null) {
                    trip.dropOff.flightNumber = flightInfo.flightNumber;
                }

                if (flightInfo.originDepartureAirport != null && flightInfo.originDepartureAirport.iataCode != null) {
                    trip.dropOff.airportCode = flightInfo.originDepartureAirport.iataCode;
                }
            }

        } else {
            trip.pickup.iata = null;
            trip.pickup.airlineCode = null;
            trip.pickup.flightNumber = null;
            trip.pickup.airportCode = null;
            trip.pickup.tailNumber = null;
            trip.pickup.terminal = null;

            trip.dropOff.iata = null;
            trip.dropOff.airlineCode = null;
            trip.dropOff.flightNumber = null;
            trip.dropOff.airportCode = null;
            trip.dropOff.tailNumber = null;
            trip.dropOff.terminal = null;
        }

        trip.rideDurationMinutes = rideDurationMinutes;
        trip.asap = rideNow;

        if (this.selectedAccount != null) {
            trip.accountId = this.selectedAccount.accountCode;
        }

        // ["A"] gives "A" and ["A","B"] gives "A,B". An empty list or one with three or more
        // entries leaves extraSvcsCsv unset.
        if (extraServices != null) {
            if (extraServices.size() == 1) {
                trip.extraSvcsCsv = extraServices.get(0).toString();
            } else if (extraServices.size() == 2) {
                trip.extraSvcsCsv = extraServices.get(0).toString() + "," + extraServices.get(1).toString();
            }
        }

        trip.date = pickupDate;

        // 0 or 1 passengers both send 1, and 3 sends 3.
        int numOfCustomer = this.numberOfPassengers > 1 ? this.numberOfPassengers : 1;

        trip.noOfPassengers = numOfCustomer;
        trip.profileId = this.getProfileId();

        trip.accountCode = this.getAccountCode();
        trip.vehicleType = vehicleType; //selectedVehicleTypeCode

        // The pickup time is written in the pickup location's zone, for airport rides and edits
        // too.
        if (pickupLocation.locationType.equalsIgnoreCase("AIRPORT") || dropOffLocation.locationType.equalsIgnoreCase("AIRPORT")) {
            trip.pickupDateTime = DateUtils.toTripitDateNew(pickupDate, pickupLocation);
        } else {
            if (DataService.data().isInEditMode()) {
                trip.pickupDateTime = DateUtils.toTripitDateNew(pickupDate, pickupLocation);
            } else {
                trip.pickupDateTime = DateUtils.toTripitDateNew(pickupDate, pickupLocation);
            }
        }

        trip.childSeats = getChildSeats();
        trip.luggageCount = 0;

        // trip.stops is already a copy here, so removing the destination from it leaves this.stops
        // with the destination still in first place.
        if (this.roundTrip == true) {
            trip.roundTrip = this.roundTrip;
            prepareRoundTripForBooking(trip);
        }

        trip.customerId = customer != null ? customer.id : null;

        // Only rides opened for editing send a jobId, which is what ties the pricing or booking
        // call to the existing job.
        if (editInfo != null) {
            trip.jobId = editInfo.jobId;
        }

        trip.pickupOption = pickupOption;
        trip.reservationStatus = this.reservationStatus;

        trip.vehicleType = vehicleType;
        // The session id is the device's Settings.Secure.ANDROID_ID value, read through the
        // application context.
        trip.sessionId = Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        return trip;
    }

    public void sendPricingRequest(final Trip trip) {

        GetVehicleTypePointToPoint getVehicleTypePointToPoint = new GetVehicleTypePointToPoint();
        getVehicleTypePointToPoint.execute();
    }

    public int getDataPricingId() {
        // Identity comparison: only the exact instance held as the first ride gets the original
        // pricing id.
        if (this == DataService.originalRideData) {
            return ORIGINAL_DATA_PRICING_ID;
        } else {
            return DATA_PRICING_ID;
        }
    }

    /**
     * This instance becomes originalRideData before a fresh currentData is created, because every
     * copy below reads through that slot. The new ride inherits the account, payment, flight info,
     * customer, passenger, auth, seats, count and credits. Its locations, stops and dates stay
     * empty.
     */
    private void setupBaseLinkedRide() {

        DataService.originalRideData = this;
        DataService.currentData = new DataService();

        saveSelectedAccountForRide(DataService.currentData, DataService.originalRideData.selectedAccount);
        saveSelectedPaymentForRide(DataService.currentData, DataService.originalRideData.selectedPaymentMethod);

        DataService.currentData.flightInfo = DataService.originalRideData.flightInfo;
        DataService.currentData.customer = DataService.originalRideData.customer;
        DataService.currentData.passenger = DataService.originalRideData.passenger; // Home asks no passenger for a linked ride
        DataService.currentData.accountRequirements = DataService.originalRideData.accountRequirements;

        DataService.currentData.authData = DataService.originalRideData.authData;

        DataService.currentData.airportPickupOffset = DataService.originalRideData.airportPickupOffset;
        DataService.currentData.firstChildSeatType = DataService.originalRideData.firstChildSeatType;
        DataService.currentData.secondChildSeatType = DataService.originalRideData.secondChildSeatType;
        DataService.currentData.numberOfPassengers = DataService.originalRideData.numberOfPassengers;
        DataService.currentData.useCredits = DataService.originalRideData.useCredits;
    }

    /**
     * A null account stores the empty string as the account id. saveSelectedPaymentForRide keys
     * payments by this stored id, so callers save the account first.
     */
    static private void saveSelectedAccountForRide(DataService data, Account account) {

        data.selectedAccount = account;

        if (account != null) {
            UserDefaultsService.saveAccountId(account.accountCode);
        } else {
            UserDefaultsService.saveAccountId(""); // clear the stored account id
        }
    }

    static private void saveSelectedPaymentForRide(DataService data, Payment payment) {

        data.selectedPaymentMethod = payment;

        // The payment is stored under the currently saved account id, whichever ride it belongs
        // to.
        UserDefaultsService.saveSelectedPaymentType(UserDefaultsService.loadAccountId(), payment);
    }

    /**
     * Swaps ends in place until the indices meet. [A,B,C] becomes [C,B,A] with B untouched, and
     * empty or one-item lists are left as they are.
     */
    static private <T> void reverse(ArrayList<T> arr) {
        for (int left = 0, right = arr.size() - 1; left < right; left++, right--) {
            // swap the values at the left and right indices
            T temp = arr.get(left);
            arr.set(left, arr.get(right));
            arr.set(right, temp);
        }
    }

    private static ArrayList<Stop> getStopsHardCopy(ArrayList<Stop> arrayList) {
        ArrayList<Stop> arrayListHardCopy = new ArrayList<>(arrayList.size());
        for (Stop stop : arrayList) {
            try {
                arrayListHardCopy.add((Stop) stop.clone());
            } catch (CloneNotSupportedException e) {

            }
        }
        return arrayListHardCopy;
    }

    public static class PaymentEditInfo {
        public String accountId;
        public PaymentType type;
        public String creditCardId;
    }

    /**
     * Present only on a ride opened for editing. preview starts true so an opened ride begins in
     * preview, and stopRideEditing sets isChanged when an edit of such a ride is committed.
     */
    public static class EditInfo {
        public String accountId;
        public Integer customerId;
        public boolean preview = true;
        public int jobId;
        public String imageUrl;
        public Integer linkedJobId;
        public JobSearchResponse jobSearchResponse;
        public PaymentEditInfo payment;
        public Receipt receipt;
        public BookingResponse bookingResponse;
        public boolean isChanged;
        public Boolean authorizedWaitApplicableSwitch;
        public EditTimeFrameResponse editTimeFrameResponse;
        public Boolean sendEmail;
        public boolean fromRideActivity = false;
        public boolean allowEditRide = false;
        public boolean allowCancelRide = false;
    }

    public void setPickupDate(Date pickupDate) {
        this.pickupDate = pickupDate;
    }

    public Integer getPassengerId() {
        return null;
    }

    /**
     * setupLinkedRide picks LinkedToPickup when the first ride's pickup is an airport, and
     * LinkedToDropoff otherwise and for linked return rides.
     */
    public enum LinkedRideType {
        LinkedToPickup,
        LinkedToDropoff
    }

    /**
     * Keeps the saved ride's booking so initSavedRide can rebuild currentData from it later.
     */
    public static class SavedRideInfo {
        public BookingResponse booking;

        public SavedRideInfo(SavedRide ride) {
            this.booking = ride.booking;
        }

        public boolean isSameRide(DataService dataService) {
            return true;
        }
    }
}
