/*
 * Saves a list of AccountUDF values for one customer on one account. The list is sent as an array
 * body built by paramsArray rather than as a key/value map.
 */
package com.dradavex.networking.profile;

import com.dradavex.events.NetworkEvents;
import com.dradavex.model.AccountUDF;
import com.dradavex.networking.base.BasePostRequestArray;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class UpdateAccountRequirement extends BasePostRequestArray {
    private final String acctId;
    private final Integer customerId;
    private final ArrayList<AccountUDF> accountUDFs;

    public UpdateAccountRequirement(Integer customerId, String acctId, ArrayList<AccountUDF> accountUDFs) {
        this.acctId = acctId;
        this.customerId = customerId;
        this.accountUDFs = accountUDFs;
    }

    @Override
    protected String url() {
        // Because customerId is an Integer, a null value is written into the path as the text
        // "null".
        return "/customer-udf/save/" + customerId + "/account/" + acctId;
    }

    @Override
    protected String paramsArray() {
        return JsonService.asMapArray(accountUDFs);
    }

    @Override
    public void success(String responseBody) {
        // Only the signal reaches listeners, since null is fired and the reply is not read.
        NetworkEvents.updateAccountRequirementSuccess.fire(null);
    }
}
