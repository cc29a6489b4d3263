/*
 * Loads one customer's personal-account notification preferences by GET, with the customer id in
 * the path. The JSON object reply is turned into a NotificationsPreferences and fired.
 */
package com.dradavex.networking.profile;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.profile.NotificationsPreferences;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

public class GetNotificationsPreferences extends BaseGetRequest {
    private final int customerId;

    public GetNotificationsPreferences(int customerId) {
        this.customerId = customerId;
    }

    @Override
    protected String url() {
        // For customer 7 the path is "/notification-preferences/get/7/account/personal".
        return "/notification-preferences/get/" + customerId + "/account/personal";
    }

    @Override
    public void success(String responseBody) {
        NotificationsPreferences notificationsPreferences = new NotificationsPreferences(JsonService.parseJsonObject(responseBody));

        NetworkEvents.getNotificationsPreferencesSuccess.fire(notificationsPreferences);
    }


}
