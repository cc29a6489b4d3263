/*
 * Base for outgoing socket requests; each shown subclass sets command in its constructor.
 */
package com.dradavex.model.websocket.request;

public abstract class BaseWebSocketRequest {
    public String command;
}
