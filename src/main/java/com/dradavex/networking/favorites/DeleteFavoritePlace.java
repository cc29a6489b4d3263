/*
 * Sends a DELETE for a tagged favorite address, naming it by tag and optionally a customer number
 * in the parameter map rather than the path, and fires the tag back on success.
 */
package com.dradavex.networking.favorites;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseDeleteRequest;

import java.util.HashMap;

public class DeleteFavoritePlace extends BaseDeleteRequest {

    public DeleteFavoritePlace(String tag, Integer customerId) {
        this.tag = tag;
        this.customerId = customerId;
    }

    @Override
    protected String url() {
        return "/customer/tag-address";
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tag", tag);
        // A null customerId leaves customerNo out of the map entirely instead of sending a null
        // value.
        if (customerId != null) {
            params.put("customerNo", customerId);
        }
        return params;
    }

    @Override
    public void success(String response) {
        NetworkEvents.deleteFavoritePlaceSuccess.fire(tag);
    }

    private final String tag;
    private final Integer customerId;
}
