/*
 * Reads a terminal's inside and outside pickup options from JSON, each as a text field paired with
 * a numeric price.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class TerminalPickupPrice {
    public String insidePickup;
    public double insidePrice;
    public String outsidePickup;
    public double outsidePrice;

    public TerminalPickupPrice(JsonObject object) {
        insidePickup = JsonService.asString(JsonService.getProperty(object, "inside_pickup"), "");
        // Prices are primitive doubles with 0.00 passed as the fallback, so a price of 0.0 does
        // not by itself show the pickup was free.
        insidePrice = JsonService.asDouble(JsonService.getProperty(object, "inside_price"), 0.00);
        outsidePickup = JsonService.asString(JsonService.getProperty(object, "outside_pickup"), "");
        outsidePrice = JsonService.asDouble(JsonService.getProperty(object, "outside_price"), 0.00);
    }
}
