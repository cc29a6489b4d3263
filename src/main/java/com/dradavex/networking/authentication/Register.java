/*
 * Posts the sign-up data, converted from the RegistrationRequest into the JSON body. The outcome
 * comes back on the single registrationSuccess event: a parsed RegistrationResponse on success,
 * null on any failure.
 */
package com.dradavex.networking.authentication;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.registration.RegistrationRequest;
import com.dradavex.model.registration.RegistrationResponse;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

/**
 * Creates a profile. Listeners read a null registrationSuccess as "registration failed".
 */
public class Register extends BasePostRequest {

    private final RegistrationRequest registrationRequest;

    /**
     * Kept by reference and only converted in params() when the request is sent.
     */
    public Register(RegistrationRequest registrationRequest) {
        this.registrationRequest = registrationRequest;
    }

    @Override
    protected String url() {
        return "/profile/register";
    }

    @Override
    protected HashMap<String, Object> params() {
        // Null fields are left out of the body.
        return JsonService.asMap(registrationRequest);
    }

    @Override
    public void success(String response) {
        NetworkEvents.registrationSuccess.fire(new RegistrationResponse(JsonService.parseJsonObject(response)));
    }

    @Override
    public void failure(int statusCode, String message) {
        // Status code and message are not passed on, so null is the only sign of failure.
        NetworkEvents.registrationSuccess.fire(null);
    }
}
