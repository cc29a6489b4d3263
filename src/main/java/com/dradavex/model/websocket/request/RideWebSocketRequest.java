/*
 * Builds a SUBSCRIBE_RESERVATION_GPS request for one reservation number.
 */
package com.dradavex.model.websocket.request;

public class RideWebSocketRequest extends BaseWebSocketRequest {

    public String authorization;
    public String reservation_number;

    /**
     * Adds a "Token " prefix, so "abc" becomes "Token abc"; passing an already prefixed token
     * would repeat the prefix.
     */
    public RideWebSocketRequest(String bearerToken, String reservationNumber) {
        this.command = "SUBSCRIBE_RESERVATION_GPS";
        this.authorization = "Token " + bearerToken;
        this.reservation_number = reservationNumber;
    }
}
