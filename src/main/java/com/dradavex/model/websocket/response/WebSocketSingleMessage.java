/*
 * Socket reply whose data key holds one item, parsed into a WebSocketData; data stays null when
 * the key is absent.
 */
package com.dradavex.model.websocket.response;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class WebSocketSingleMessage extends WebSocketMessage {

    public WebSocketData data;

    public WebSocketSingleMessage(JsonObject json) {
        super(json);

        if (JsonService.exists(JsonService.getProperty(json, "data"))) {
            // A data value that is not a JSON object fails this cast with a ClassCastException.
            this.data = new WebSocketData((JsonObject) JsonService.getProperty(json, "data"));
        }
    }
}
