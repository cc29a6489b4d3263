/*
 * Socket reply whose data key holds a list of items, each parsed into a WebSocketData.
 */
package com.dradavex.model.websocket.response;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class WebSocketMultipleMessage extends WebSocketMessage {

    public ArrayList<WebSocketData> data;

    public WebSocketMultipleMessage(JsonObject json) {
        super(json);

        // data stays null when the key is absent. It becomes an empty list when the key is present
        // but asJsonArray gives null, so callers see two different empty states.
        if (JsonService.exists(JsonService.getProperty(json, "data"))) {
            JsonArray array = JsonService.asJsonArray(JsonService.getProperty(json, "data"));

            this.data = new ArrayList<>();

            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    this.data.add(new WebSocketData(JsonService.asJsonObject(array.get(i))));
                }
            }
        }
    }
}
