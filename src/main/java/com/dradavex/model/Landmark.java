/*
 * Wraps a Location together with a customer id, pu and do ranks, last_pu_at and last_do_at
 * timestamps, a deleted flag and free-text notes. It is built either around an existing Location
 * or from JSON, where the nested location object becomes a new Location.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Landmark {
    public int customerId;
    public int puRank;
    public int doRank;
    public Date lastPuAt;
    public Date lastDoAt;

    public boolean deleted;
    public String crossing;
    public String instructions;

    public String remarks;
    public String tag;

    public Location location;

    public String customerFirstName;
    public String customerLastName;
    public String customerNo;

    public Landmark(Location location) {
        this.location = location;
    }

    public Landmark(JsonObject value) {
        customerId = JsonService.asInt(JsonService.getProperty(value, "customer_id"), 0);
        puRank = JsonService.asInt(JsonService.getProperty(value, "pu_rank"), 0);
        doRank = JsonService.asInt(JsonService.getProperty(value, "do_rank"), 0);

        // A missing timestamp arrives as "", which parseDate cannot parse, so it becomes a date
        // ten years before the moment of parsing.
        lastPuAt = parseDate(JsonService.asString(JsonService.getProperty(value, "last_pu_at"), ""));
        lastDoAt = parseDate(JsonService.asString(JsonService.getProperty(value, "last_do_at"), ""));

        deleted = JsonService.asBoolean(JsonService.getProperty(value, "deleted"), false);
        // Reads location through value.get directly rather than getProperty, so a null value
        // throws NullPointerException here.
        location = new Location(JsonService.asJsonObject(value.get("location")));

        crossing = JsonService.asString(JsonService.getProperty(value, "crossing"), "");
        instructions = JsonService.asString(JsonService.getProperty(value, "instructions"), "");
        remarks = JsonService.asString(JsonService.getProperty(value, "remarks"), "");
        // tag and the customer name and number fields use null as their fallback, unlike the ""
        // used for the text fields above.
        tag = JsonService.asString(JsonService.getProperty(value, "tag"), null);

        customerFirstName = JsonService.asString(JsonService.getProperty(value, "customer_first_name"), null);
        customerLastName = JsonService.asString(JsonService.getProperty(value, "customer_last_name"), null);
        customerNo = JsonService.asString(JsonService.getProperty(value, "customer_no"), null);
    }

    private Date parseDate(String date) {
        // A new SimpleDateFormat on each call means no parser state is shared between calls. The
        // pattern needs a zone offset after the seconds and is parsed with Locale.US.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        try {
            return format.parse(date);
        } catch (ParseException pe) {
            // unparsable dates fall back to ten years ago
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, -10);
            return c.getTime();
        }
    }
}
