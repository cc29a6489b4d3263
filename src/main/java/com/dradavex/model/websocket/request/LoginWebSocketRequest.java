/*
 * Builds the LOGIN request; the bearer string is carried as given, with no prefix added.
 */
package com.dradavex.model.websocket.request;

public class LoginWebSocketRequest extends BaseWebSocketRequest {

    public String bearer;

    public LoginWebSocketRequest(String bearer) {
        this.command = "LOGIN";
        this.bearer = bearer;
    }
}
