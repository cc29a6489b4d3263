/*
 * Loads one page of saved rides, optionally filtered by customer and account. It keeps only rides
 * whose booking has both a pickup and a drop-off, each given as either an alias or a location. The
 * kept rides are fired wrapped in a PagedResponse built from the same parsed JSON. Failures fire
 * the error message on a separate event.
 */
package com.dradavex.networking.savedrides;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.SavedRide;
import com.dradavex.model.paging.PagedResponse;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;
import java.util.HashMap;

public class GetSavedRides extends BaseGetRequest {

    private final String accountId;
    /**
     * Nullable; when null, custId is left out of the request.
     */
    private final Integer customerId;
    private final int page, size;

    public GetSavedRides(final String accountId, final Integer customerId, int page, int size) {
        this.accountId = accountId;
        this.customerId = customerId;
        this.page = page;
        this.size = size;
    }

    @Override
    protected String url() {
        return "/saved-rides";
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        // Filters are added only when present: a null customer id, or a null or empty account id,
        // is omitted. Size and page are always sent.
        if (this.customerId != null)
            params.put("custId", this.customerId);
        if (!TextUtils.isEmpty(accountId))
            params.put("accountId", accountId);

        params.put("size", size);
        params.put("page", page);

        return params;
    }

    @Override
    public void success(String response) {
        ArrayList<SavedRide> savedRides = new ArrayList<>();
        JsonObject parsedJson = JsonService.parseJsonObject(response);
        // The rides sit under the top-level content property. If the body is not an object, or has
        // no content array, jsonRides is null and the list stays empty.
        JsonArray jsonRides = JsonService.asJsonArray(JsonService.getProperty(parsedJson, "content"));

        if (jsonRides != null) {
            for (JsonElement jsonElement : jsonRides) {
                JsonObject rideJson = JsonService.asJsonObject(jsonElement);
                SavedRide ride = new SavedRide(rideJson);

                // An endpoint counts as present when its alias text is non-empty or its location
                // object is set. For example, a ride with a pickup alias but neither a destination
                // nor a drop-off alias is dropped.
                boolean hasPickup = (!TextUtils.isEmpty(ride.booking.pickupAlias)
                        || ride.booking.pickup != null);

                boolean hasDropoff = (!TextUtils.isEmpty(ride.booking.dropoffAlias)
                        || ride.booking.destination != null);

                if (hasPickup && hasDropoff)
                    savedRides.add(ride);
            }
        }
        // Built even when no rides pass the filter, so an empty page still reaches listeners
        // together with the parsed body.
        PagedResponse<ArrayList<SavedRide>> response1 = new PagedResponse<>(savedRides, parsedJson);
        NetworkEvents.getSavedRidesSuccess.fire(response1);
    }

    @Override
    public void failure(int code, String error) {
        // The code is not forwarded; listeners receive only the error text.
        NetworkEvents.getSavedRidesFailure.fire(error);
    }
}
