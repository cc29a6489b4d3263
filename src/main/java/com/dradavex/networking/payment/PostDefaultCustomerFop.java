/*
 * Posts to /customer/fop/set_default/ followed by the card id to make that form of payment the
 * default, and publishes postDefaultCustomerFopSuccess with a null payload on success.
 */
package com.dradavex.networking.payment;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BasePostRequest;

public class PostDefaultCustomerFop extends BasePostRequest {
    private final String ccId;

    public PostDefaultCustomerFop(String ccId) {
        this.ccId = ccId;
    }

    @Override
    protected String url() {
        return "/customer/fop/set_default/" + ccId;
    }

    @Override
    public void success(String responseString) {
        NetworkEvents.postDefaultCustomerFopSuccess.fire(null);
    }
}
