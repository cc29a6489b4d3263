/*
 * Sends a notification preferences object as a POST request: the URL and parameter overrides feed
 * the base request, the parameters come from converting the whole preferences object to a map, and
 * a success event is fired when the request succeeds.
 */
package com.dradavex.model.profile;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

public class NotificationsPreferencesUpdate extends BasePostRequest {

    private final NotificationsPreferences notificationsPreferences;

    public NotificationsPreferencesUpdate(NotificationsPreferences notificationsPreferences) {
        this.notificationsPreferences = notificationsPreferences;
    }

    @Override
    protected String url() {
        return "/notification-preferences/save";
    }

    @Override
    protected HashMap<String, Object> params() {
        // The parameter map is produced by JsonService.asMap from the held preferences object, so
        // its contents follow that object's fields.
        return JsonService.asMap(notificationsPreferences);
    }

    @Override
    public void success(String jsonData) {
        // The response body is not read; listeners receive null.
        NetworkEvents.updateNotificationsPreferencesSuccess.fire(null);
    }
}
