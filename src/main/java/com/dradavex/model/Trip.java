/*
 * Collects the data a ride booking carries: account and payment details, pickup, drop-off and
 * stops, passengers and vehicle choice, and flight details for airport rides. All fields are
 * public and set directly by callers. The constructor only seeds the payment type, the vehicle
 * classes and an unset round-trip choice.
 */
package com.dradavex.model;

import com.dradavex.model.flight.FlightPickupOption;

import java.util.ArrayList;
import java.util.Date;

public class Trip {

    public String accountId;
    public String ccId;
    public String note;
    public String promoCode;

    public PaymentType paymentType;

    /**
     * Boxed so it keeps a third, unset state (null) besides true and false.
     */
    public Boolean roundTrip;
    public Location pickup;
    public Location dropOff;
    public Date date;

    /**
     * Boxed Integers, so both counts stay null until set rather than starting at 0.
     */
    public Integer noOfPassengers, luggageCount;

    public String vehicleType;

    public String [] carClasses;
    public ArrayList<ChildSeat> childSeats;

    public String extraSvcsCsv;

    // Immediate or Scheduled Job
    public boolean asap;

    // Recap and Confirmation
    public Integer jobId, customerId;
    public Eta eta;

    //Airport Reservation
    public String airportCode;
    public String airlineCode;
    public boolean isPrivateFlight;
    public String flightNumber;
    public String tailNumber;
    public String terminal;
    public FlightPickupOption pickupOption;
    public String pickupDateTime;
    public String reservationStatus;
    public Integer linkedSearchId;
    public ArrayList<Location> stops;

    // use credit for job
    public boolean useCredits;

    public Location originLocation; // Point A Location
    public Location destinationLocation; //Point B Location
    public String profileId;
    public String sessionId;
    public Integer rideDurationMinutes;
    public String accountCode;// Account Code ID to which current ride belongs to

    public Trip() {
        this.paymentType = PaymentType.CreditCard;
        // Creates a fresh array for each Trip, so changing one trip's classes does not affect
        // another.
        this.carClasses = new String[]{"LX","BD","VIP","SUV"};
        this.roundTrip = null;
    }
}
