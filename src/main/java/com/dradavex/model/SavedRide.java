/*
 * Holds a saved ride record whose ride field is itself a JSON string, which is parsed again into a
 * BookingResponse.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class SavedRide {
    /**
     * Raw JSON text of the booking. The constructor parses it into booking after reading the
     * scalar fields.
     */
    public String ride;
    public int id;
    public int customerId;
    public String createdAt;
    public int createdByCustomer;
    public BookingResponse booking;

    public SavedRide(JsonObject savedRide) {
        ride = JsonService.asString(JsonService.getProperty(savedRide, "ride"), "");
        id = JsonService.asInt(JsonService.getProperty(savedRide, "id"), 0);
        customerId = JsonService.asInt(JsonService.getProperty(savedRide, "cust_id"), 0);
        createdAt = JsonService.asString(JsonService.getProperty(savedRide, "created_at"), "");
        createdByCustomer = JsonService.asInt(JsonService.getProperty(savedRide, "created_by_customer"), 0);

        // Create the booking as if it were booked
        booking = new BookingResponse(JsonService.parseJsonObject(ride));

    }
}
