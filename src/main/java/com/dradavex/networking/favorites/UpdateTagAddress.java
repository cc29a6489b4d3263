/*
 * Updates a tagged address with a PUT to the tag-address path, sending the whole location as the
 * body and naming the tag, and optionally the customer, through URL parameters.
 */
package com.dradavex.networking.favorites;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.networking.base.BasePutRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

public class UpdateTagAddress extends BasePutRequest {

    public UpdateTagAddress(Location location, String tag, Integer customerId) {
        this.location = location;
        this.tag = tag;
        this.customerId = customerId;
    }

    @Override
    protected String url() {
        return "/customer/tag-address";
    }

    @Override
    protected HashMap<String, Object> params() {
        // Keys come from serializing Location to JSON, so they follow its serialized field names,
        // not the snake_case keys TagAddress and PutTagAddress write by hand.
        return JsonService.toMap(JsonService.parseJson(JsonService.toJson(location)));
    }

    @Override
    protected HashMap<String, Object> urlParams() {
        HashMap<String, Object> urlParams = new HashMap<>();
        urlParams.put("tag", tag);
        if (customerId != null) {
            urlParams.put("customerNo", customerId);
        }
        return urlParams;
    }

    @Override
    public void success(String response) {
        NetworkEvents.updateTagAddressSuccess.fire(null);
    }

    private final Location location;
    private final String tag;
    private final Integer customerId;
}
