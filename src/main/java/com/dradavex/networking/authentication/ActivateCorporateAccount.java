package com.dradavex.networking.authentication;

import com.dradavex.activities.ActivateCorporateAccountActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BasePostRequest;

import java.util.HashMap;

/**
 * Links a corporate account to the user with its number and activation code.
 */
public class ActivateCorporateAccount extends BasePostRequest {

    private final String accountNumber;
    private final String accountCode;
    private boolean handledByScreen;

    public ActivateCorporateAccount(String accountNumber, String accountCode) {
        this.accountNumber = accountNumber;
        this.accountCode = accountCode;
    }

    @Override
    protected String url() {
        return "/account/activate";
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account_number", accountNumber);
        params.put("account_code", accountCode);
        return params;
    }

    @Override
    public void success(String response) {
        NetworkEvents.activateCorporateAccountSuccess.fire(null);
    }

    /**
     * The screen reacts to the code (14000 already activated, 24000 invalid code) with its own
     * message; for those two failure() shows no other, for the rest the base shows the server's.
     */
    @Override
    public void failureWithApiCode(int apiCode, String message) {
        handledByScreen = apiCode == ActivateCorporateAccountActivity.ACCOUNT_ALREADY_ACTIVATED
                || apiCode == ActivateCorporateAccountActivity.INVALID_ACTIVATION_CODE;
        NetworkEvents.activateCorporateAccountFailure.fire(apiCode);
    }

    @Override
    public void failure(int statusCode, String message) {
        if (!handledByScreen) {
            super.failure(statusCode, message);
        }
    }
}
