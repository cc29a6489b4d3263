/*
 * Asks whether a reader is needed for a profile id and account code, both sent as path segments,
 * and fires the reply as a Boolean.
 */
package com.dradavex.networking.customer;

import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.base.BaseGetRequest;

public class GetCustomerReaderNeeded extends BaseGetRequest {
    public String profileId, accountCode;

    @Override
    protected String url() {
        return "/profile/reader-needed" + "/" + profileId + "/" + accountCode;
    }

    public GetCustomerReaderNeeded(String profileId, String accountCode) {
        this.profileId = profileId;
        this.accountCode = accountCode;
    }

    @Override
    public void success(String response) {
        // Boolean.valueOf yields true only for the text "true" in any letter case; any other body,
        // such as "1", gives false.
        NetworkEvents.getCustomerReaderNeededSuccess.fire(Boolean.valueOf(response));
    }
}
