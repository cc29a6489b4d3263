/*
 * Holds one account event read from a JSON object, with the id defaulting to 0 and every text
 * field to empty text; since it implements Serializable, any field added later must be
 * serializable too.
 */
package com.dradavex.model.events;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class AccountEvents implements Serializable {

    public int id;
    /**
     * start_date and end_date are kept as the raw server strings; nothing here parses them.
     */
    public String account_name, event_planner, name, venue, start_date, end_date;


    public AccountEvents(JsonObject response) {
        id = JsonService.asInt(JsonService.getProperty(response, "id"), 0);
        account_name = JsonService.asString(JsonService.getProperty(response, "account_name"), "");
        event_planner = JsonService.asString(JsonService.getProperty(response, "event_planner"), "");
        name = JsonService.asString(JsonService.getProperty(response, "name"), "");
        venue = JsonService.asString(JsonService.getProperty(response, "venue"), "");
        start_date = JsonService.asString(JsonService.getProperty(response, "start_date"), "");
        end_date = JsonService.asString(JsonService.getProperty(response, "end_date"), "");

    }

}
