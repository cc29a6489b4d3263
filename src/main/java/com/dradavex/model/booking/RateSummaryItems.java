/*
 * One rate summary line read from JSON: an item id, a caption, a value both as value_text and as a
 * separate value string, and two ordering numbers. Each read passes a fallback of an empty string
 * or 0, and no field is checked against another.
 */
package com.dradavex.model.booking;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class RateSummaryItems implements Serializable {

    public String itemId;
    public String caption;
    public String valueText;
    public Integer displayOrder;
    public Integer sequenceNumber;
    /**
     * Read from the key value, not value_text, and kept as a string like valueText.
     */
    public String value;

    public RateSummaryItems(JsonObject object) {
        this.itemId = JsonService.asString(JsonService.getProperty(object, "item_id"), "");
        this.caption = JsonService.asString(JsonService.getProperty(object, "caption"), "");
        this.valueText = JsonService.asString(JsonService.getProperty(object, "value_text"), "");
        // Both ordering fields get 0 as the fallback, so entries lacking them share the value 0.
        this.displayOrder = JsonService.asInt(JsonService.getProperty(object, "display_order"), 0);
        this.sequenceNumber = JsonService.asInt(JsonService.getProperty(object, "sequence_number"), 0);
        this.value = JsonService.asString(JsonService.getProperty(object, "value"), "");
    }
}
