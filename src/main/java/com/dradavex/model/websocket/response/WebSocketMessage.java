/*
 * Base for socket replies. The constructor reads the shared status flag (fallback false) and
 * description (fallback empty string) before each subclass reads its own data.
 */
package com.dradavex.model.websocket.response;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public abstract class WebSocketMessage {
    public boolean status;
    public String description;

    protected WebSocketMessage(JsonObject json) {
        this.status = JsonService.asBoolean(JsonService.getProperty(json, "status"), false);
        this.description = JsonService.asString(JsonService.getProperty(json, "description"), "");
    }
}
