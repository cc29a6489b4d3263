/*
 * Turns one booking JSON object into public fields and answers questions about the ride's state.
 * The constructor reads each value through JsonService, pairing a snake_case key with a field and
 * a fallback value. It builds nested Location, Price, BookingFlight, Payment and other model
 * objects from sub-objects, and fills lists element by element. After construction the instance
 * only holds data: the is… predicates compare rideStatus against the RideStatus constants,
 * isByTheHour combines two parsed fields, and clone returns a shallow copy.
 */
package com.dradavex.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.dradavex.model.booking.AdditionalAddressInfo;
import com.dradavex.model.booking.BookingComment;
import com.dradavex.model.booking.BookingStatus;
import com.dradavex.model.booking.JobLinkType;
import com.dradavex.model.booking.RateSummaryItems;
import com.dradavex.model.flight.BookingFlight;
import com.dradavex.model.price.VehicleType;
import com.dradavex.services.JsonService;
import com.dradavex.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class is basically a POJO representing GL API JSON response.
 */
public class BookingResponse implements Serializable, Cloneable
{
    /**
     * The constructor never assigns these five fields, so a freshly parsed instance holds Java
     * defaults here (0, null, false) until a caller sets them.
     */
    public int jobEventId;
    public String jobEventType;
    public ArrayList<Passenger> passengersFromResponse;
    public boolean tenMinOutSms;
    public VehicleType vehicleType;
    /**
     * Job reservation number.
     */

    public String reservationNumber;
    /**
     * Code representing job reservation.
     */
    public String reservationStatus;
    /**
     * Description of the reservation status.
     */
    public String reservationStatusDescription;
    /**
     * Code representing current job dispatch status.
     */
    public String dispatchStatus;
    /**
     * Description of the current dispatch status.
     */
    public String dispatchStatusDescription;
    /**
     * Passenger's first name.
     */
    public String passengerFirstName;
    /**
     * Passenger's last name.
     */
    public String passengerLastName;
    /**
     * Pickup date and time.
     */
    public String pickupDateTime;
    /**
     * Booked vehicle type.
     */
    public String reservationVehicleType;
    /**
     * Indicates whether this reservation can be edited or not.
     */
    public boolean canEdit;
    /**
     * Indicates whether this reservation can be cancelled.
     */
    public boolean canCancel;
    /**
     * Read from "vehicle_details", "payment_method" and "driver_details" as plain strings, with ""
     * passed as the fallback.
     */
    public String vehicleDetails;
    public String paymentMethod;
    public String driverDetails;


    /**
     * Read from "payment_method_description" alongside paymentMethod, with the same "" fallback;
     * neither value is derived from the other.
     */
    public String paymentMethodDescription;

    /**
     * ridePricing, pickup and dropOff are constructed with no exists check, so these fields always
     * hold an object after parsing. destination, flight and destinationFlight are assigned only
     * when their checks pass and otherwise stay null.
     */
    public Price ridePricing;
    public Location pickup;
    /**
     * Set only when destination_flight holds at least one of its five flight keys; flight, by
     * contrast, is set whenever the "flight" object exists.
     */
    public BookingFlight destinationFlight;
    public BookingFlight flight;
    public Location dropOff;
    /**
     * Null when the response has no "stops" key; otherwise holds one Location per array element,
     * in array order.
     */
    public ArrayList<Location> stops;
    /**
     * Read from "passenger_phone_number" with a "" fallback, next to the other passenger contact
     * fields.
     */
    public String passengerPhoneNumber;



    /**
     * Image URL.
     */
    public String imageUrl;
    /**
     * Indicates whether this reservation can be made an authorized wait.
     */
    public boolean authorizedWaitApplicable;
    /**
     * Passenger's profile ID.
     */
    public String passengerProfileId;
    /**
     * Whether there is a note for the driver.
     */
    public boolean noteToDriver;
    /**
     * Indicates whether this reservation was made by an affiliate or not.
     */
    public boolean affiliate;
    /**
     * Duration of the ride, in minutes.
     */
    public Integer rideDurationMinutes;

    /**
     * Who booked this reservation.
     */
    public String bookedBy;
    /**
     * Date and time when the reservation was actually booked.
     */
    public String bookedDate;
    /**
     * If any child seat was requested by the passenger for this ride.
     */
    public boolean childSeat;
    /**
     * Total ride amount to be paid.
     */
    public double rideTotal;
    /**
     * Pickup date/time offset, in minutes.
     */
    public Integer pickupDateTimeOffsetMinutes;
    /**
     * Ride status.
     */
    public String rideStatus;
    /**
     * Account code that the reservation belongs to.
     */
    public String accountCode;
    /**
     * Account name that the reservation belongs to.
     */
    public String accountName;
    /**
     * Booker's profile ID.
     */
    public String bookerProfileId;
    /**
     * Passenger's email.
     */
    public String passengerEmail;

    /**
     * Left null unless "credit_card_info" exists, so callers must check for null before reading
     * card details.
     */
    public CreditCard creditCardInfo;
    /**
     * Any additional special instructions set in by the booker.
     */
    public String specialInstructions;

    /**
     * Null when "rate_summary_items" is absent, empty when the key exists but asJsonArray returns
     * null for it, otherwise one item per array element in order.
     */
    public ArrayList<RateSummaryItems> rateSummaryItems;
    /**
     * Account requirements for this ride.
     */
    public ArrayList<AccountRequirement> accountRequirements;
    /**
     * Promotion code.
     */
    public String promotionCode;
    /**
     * Extra services requested for this ride.
     */
    public ArrayList<String> extraServices;
    /**
     * Assigned Driver's ID.
     */
    public String driverId;
    /**
     * Assigned Driver's first name.
     */
    public String driverFirstName;
    /**
     * Assigned Driver's last name.
     */
    public String driverLastName;
    /**
     * Assigned Driver's phone number.
     */
    public String driverPhone;
    /**
     * Indicates whether GL could track this ride or not.
     */
    public boolean trackable;
    /**
     * Whether this booking is cancel billable.
     */
    public boolean cancelBillable;
    /**
     * Whether the current ride can generate a ride receipt or not.
     */
    public boolean canGenerateRideReceipt;
    /**
     * A disclaimer indicating a cancellation fee will be charged if ride is canceled.
     */
    public String cancelBillableDisclaimer;
    /**
     * Event code of the event the this job is linked to.
     */
    public String eventCode;
    /**
     * 3-letter airport code for easy flight reference.
     */
    public String iataNo;
    /**
     * Number of passengers for this ride.
     */
    public Integer numberOfPassengers;
    /**
     * Passengers list
     */
    public ArrayList<Passenger> passengers;
    /**
     * Whether this is a GL user.
     */
    public boolean isGlUser;
    /**
     * Indicates whether this ride is at an hourly rate or not.
     */
    public boolean isRideHourly;
    /**
     * Indicates whether this job was booked as guest with no user linked to.
     */
    public boolean isGuestBooking;
    /**
     * Currency associated to the estimated total charge.
     */
    public String currency;
    /**
     * The estimated total charge.
     */
    public String estimatedTotalCharge;
    /**
     * The estimated rate per hour.
     */
    public String estimatedRatePerHour;
    /**
     * Minimum number of minutes for hourly rides.
     */
    public String hourlyRideMinMinutes;
    /**
     * A disclaimer with details on what will be charged in this connection.
     */
    public String disclaimer;
    /**
     * The numbers of minutes before pick up that job can be cancelled without being charged.
     */
    public Integer minutesAheadForNonBillCancel;
    /**
     * Promo code.
     */
    public String promoCode;
    /**
     * Account ID.
     */
    public String accountId;
    /**
     * Job ID.
     */
    public Integer jobId;
    /**
     * Drop off address.
     */
    public Location destination;
    /**
     * Booking type.
     */
    public BookingType type;
    /**
     * Read from "round_trip" with a false fallback.
     */
    public boolean roundTrip;
    /**
     * Null when "child_seats" is absent; otherwise one ChildSeat per array element.
     */
    public ArrayList<ChildSeat> childSeats;
    /**
     * The serialized names equal the field names, and the constructor reads these same camelCase
     * keys rather than snake_case ones.
     */
    @SerializedName("pickupAlias")
    public String pickupAlias;
    @SerializedName("dropoffAlias")
    public String dropoffAlias;
    /**
     * Unlike most string fields, this one uses a null fallback, so a missing "actual_pickup_time"
     * leaves it null rather than "".
     */
    public String actualPickupTime;
    /**
     * Both address-info objects are constructed unconditionally, so they are never null after
     * parsing, whatever the response holds.
     */
    public AdditionalAddressInfo additionalDestinationAddressInfo;
    public AdditionalAddressInfo additionalPickupAddressInfo;
    /**
     * Kept apart from accountRequirements: this list comes from "api_account_requirements", while
     * accountRequirements is built from "ride_udflist".
     */
    public ArrayList<AccountRequirement> apiAccountRequirements;
    /**
     * booker is null when the "booker" key is absent, whereas resBy is always constructed from
     * "res_by".
     */
    public BookingCustomer booker;
    public ArrayList<BookingComment> bookingComments;
    public String coupon;
    public JobLinkType jobLinkType;
    /**
     * Read through asOptInt with no fallback, unlike the other integer fields, which all pass 0.
     */
    public Integer linkedJobId;
    public int luggageCapacity;
    /**
     * carClassDescription and merchandisingId use null fallbacks, so callers must null-check them.
     */
    public String carClassDescription;//from merchandising_car_class_description
    public String merchandisingId;
    public int paxCapacity;
    /**
     * Constructed unconditionally from "payment_response", so it is never null after parsing.
     */
    public Payment paymentResponse;
    public int receiptId;
    public ArrayList<String> requestedDrivers;
    public BookingCustomer resBy;
    /**
     * Assigned only when "schedule" exists; it is parsed by DateUtils using the pickup location's
     * coordinate.
     */
    public Date schedule;
    public int source;
    /**
     * Converted by BookingStatus.from from the "status" string, which is a separate field from
     * rideStatus.
     */
    public BookingStatus status;
    public int version;
    /**
     * Read from "use_credits" with a false fallback.
     */
    public boolean use_credits;
    public boolean isViewOnlyRide;
    public String vehicleDescription;


    /**
     * Fills the fields in a fixed sequence. Scalar fields get the fallback passed with each key
     * ("", 0, false or null). Optional sub-objects and arrays are guarded by JsonService.exists,
     * so they stay null when their key is missing. pickup must be assigned before schedule,
     * because parsing the schedule date reads pickup's coordinate.
     */
    public BookingResponse(JsonObject bookingResponseObject)
    {
        this.reservationNumber = JsonService.asString(JsonService.getProperty(bookingResponseObject, "reservation_number"), "");
        this.reservationStatus = JsonService.asString(JsonService.getProperty(bookingResponseObject, "reservation_status"), "");
        this.reservationStatusDescription = JsonService.asString(JsonService.getProperty(bookingResponseObject, "reservation_status_description"), "");
        this.dispatchStatus = JsonService.asString(JsonService.getProperty(bookingResponseObject, "dispatch_status"), "");
        this.dispatchStatusDescription = JsonService.asString(JsonService.getProperty(bookingResponseObject, "dispatch_status_description"), "");
        this.passengerFirstName = JsonService.asString(JsonService.getProperty(bookingResponseObject, "passenger_first_name"), "");
        this.passengerLastName = JsonService.asString(JsonService.getProperty(bookingResponseObject, "passenger_last_name"), "");
        this.pickupDateTime = JsonService.asString(JsonService.getProperty(bookingResponseObject, "pickup_date_time"), "");
        this.reservationVehicleType = JsonService.asString(JsonService.getProperty(bookingResponseObject, "reservation_vehicle_type"), "");
        // Built with no exists check, so pickup and dropOff always hold a Location. The schedule
        // step later dereferences pickup.
        this.pickup = new Location(JsonService.asJsonObject(JsonService.getProperty(bookingResponseObject, "pickup")));
        this.dropOff = new Location(JsonService.asJsonObject(JsonService.getProperty(bookingResponseObject, "drop_off")));

        // Each element is cast straight to JsonObject and wrapped in a Location, preserving order.
        // For example, a two-element array gives a list of size 2 whose first entry comes from the
        // first element.
        if (JsonService.exists(JsonService.getProperty(bookingResponseObject, "stops"))) {
            this.stops = new ArrayList<Location>();
            JsonArray stops = JsonService.asJsonArray(JsonService.getProperty(bookingResponseObject, "stops"));
            for (int i = 0; i<stops.size(); i++){
                Location stop = new Location((JsonObject) stops.get(i));
                this.stops.add(stop);
            }
        }

        this.authorizedWaitApplicable = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject, "authorized_wait_applicable"), false);
        this.passengerProfileId = JsonService.asString(JsonService.getProperty(bookingResponseObject, "passenger_profile_id"), "");
        this.noteToDriver = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject, "note_to_driver"), false);
        this.affiliate = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject, "affiliate"), false);
        // The 0 fallback matters to isByTheHour, which needs a positive duration, so a missing
        // "ride_duration_minutes" makes that check false.
        this.rideDurationMinutes = JsonService.asInt(JsonService.getProperty(bookingResponseObject, "ride_duration_minutes"), 0);
        this.bookedBy = JsonService.asString(JsonService.getProperty(bookingResponseObject, "booked_by"), "");
        this.bookedDate = JsonService.asString(JsonService.getProperty(bookingResponseObject, "booked_date"), "");
        this.childSeat = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject, "child_seat"), false);
        // Read as a double with a 0 fallback; the estimated totals further down are kept as
        // strings instead.
        this.rideTotal = JsonService.asDouble(JsonService.getProperty(bookingResponseObject, "ride_total"), 0);
        this.pickupDateTimeOffsetMinutes = JsonService.asInt(JsonService.getProperty(bookingResponseObject, "pickup_date_time_offset_minutes"), 0);
        this.rideStatus = JsonService.asString(JsonService.getProperty(bookingResponseObject, "ride_status"), "");
        this.accountCode = JsonService.asString(JsonService.getProperty(bookingResponseObject, "account_code"), "");
        this.accountName = JsonService.asString(JsonService.getProperty(bookingResponseObject, "account_name"), "");
        this.bookerProfileId = JsonService.asString(JsonService.getProperty(bookingResponseObject, "booker_profile_id"), "");
        this.passengerEmail = JsonService.asString(JsonService.getProperty(bookingResponseObject, "passenger_email"), "");
        this.passengerPhoneNumber = JsonService.asString(JsonService.getProperty(bookingResponseObject, "passenger_phone_number"), "");
        this.paymentMethod = JsonService.asString(JsonService.getProperty(bookingResponseObject, "payment_method"), "");
        this.paymentMethodDescription = JsonService.asString(JsonService.getProperty(bookingResponseObject, "payment_method_description"), "");

        // Guarded by exists, so creditCardInfo stays null when the key is absent.
        if (JsonService.exists(JsonService.getProperty(bookingResponseObject, "credit_card_info"))) {
            this.creditCardInfo = new CreditCard(JsonService.asJsonObject(JsonService.getProperty(bookingResponseObject, "credit_card_info")));
        }
        this.specialInstructions = JsonService.asString(JsonService.getProperty(bookingResponseObject, "special_instructions"), "");
        this.driverDetails = JsonService.asString(JsonService.getProperty(bookingResponseObject, "driver_details"), "");
        this.vehicleDetails = JsonService.asString(JsonService.getProperty(bookingResponseObject, "vehicle_details"), "");

        // The list is created as soon as the key exists, before the array is checked, so a present
        // but non-array value leaves an empty list rather than null.
        if (JsonService.exists(JsonService.getProperty(bookingResponseObject, "rate_summary_items"))) {
            this.rateSummaryItems = new ArrayList<RateSummaryItems>();
            JsonArray summaryItems = JsonService.asJsonArray(JsonService.getProperty(bookingResponseObject, "rate_summary_items"));
            if (summaryItems != null)
            {
                for (int i = 0; i<summaryItems.size(); i++){
                    RateSummaryItems summaryItem = new RateSummaryItems(JsonService.asJsonObject(summaryItems.get(i)));
                    this.rateSummaryItems.add(summaryItem);
                }
            }
        }



        // canEdit and canCancel default to false, so a response that omits them is treated as
        // neither editable nor cancellable.
        this.canEdit = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject, "can_edit"), false);
        this.canCancel = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject, "can_cancel"), false);

        // accountRequirements is filled from the "ride_udflist" key, following the same rule: null
        // if the key is absent, empty if it yields no array.
        if (JsonService.exists(JsonService.getProperty(bookingResponseObject, "ride_udflist"))) {
            this.accountRequirements = new ArrayList<AccountRequirement>();
            JsonArray accountRequirements = JsonService.asJsonArray(JsonService.getProperty(bookingResponseObject, "ride_udflist"));
            if (accountRequirements != null)
            {
                for (int i = 0; i<accountRequirements.size(); i++){
                    AccountRequirement accountRequirement = new AccountRequirement(JsonService.asJsonObject(accountRequirements.get(i)));
                    this.accountRequirements.add(accountRequirement);
                }
            }
        }

        // promotionCode comes from "promotion_code", while promoCode is read separately from
        // "promo_code"; the two are never reconciled.
        this.promotionCode = JsonService.asString(JsonService.getProperty(bookingResponseObject, "promotion_code"), "");
        // Each element is converted with getAsString, whereas requestedDrivers below goes through
        // JsonService.asString with a "" fallback.
        if (JsonService.exists(JsonService.getProperty(bookingResponseObject, "extra_services")))
        {
            this.extraServices = new ArrayList<String>();
            JsonArray extraServices = JsonService.asJsonArray(JsonService.getProperty(bookingResponseObject, "extra_services"));
            if (extraServices != null)
            {
                for (int i = 0; i < extraServices.size(); i++){
                    String service = extraServices.get(i).getAsString();
                    this.extraServices.add(service);
                }
            }
        }
        // Constructed unconditionally, so ridePricing is never null after parsing, even if
        // "ride_pricing" is missing.
        this.ridePricing = new Price(JsonService.asJsonObject(JsonService.getProperty(bookingResponseObject, "ride_pricing")));
        this.driverId = JsonService.asString(JsonService.getProperty(bookingResponseObject, "driver_id"), "");
        this.driverFirstName = JsonService.asString(JsonService.getProperty(bookingResponseObject, "driver_first_name"), "");
        this.driverLastName = JsonService.asString(JsonService.getProperty(bookingResponseObject, "driver_last_name"), "");
        this.driverPhone = JsonService.asString(JsonService.getProperty(bookingResponseObject, "driver_phone"), "");
        this.trackable = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject, "trackable"), false);
        this.cancelBillable = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject, "cancel_billable"), false);
        this.canGenerateRideReceipt = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject, "can_generate_ride_receipt"), false);
        this.cancelBillableDisclaimer = JsonService.asString(JsonService.getProperty(bookingResponseObject, "cancel_billable_disclaimer"), "");
        this.eventCode = JsonService.asString(JsonService.getProperty(bookingResponseObject, "event_code"), "");
        this.iataNo = JsonService.asString(JsonService.getProperty(bookingResponseObject, "iata_no"), "");
        // Read independently of the passengers list, so this count and passengers.size() can
        // differ.
        this.numberOfPassengers = JsonService.asInt(JsonService.getProperty(bookingResponseObject, "number_of_passengers"), 0);
        // Only "passengers" fills this list; passengersFromResponse is not touched by the
        // constructor.
        if (JsonService.exists(JsonService.getProperty(bookingResponseObject, "passengers")))
        {
            this.passengers = new ArrayList<Passenger>();
            JsonArray passengers = JsonService.asJsonArray(JsonService.getProperty(bookingResponseObject, "passengers"));
            if (passengers != null)
            {
                for (int i = 0; i < passengers.size(); i++){
                    Passenger passenger = new Passenger(JsonService.asJsonObject(passengers.get(i)));
                    this.passengers.add(passenger);
                }
            }
        }
        this.isGlUser = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject, "is_gl_user"), false);
        this.isRideHourly = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject, "is_ride_hourly"), false);
        this.isGuestBooking = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject, "is_guest_booking"), false);
        this.currency = JsonService.asString(JsonService.getProperty(bookingResponseObject, "currency"), "");
        this.estimatedTotalCharge = JsonService.asString(JsonService.getProperty(bookingResponseObject, "estimated_total_charge"), "");
        this.estimatedRatePerHour = JsonService.asString(JsonService.getProperty(bookingResponseObject, "estimated_rate_per_hour"), "");
        this.hourlyRideMinMinutes = JsonService.asString(JsonService.getProperty(bookingResponseObject, "hourly_ride_min_minutes"), "");
        this.disclaimer = JsonService.asString(JsonService.getProperty(bookingResponseObject, "disclaimer"), "");
        // Gives the cancellation window in minutes, with a 0 fallback when the key is absent.
        this.minutesAheadForNonBillCancel = JsonService.asInt(JsonService.getProperty(bookingResponseObject, "minutes_ahead_for_non_bill_cancel"), 0);

        this.imageUrl = JsonService.asString(JsonService.getProperty(bookingResponseObject, "image_url"), "");
        this.promoCode = JsonService.asString(JsonService.getProperty(bookingResponseObject, "promo_code"), "");
        this.accountId = JsonService.asString(JsonService.getProperty(bookingResponseObject, "account_id"), "");
        // jobId falls back to 0 when "job_id" is missing.
        this.jobId = JsonService.asInt(JsonService.getProperty(bookingResponseObject, "job_id"), 0);

        // The destination is only parsed when it carries an address.
        if (JsonService.exists(JsonService.getProperty(bookingResponseObject,
                "destination", "address"))) {
            // destination is read from "destination", separately from dropOff, which comes from
            // "drop_off".
            this.destination = new Location(JsonService.asJsonObject(JsonService.getProperty(bookingResponseObject, "destination")));
        }

        // Here existence is tested on the asJsonObject result, not on the raw property as in the
        // other guards.
        if (JsonService.exists(JsonService.asJsonObject(JsonService.getProperty(bookingResponseObject, "flight")))) {
            this.flight = new BookingFlight(JsonService.asJsonObject(JsonService.getProperty(bookingResponseObject, "flight")));
        }

        // destinationFlight is built when any of the five sub-keys exists. A destination_flight
        // object holding only "terminal" still produces a BookingFlight, while one with none of
        // them leaves the field null.
        if (JsonService.exists(JsonService.getProperty(bookingResponseObject, "destination_flight",
                "number")) || JsonService.exists(JsonService.getProperty(bookingResponseObject, "destination_flight",
                "tail_number")) || JsonService.exists(JsonService.getProperty(bookingResponseObject, "destination_flight",
                "terminal")) || JsonService.exists(JsonService.getProperty(bookingResponseObject,
                "destination_flight", "airline")) || JsonService.exists(JsonService.getProperty(bookingResponseObject,
                "destination_flight", "arrival_from"))) {
            this.destinationFlight = new BookingFlight(JsonService.asJsonObject(JsonService.getProperty(bookingResponseObject, "destination_flight")));
        }

        // BookingType.from matches exactly and case-sensitively: "AS_DIRECTED" gives AsDirected,
        // but "as_directed", or the "" fallback for a missing key, gives null.
        this.type = BookingType.from(JsonService.asString(JsonService.getProperty(bookingResponseObject, "type"), ""));

        this.roundTrip = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject,
                "round_trip"), false);

        // Same pattern as the other lists: null when the key is absent, empty when no array is
        // returned.
        if (JsonService.exists(JsonService.getProperty(bookingResponseObject, "child_seats"))) {
            this.childSeats = new ArrayList<ChildSeat>();
            JsonArray array = JsonService.asJsonArray(JsonService.getProperty(bookingResponseObject,
                    "child_seats"));
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    ChildSeat childSeat = new ChildSeat(JsonService.asJsonObject(array.get(i)));
                    this.childSeats.add(childSeat);
                }
            }
        }

        // These aliases are read from camelCase keys with null fallbacks, so absent aliases stay
        // null instead of "".
        this.pickupAlias = JsonService.asString(JsonService.getProperty(bookingResponseObject, "pickupAlias"), null);
        this.dropoffAlias = JsonService.asString(JsonService.getProperty(bookingResponseObject, "dropoffAlias"), null);
        this.actualPickupTime = JsonService.asString(JsonService.getProperty(bookingResponseObject, "actual_pickup_time"), null);
        // Constructed whether or not the keys exist, matching the non-null fields declared above.
        this.additionalDestinationAddressInfo = new AdditionalAddressInfo(JsonService.asJsonObject(JsonService.getProperty(bookingResponseObject, "additional_destination_address_info")));
        this.additionalPickupAddressInfo = new AdditionalAddressInfo(JsonService.asJsonObject(JsonService.getProperty(bookingResponseObject, "additional_pickup_address_info")));

        // Iterated with for-each; elements are passed through asJsonObject before becoming
        // AccountRequirement objects.
        if (JsonService.exists(JsonService.getProperty(bookingResponseObject, "api_account_requirements"))) {
            this.apiAccountRequirements = new ArrayList<AccountRequirement>();
            JsonArray array = JsonService.asJsonArray(JsonService.getProperty(bookingResponseObject, "api_account_requirements"));
            if (array != null)
                for (JsonElement element : array) {
                    this.apiAccountRequirements.add(new AccountRequirement(JsonService.asJsonObject(element)));
                }
        }

        // Guarded, so booker may be null; compare resBy below, which has no guard.
        if (JsonService.exists(JsonService.getProperty(bookingResponseObject, "booker"))) {
            this.booker = new BookingCustomer(JsonService.asJsonObject(JsonService.getProperty(bookingResponseObject, "booker")));
        }

        // bookingComments follows the list rule: null when absent, empty when the key yields no
        // array, otherwise one comment per element.
        if (JsonService.exists(JsonService.getProperty(bookingResponseObject, "booking_comments"))) {
            this.bookingComments = new ArrayList<BookingComment>();
            JsonArray array = JsonService.asJsonArray(JsonService.getProperty(bookingResponseObject, "booking_comments"));
            if (array != null)
                for (JsonElement element : array) {
                    this.bookingComments.add(new BookingComment(JsonService.asJsonObject(element)));
                }
        }

        this.coupon = JsonService.asString(JsonService.getProperty(bookingResponseObject, "coupon"), null);
        // jobLinkType receives the "" fallback when "job_link_type" is missing, and
        // JobLinkType.from decides what that maps to.
        this.jobLinkType = JobLinkType.from(JsonService.asString(JsonService.getProperty(bookingResponseObject, "job_link_type"), ""));
        this.linkedJobId = JsonService.asOptInt(JsonService.getProperty(bookingResponseObject,
                "linked_job_id"));
        this.luggageCapacity = JsonService.asInt(JsonService.getProperty(bookingResponseObject, "luggage_capacity"), 0);
        // The JSON key "merchandising_car_class_description" feeds carClassDescription, with a
        // null fallback.
        this.carClassDescription = JsonService.asString(JsonService.getProperty(bookingResponseObject, "merchandising_car_class_description"), null);
        this.merchandisingId = JsonService.asString(JsonService.getProperty(bookingResponseObject, "merchandising_id"), null);
        this.paxCapacity = JsonService.asInt(JsonService.getProperty(bookingResponseObject, "pax_capacity"), 0);

        // Always constructed, so paymentResponse holds an object even when "payment_response" is
        // absent.
        this.paymentResponse = new Payment(JsonService.asJsonObject(JsonService.getProperty(bookingResponseObject, "payment_response")));
        this.receiptId = JsonService.asInt(JsonService.getProperty(bookingResponseObject, "receipt_id"), 0);

        // Each driver entry becomes a string, with "" used for an element asString cannot read.
        if (JsonService.exists(JsonService.getProperty(bookingResponseObject, "requested_drivers"))) {
            this.requestedDrivers = new ArrayList<String>();
            JsonArray array = JsonService.asJsonArray(JsonService.getProperty(bookingResponseObject, "requested_drivers"));
            if (array != null)
                for (JsonElement element : array) {
                    this.requestedDrivers.add(JsonService.asString(element, ""));
                }
        }

        // resBy is constructed unconditionally, unlike booker, so it is never null after parsing.
        this.resBy = new BookingCustomer(JsonService.asJsonObject(JsonService.getProperty(bookingResponseObject, "res_by")));
        // Depends on pickup having been set earlier in this constructor, since parseJobSearchDate
        // receives pickup.getCoordinate().
        if (JsonService.exists(JsonService.getProperty(bookingResponseObject, "schedule"))) {
            this.schedule = DateUtils.parseJobSearchDate(JsonService.asString(JsonService.getProperty(bookingResponseObject,
                    "schedule"), ""), this.pickup.getCoordinate());
        }

        this.source = JsonService.asInt(JsonService.getProperty(bookingResponseObject, "source"), 0);
        // The "status" string goes through BookingStatus.from, with "" passed when the key is
        // missing.
        this.status = BookingStatus.from(JsonService.asString(JsonService.getProperty(bookingResponseObject, "status"), ""));
        // version and source fall back to 0 when absent.
        this.version = JsonService.asInt(JsonService.getProperty(bookingResponseObject, "version"), 0);
        this.use_credits = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject,
                "use_credits"), false);
        this.isViewOnlyRide = JsonService.asBoolean(JsonService.getProperty(bookingResponseObject, "is_view_only_ride"), false);
        this.vehicleDescription = JsonService.asString(JsonService.getProperty(bookingResponseObject, "vehicle_description"), "");








    }

    /**
     * Object.clone copies field references, so the clone shares its lists and nested objects with
     * the original; adding to clone.stops also changes the original's stops. The call succeeds
     * because the class implements Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Each is… predicate compares rideStatus case-insensitively with one RideStatus constant, so
     * "driving_passenger" counts as DRIVING_PASSENGER. A null rideStatus, or the "" fallback,
     * makes every predicate false.
     */
    public boolean isDrivingPassenger() {
        return BookingResponse.RideStatus.DRIVINGPASSENGER.equalsIgnoreCase(rideStatus);
    }

    public boolean isWaitingPassenger()
    {
        return BookingResponse.RideStatus.WAITINGPASSENGER.equalsIgnoreCase(rideStatus);
    }

    public boolean isDriverGoingToPickupLocation()
    {
        return BookingResponse.RideStatus.DRIVERISGOINGTOPICKUPLOCATION.equalsIgnoreCase(rideStatus);
    }
    public boolean isDriverOnLocation(){
        return BookingResponse.RideStatus.DRIVERISONLOCATION.equalsIgnoreCase(rideStatus);
    }
    public boolean isDriverCircling(){
        return BookingResponse.RideStatus.DRIVERISCIRCLING.equalsIgnoreCase(rideStatus);
    }
    public boolean isPickupWaiting()
    {
        return BookingResponse.RideStatus.PICKUPWAITING.equalsIgnoreCase(rideStatus);
    }
    public boolean isDriverClosingJob()
    {
        return BookingResponse.RideStatus.DRIVERISCLOSINGJOB.equalsIgnoreCase(rideStatus);
    }
    public boolean isWaitingForManualClosing()
    {
        return BookingResponse.RideStatus.WAITINGFORMANUALCLOSING.equalsIgnoreCase(rideStatus);
    }
    /**
     * isClosed and isClosedByDriver are exclusive, because equalsIgnoreCase compares whole
     * strings: "CLOSED_BY_DRIVER" does not match "CLOSED".
     */
    public boolean isClosed()
    {
        return BookingResponse.RideStatus.CLOSED.equalsIgnoreCase(rideStatus);
    }
    public boolean isClosedByDriver()
    {
        return BookingResponse.RideStatus.CLOSEDBYDRIVER.equalsIgnoreCase(rideStatus);
    }

    /**
     * For the same reason, "CANCELED_NO_CHARGE" makes isCanceled false and only isCanceledNoCharge
     * true.
     */
    public boolean isCanceled()
    {
        return BookingResponse.RideStatus.CANCELED.equalsIgnoreCase(rideStatus);
    }
    public boolean isCanceledNoCharge()
    {
        return BookingResponse.RideStatus.CANCELEDNOCHARGE.equalsIgnoreCase(rideStatus);
    }

    public boolean isCompleted()
    {
        return BookingResponse.RideStatus.COMPLETED.equalsIgnoreCase(rideStatus);
    }

    public boolean isCreated()
    {
        return BookingResponse.RideStatus.CREATED.equalsIgnoreCase(rideStatus);
    }

    public boolean isWaitingForAssignment()
    {
        return BookingResponse.RideStatus.WAITINGFORASSIGNMENT.equalsIgnoreCase(rideStatus);
    }

    public boolean isOffered()
    {
        return BookingResponse.RideStatus.OFFERED.equalsIgnoreCase(rideStatus);
    }

    public boolean isAssigned()
    {
        return BookingResponse.RideStatus.ASSIGNED.equalsIgnoreCase(rideStatus);
    }

    public boolean isScheduled()
    {
        return BookingResponse.RideStatus.SCHEDULED.equalsIgnoreCase(rideStatus);
    }

    /**
     * True only when both conditions hold. For example, isRideHourly true with 120 minutes gives
     * true, but true with 0 minutes gives false. The check does not look at type, so it is
     * independent of BookingType.ByTheHour.
     */
    public boolean isByTheHour() {
        return isRideHourly && rideDurationMinutes != null && rideDurationMinutes > 0;
    }

    /**
     * Plain string constants rather than an enum, so an unknown status from the server is still
     * stored in rideStatus and simply makes every predicate false.
     */
    public static class RideStatus {
        public static final String DRIVINGPASSENGER = "DRIVING_PASSENGER";
        public static final String WAITINGPASSENGER = "WAITING_PASSENGER";
        public static final String DRIVERISGOINGTOPICKUPLOCATION = "DRIVER_IS_GOING_TO_PICKUP_LOCATION";
        public static final String DRIVERISONLOCATION = "DRIVER_IS_ON_LOCATION";
        public static final String DRIVERISCIRCLING = "DRIVER_IS_CIRCLING";
        public static final String PICKUPWAITING = "PICKUP_WAITING";
        public static final String DRIVERISCLOSINGJOB = "DRIVER_IS_CLOSING_JOB";
        public static final String WAITINGFORMANUALCLOSING="WAITING_FOR_MANUAL_CLOSING";
        public static final String CLOSED="CLOSED";
        public static final String CLOSEDBYDRIVER="CLOSED_BY_DRIVER";
        public static final String CANCELED="CANCELED";
        public static final String CANCELEDNOCHARGE="CANCELED_NO_CHARGE";
        public static final String COMPLETED="COMPLETED";
        public static final String ASSIGNED="ASSIGNED";
        public static final String CREATED="CREATED";
        public static final String WAITINGFORASSIGNMENT="WAITING_FOR_ASSIGNMENT";
        public static final String OFFERED="OFFERED";
        public static final String SCHEDULED="SCHEDULED";
    }
}
