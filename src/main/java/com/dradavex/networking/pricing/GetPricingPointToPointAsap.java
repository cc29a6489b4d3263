/*
 * Asks for point-to-point prices from the ASAP endpoint; body, filtering and events are inherited,
 * so listeners receive the same point-to-point events.
 */
package com.dradavex.networking.pricing;

import com.dradavex.model.Trip;

public class GetPricingPointToPointAsap extends GetPricingPointToPoint {
    public GetPricingPointToPointAsap(int requestId, Trip trip, String account_code) {
        super(requestId, trip, account_code);
    }

    @Override
    protected String url() {
        return "/pricing/p2p/asap";
    }
}
