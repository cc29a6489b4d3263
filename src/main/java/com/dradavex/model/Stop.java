/*
 * Names a stop and its address Location, built either from JSON or from given values.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class Stop implements Cloneable, Serializable {
    public String name;
    public Location address;

    public Stop(JsonObject stop) {
        name = JsonService.asString(JsonService.getProperty(stop, "name"), "");
        address = new Location(JsonService.asJsonObject(JsonService.getProperty(stop, "address")));
    }

    public Stop(String name, Location address) {
        this.name = name;
        this.address = address;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares the same Location instance as
        // the original. Implementing Cloneable is what keeps this call from throwing.
        return super.clone();
    }
}
