/*
 * Holds one place-search prediction parsed from JSON, with empty-string fallbacks.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class Prediction {
    public String type;
    public String description;
    public String placeId;
    public String mainText;
    public String secondaryText;

    public Prediction(JsonObject prediction) {
        description = JsonService.asString(JsonService.getProperty(prediction, "description"), "");
        placeId = JsonService.asString(JsonService.getProperty(prediction, "place_id"), "");
        // Reads a nested path, so main_text and secondary_text come from inside the
        // structured_formatting object rather than from the top level.
        mainText = JsonService.asString(JsonService.getProperty(prediction, "structured_formatting", "main_text"), "");
        secondaryText = JsonService.asString(JsonService.getProperty(prediction, "structured_formatting", "secondary_text"), "");
    }
}
