/*
 * One booking comment: its text, its creation time kept as the raw string, and a CommentType.
 */
package com.dradavex.model.booking;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class BookingComment implements Serializable {

    public String content;
    public String createdDateTime;
    public CommentType type;

    public BookingComment(JsonObject object) {
        this.content = JsonService.asString(JsonService.getProperty(object, "content"), "");
        this.createdDateTime = JsonService.asString(JsonService.getProperty(object, "created_date_time"), "");
        // The type text is matched exactly against CommentType values. A missing type reaches from
        // as "" and, like any unrecognised text, leaves type null.
        this.type = CommentType.from(JsonService.asString(JsonService.getProperty(object, "type"), ""));
    }
}
