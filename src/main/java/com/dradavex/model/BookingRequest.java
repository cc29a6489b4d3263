/*
 * Gathers everything needed to submit a booking: booker, passengers, route and stops, timing,
 * payment and price, flight details, account requirement answers and notification flags. It has no
 * logic of its own. Callers fill the public fields directly, and any field left unset stays null,
 * false or 0.
 */
package com.dradavex.model;

import com.dradavex.model.flight.FlightInfo;
import com.dradavex.model.flight.FlightPickupOption;

import java.util.ArrayList;

public class BookingRequest {

    public BookingCustomer booker;
    public ArrayList<String> extraServices;
    public String accountCode;

    public String sessionId;
    public String pickupDateTime;
    public Location origin;
    public Location destination;
    public ArrayList<Location> stops;
    public Location pickup;
    public Location dropOff;
    public BookingRequestedStatus requestedStatus;
    public CreditCard creditCardInfo;
    public String paymentMethod;
    public ArrayList<Passenger> passengersArray;
    public ArrayList<Passenger> passengers;
    public int numberOfPassengers;
    public String reservationNumber;
    public String note;
    /**
     * Boolean here and in sendNotificationSms can stay null, while the primitive boolean flags
     * default to false.
     */
    public Boolean isGuestBooking;
    public Price price;
    public Payment payment;
    public String billingAddress;
    public String promoCode;
    public String reservationVehicleType;
    public String specialInstructions;
    public ArrayList<AccountRequirement> accountRequirements;

    public FlightInfo flightInfo;
    public FlightPickupOption pickupOption;
    /**
     * airportPickupOffset and pickupDateTimeOffsetMinutes are boxed Integer, so they can stay null
     * instead of 0.
     */
    public Integer airportPickupOffset;
    public Integer pickupDateTimeOffsetMinutes;
    public BookingCustomer resBy;
    public String passengerLastName;
    public String passengerFirstName;
    public String passengerPhone;
    public String passengerEmail;
    public String passengerProfileId;
    public Integer rideDurationMinutes;
    public boolean isRideHourly;
    public boolean tenMinOutSms;
    public Boolean sendNotificationSms;
    public boolean authorizedWaitApplicable;
    public Integer linkedJobId;
    public String jobEventType;
    public int jobEventId;
}
