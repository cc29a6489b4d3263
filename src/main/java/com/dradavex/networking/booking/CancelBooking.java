/*
 * Cancels one ride, named by its reservation number in the path. A 2xx answer fires
 * cancelBookingSuccess. Any other answer except a 401 reaches failure(), while a 401 goes to the
 * base's auth handling instead.
 */
package com.dradavex.networking.booking;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseDeleteRequest;

public class CancelBooking extends BaseDeleteRequest {

    private final String reservationNumber;

    public CancelBooking(String reservationNumber) {
        this.reservationNumber = reservationNumber;
    }

    @Override
    protected String url() {
        // The number is joined into the path as given, with no URL encoding.
        return "/booking/" + reservationNumber;
    }

    @Override
    public void success(String response) {
        NetworkEvents.cancelBookingSuccess.fire(null);
    }

    /**
     * Lets the screen hide its progress, then shows the server's message through the base.
     */
    @Override
    public void failure(int statusCode, String message) {
        NetworkEvents.cancelBookingFailure.fire(null);
        super.failure(statusCode, message);
    }
}
