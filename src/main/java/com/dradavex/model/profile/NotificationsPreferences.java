/*
 * Reads one customer's notification switches from JSON: the customer id and flags for
 * cancellation, confirmation and receipt emails, push notifications and SMS. Each flag gets false
 * as the fallback when its key is missing. NotificationsPreferencesUpdate takes the whole object
 * and turns it into request parameters.
 */
package com.dradavex.model.profile;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class NotificationsPreferences implements Serializable {
    public int customerId;
    public boolean cancellationEmail;
    public boolean confirmationEmail;
    public boolean pushNotification;
    public boolean receiptEmail;
    public boolean smsNotification;

    public NotificationsPreferences(JsonObject json) {
        this.customerId = JsonService.asInt(JsonService.getProperty(json, "customer_id"), 0);
        this.cancellationEmail = JsonService.asBoolean(JsonService.getProperty(json, "cancellation_email"), false);
        this.confirmationEmail = JsonService.asBoolean(JsonService.getProperty(json, "confirmation_email"), false);
        this.pushNotification = JsonService.asBoolean(JsonService.getProperty(json, "push_notification"), false);
        this.receiptEmail = JsonService.asBoolean(JsonService.getProperty(json, "receipt_email"), false);
        this.smsNotification = JsonService.asBoolean(JsonService.getProperty(json, "sms_notification"), false);
    }
}
