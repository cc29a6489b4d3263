/*
 * Sends a DELETE to /customer/fop/delete/ followed by the given id and, on success, publishes
 * deleteCustomerFormOfPaymentSuccess with a null payload; no reply body is parsed.
 */
package com.dradavex.networking.payment;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseDeleteRequest;

public class DeleteCustomerFormOfPayment extends BaseDeleteRequest {
    private String creditCardId;

    public DeleteCustomerFormOfPayment(String creditCardId) {
        this.creditCardId = creditCardId;
    }

    @Override
    protected String url() {
        return "/customer/fop/delete/" + creditCardId;
    }

    @Override
    public void success(String responseString) {
        NetworkEvents.deleteCustomerFormOfPaymentSuccess.fire(null);
    }
}
