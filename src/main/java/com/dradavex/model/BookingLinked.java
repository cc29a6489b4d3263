/*
 * Reads the list of job ids linked to a booking and decides whether the booking is tied to any
 * other job.
 */
package com.dradavex.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class BookingLinked {
    public ArrayList<Integer> data = new ArrayList<>();
    public int originalJobId;

    public BookingLinked(JsonObject linkData) {
        JsonArray jsonArray = JsonService.asJsonArray(JsonService.getProperty(linkData, "data"));

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                data.add(JsonService.asInt(jsonArray.get(i), 0));
            }
        }

        // Without an explicit job id, the first listed id is taken as the original.
        if (data.size() > 0) {
            originalJobId = data.get(0);
        }
    }

    public BookingLinked(int jobId, JsonObject linkData) {
        this(linkData);

        originalJobId = jobId;
    }

    /**
     * True when more than one id is listed, or when the single id differs from originalJobId. For
     * example, data [42] with originalJobId 42 gives false, and with 43 gives true. An empty list
     * gives false.
     */
    public boolean isLinked() {
        if (data.size() > 1) {
            return true;
        } else {
            return data.size() == 1 && data.get(0) != originalJobId;
        }
    }
}
