// Stands in for com.smartlook.sdk.smartlook.analytics.identify.UserProperties of the Smartlook SDK,
// which no registry serves.
package com.smartlook.sdk.smartlook.analytics.identify;

import java.util.HashMap;
import java.util.Map;

/**
 * Named properties of the identified user, handed to Smartlook.setUserProperties.
 */
public class UserProperties {

    private final Map<String, String> values = new HashMap<>();

    public UserProperties putEmail(String email) {
        values.put("email", email);
        return this;
    }

    public UserProperties putName(String name) {
        values.put("name", name);
        return this;
    }
}
