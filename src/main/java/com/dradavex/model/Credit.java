/*
 * Holds a credit balance with its available and reserved amounts as doubles read from JSON.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class Credit {
    public double balance;
    public double available;
    public double reserved;

    /**
     * Each amount falls back to 0 and is read on its own; the constructor enforces no relation
     * among the three.
     */
    public Credit(JsonObject creditObject){

        this.balance = JsonService.asDouble(JsonService.getProperty(creditObject, "balance"), 0);
        this.available = JsonService.asDouble(JsonService.getProperty(creditObject, "available"), 0);
        this.reserved = JsonService.asDouble(JsonService.getProperty(creditObject, "reserved"), 0);

    }
}
