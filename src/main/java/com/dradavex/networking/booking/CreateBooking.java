/*
 * Posts the booking body built from a BookingRequest as JSON to /booking and turns a 2xx answer
 * into a BookingResponse event. Other answers take the base failure path.
 */
package com.dradavex.networking.booking;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.BookingRequest;
import com.dradavex.model.BookingResponse;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;
import com.dradavex.util.BookingUtils;

import java.util.HashMap;

/**
 * Books a ride. A request with a linked job id books the linked (second) ride, and its answer is
 * fired as createLinkedBookingSuccess instead of createBookingSuccess.
 */
public class CreateBooking extends BasePostRequest {

    private final BookingRequest bookingRequest;

    public CreateBooking(BookingRequest bookingRequest) {
        this.bookingRequest = bookingRequest;
    }

    @Override
    protected String url() {
        return "/booking";
    }

    @Override
    protected HashMap<String, Object> params() {
        // BookingUtils builds the booking body. Here linked_job_id is put only when the request
        // has one, so a null id adds no key at all rather than sending a null value.
        HashMap<String, Object> params = BookingUtils.toParamsHashMap(bookingRequest);
        if (bookingRequest.linkedJobId != null) {
            params.put("linked_job_id", bookingRequest.linkedJobId);
        }
        return params;
    }

    @Override
    public void success(String response) {
        // The same linkedJobId test as in params() picks the event, so the event fired always
        // matches the body this request sent.
        BookingResponse booking = new BookingResponse(JsonService.parseJsonObject(response));
        if (bookingRequest.linkedJobId != null) {
            NetworkEvents.createLinkedBookingSuccess.fire(booking);
        } else {
            NetworkEvents.createBookingSuccess.fire(booking);
        }
    }
}
