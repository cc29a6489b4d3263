/*
 * Contract that every analytics backend implements: a startup call taking the Application, then
 * user location, customer info, screen views, custom events and purchases, with event parameters
 * passed as string-to-string maps.
 */
package com.dradavex.services.analytics;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.model.Customer;

import java.util.HashMap;

public abstract class BaseAnalyticsService {
    public abstract void startupAnalytics(Application application);

    public abstract void setLocation(LatLng location);

    public abstract void setCustomerInfo(Customer customer);

    public abstract void openedScreen(Context context, String name);

    public abstract void performedEvent(String eventName, HashMap<String, String> parameters);

    public abstract void performedPurchase(String id, String affiliation, String category, Long value, HashMap<String, String> parameters);
}
