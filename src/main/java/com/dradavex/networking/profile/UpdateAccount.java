/*
 * Saves account changes by POST, with JsonService converting the ProfileAccountUpdate into the
 * parameter map.
 */
package com.dradavex.networking.profile;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.profile.ProfileAccountUpdate;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

public class UpdateAccount extends BasePostRequest {
    private final ProfileAccountUpdate account;

    public UpdateAccount(ProfileAccountUpdate account) {
        this.account = account;
    }

    @Override
    protected String url() {
        return "/profile/update-acct";
    }

    @Override
    protected HashMap<String, Object> params() {
        return JsonService.asMap(account);
    }

    @Override
    public void success(String responseBody) {
        // Listeners get only the signal, because null is fired and nothing from the reply is read.
        NetworkEvents.updateAccountSuccess.fire(null);
    }
}
