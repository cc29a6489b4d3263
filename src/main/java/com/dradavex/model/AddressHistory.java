/*
 * Records a saved address for a customer, with pickup and drop-off ranks, last-use times, a
 * deleted flag and free-text details. It is built either around a bare Location or from a JSON
 * object. From JSON, the two timestamps go through parseDate. A missing or malformed timestamp
 * does not fail the parse; it becomes a time ten years before now, so lastPuAt and lastDoAt always
 * hold a date after JSON parsing.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddressHistory {
    public int customerNo;

    public int puRank;
    public int doRank;
    public Date lastPuAt;
    public Date lastDoAt;

    public boolean deleted;

    public Location location;
    public String crossing;
    public String instructions;
    public String remarks;
    public String tag;

    /**
     * Leaves all other fields at defaults: ranks 0, dates and strings null, deleted false.
     */
    public AddressHistory(Location l) {
        this.location = l;
    }

    public AddressHistory(JsonObject jsonObject) {
        customerNo = JsonService.asInt(JsonService.getProperty(jsonObject, "customer_no"), 0);

        puRank = JsonService.asInt(JsonService.getProperty(jsonObject, "pu_rank"), 0);
        doRank = JsonService.asInt(JsonService.getProperty(jsonObject, "do_rank"), 0);
        lastPuAt = parseDate(JsonService.asString(JsonService.getProperty(jsonObject, "last_pu_at"), ""));
        lastDoAt = parseDate(JsonService.asString(JsonService.getProperty(jsonObject, "last_do_at"), ""));

        deleted = JsonService.asBoolean(JsonService.getProperty(jsonObject, "deleted"), false);

        // Reads location with get instead of getProperty, then hands the result to Location
        // whether or not the key was present.
        location = new Location(JsonService.asJsonObject(jsonObject.get("location")));

        crossing = JsonService.asString(JsonService.getProperty(jsonObject, "crossing"), "");
        instructions = JsonService.asString(JsonService.getProperty(jsonObject, "instructions"), "");
        remarks = JsonService.asString(JsonService.getProperty(jsonObject, "remarks"), "");
        // tag falls back to null here, unlike the empty-string fallback of the other text fields,
        // so an untagged address shows as a null tag.
        tag = JsonService.asString(JsonService.getProperty(jsonObject, "tag"), null);
    }

    /**
     * Expects a timestamp with a numeric zone offset such as +0000, per the Z pattern letter. Any
     * ParseException, including the one from the empty-string fallback, returns the current time
     * moved back ten years.
     */
    private Date parseDate(String lastUsedAt) {
        // Created on each call; SimpleDateFormat holds mutable parse state and is not thread-safe,
        // so one shared instance would need locking.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        try {
            return dateFormat.parse(lastUsedAt);
        } catch (ParseException err) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -10);
            return cal.getTime();
        }
    }
}
