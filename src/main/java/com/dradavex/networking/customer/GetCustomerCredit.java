/*
 * Issues a GET for one customer's credit by numeric id in the path; success adds nothing of its
 * own and hands the body to the base class handler.
 */
package com.dradavex.networking.customer;

import com.dradavex.networking.base.BaseGetRequest;

public class GetCustomerCredit extends BaseGetRequest{
    private int customerId;

    public GetCustomerCredit(int customerId) {
        this.customerId = customerId;
    }

    @Override
    protected String url() {
        return "/customercredit/" + customerId;
    }

    @Override
    public void success(String response) {
        super.success(response);
    }
}
