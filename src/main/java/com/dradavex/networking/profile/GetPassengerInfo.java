/*
 * Loads the full information for one passenger on an account by GET, with both ids in the path.
 * The JSON object reply becomes one PassengerInfo, which is then fired.
 */
package com.dradavex.networking.profile;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.profile.PassengerInfo;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

public class GetPassengerInfo extends BaseGetRequest {

    private final String accountId;
    private final int passengerId;

    public GetPassengerInfo(String accountId, int passengerId) {
        this.accountId = accountId;
        this.passengerId = passengerId;
    }

    @Override
    protected String url() {
        // For account "A1" and passenger 42 the path is "/passengers/all-pax-info/A1/42".
        return "/passengers/all-pax-info/" + accountId + "/" + passengerId;
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        // The flag is fixed at false for every call, and no constructor argument changes it.
        params.put("light", false);

        return params;
    }

    @Override
    public void success(String responseBody) {
        PassengerInfo passengerInfo = new PassengerInfo(JsonService.parseJsonObject(responseBody));

        NetworkEvents.getPassengerInfoSuccess.fire(passengerInfo);
    }
}
