/*
 * Holds one charge line read from JSON: its caption, its value as text and as a raw string, and
 * two ordering numbers.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class Charge {
    public String itemId;
    public String caption;
    public String valueText;
    public int displayOrder;
    public int sequenceNumber;
    public String value;

    /**
     * Strings fall back to "" and numbers to 0; value stays a string and is not parsed.
     */
    public Charge(JsonObject chargeObject){

        this.itemId = JsonService.asString(JsonService.getProperty(chargeObject, "item_id"), "");
        this.caption = JsonService.asString(JsonService.getProperty(chargeObject, "caption"), "");
        this.valueText = JsonService.asString(JsonService.getProperty(chargeObject, "value_text"), "");
        this.displayOrder = JsonService.asInt(JsonService.getProperty(chargeObject, "display_order"), 0);
        this.sequenceNumber = JsonService.asInt(JsonService.getProperty(chargeObject, "sequence_number"), 0);
        this.value = JsonService.asString(JsonService.getProperty(chargeObject, "value"), "");

    }

}
