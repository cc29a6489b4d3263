/*
 * Sends the booking body as a JSON PUT to /booking with an empty query, and fires
 * editBookingSuccess with the answer parsed as a BookingResponse. A 401 first goes through the
 * base's single token refresh and retry.
 */
package com.dradavex.networking.booking;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.BookingRequest;
import com.dradavex.model.BookingResponse;
import com.dradavex.networking.base.BasePutRequest;
import com.dradavex.services.JsonService;
import com.dradavex.util.BookingUtils;

import java.util.HashMap;

/**
 * Changes an existing ride. The body is the booking body, whose reservation_number names the ride.
 */
public class EditBooking extends BasePutRequest {

    private final BookingRequest bookingRequest;

    public EditBooking(BookingRequest bookingRequest) {
        this.bookingRequest = bookingRequest;
    }

    @Override
    protected String url() {
        return "/booking";
    }

    @Override
    protected HashMap<String, Object> params() {
        // Unlike CreateBooking, nothing is added to the shared booking body here, so no
        // linked_job_id is sent.
        return BookingUtils.toParamsHashMap(bookingRequest);
    }

    @Override
    public void success(String response) {
        NetworkEvents.editBookingSuccess.fire(new BookingResponse(JsonService.parseJsonObject(response)));
    }
}
