/*
 * Saves customer profile changes by POST, with JsonService converting the CustomerUpdate into the
 * parameter map. Success fires the profile update event with null, and the reply body is not read.
 */
package com.dradavex.networking.profile;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.profile.CustomerUpdate;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

public class UpdateProfile extends BasePostRequest {
    private final CustomerUpdate profile;

    public UpdateProfile(CustomerUpdate profile) {
        this.profile = profile;
    }

    @Override
    protected String url() {
        return "/profile/modify";
    }

    @Override
    protected HashMap<String, Object> params() {
        return JsonService.asMap(profile);
    }

    @Override
    public void success(String responseBody) {
        NetworkEvents.updateProfileSuccess.fire(null);
    }
}
