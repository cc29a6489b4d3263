/*
 * Enumerates the states of an on-demand ride job by their wire strings. The SerializedName
 * annotations map those strings for Gson, fromString maps a raw string back to a constant, and
 * toString returns the wire string instead of the constant name.
 */
package com.dradavex.model;

import com.google.gson.annotations.SerializedName;

public enum RideNowJobStatus {
    @SerializedName("WAITING_FOR_ASSIGNMENT")
    WaitingForAssignment("WAITING_FOR_ASSIGNMENT"),
    @SerializedName("OFFERED")
    Offered("OFFERED"),
    @SerializedName("ASSIGNED")
    Assigned("ASSIGNED"),
    /**
     * The constant name is spelled Cancelled but its wire value is CANCELED, so name() and
     * toString() differ here.
     */
    @SerializedName("CANCELED")
    Cancelled("CANCELED"),
    @SerializedName("DRIVER_IS_GOING_TO_PICKUP_LOCATION")
    DriverIsGoingToPickupLocation("DRIVER_IS_GOING_TO_PICKUP_LOCATION"),
    @SerializedName("DRIVER_IS_CIRCLING")
    DriverIsCircling("DRIVER_IS_CIRCLING"),
    @SerializedName("DRIVER_IS_ON_LOCATION")
    DriverIsOnLocation("DRIVER_IS_ON_LOCATION"),
    @SerializedName("WAITING_PASSENGER")
    WaitingPassenger("WAITING_PASSENGER"),
    @SerializedName("PICKUP_WAITING")
    PickupWaiting("PICKUP_WAITING"),
    @SerializedName("DRIVING_PASSENGER")
    DrivingPassenger("DRIVING_PASSENGER"),
    @SerializedName("DRIVER_IS_CLOSING_JOB")
    DriverIsClosingJob("DRIVER_IS_CLOSING_JOB"),
    @SerializedName("CLOSED_BY_DRIVER")
    ClosedByDriver("CLOSED_BY_DRIVER"),
    @SerializedName("CLOSED")
    Closed("CLOSED"),
    @SerializedName("WAITING_FOR_MANUAL_CLOSING")
    WaitingForManualClosing("WAITING_FOR_MANUAL_CLOSING"),
    @SerializedName("WAITING_FOR_ERP_CLOSING")
    WaitingForErpClosing("WAITING_FOR_ERP_CLOSING");

    private final String val;

    RideNowJobStatus(String val) {
        this.val = val;
    }

    /**
     * Exact, case-sensitive linear match. An unknown, differently cased or null string returns
     * null, so "closed" does not match Closed.
     */
    public static RideNowJobStatus fromString(String text) {
        for (RideNowJobStatus status : RideNowJobStatus.values()) {
            if (status.val.equals(text)) {
                return status;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return val;
    }
}
