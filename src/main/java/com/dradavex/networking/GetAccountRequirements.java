/*
 * Fetches the requirement fields an account asks for under a profile and announces them through
 * getAccountRequirementsSuccess. A null account code is replaced by an empty string before the URL
 * is built. Each field's non-empty default value is copied into its value before the list is
 * fired.
 */
package com.dradavex.networking;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.AccountRequirement;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class GetAccountRequirements extends BaseGetRequest {
    public String accountCode;
    public String profileId;

    /**
     * Leaves profileId null.
     */
    public GetAccountRequirements(String thisAccountCode) {
        if (thisAccountCode == null) {
            this.accountCode = "";
        } else {
            this.accountCode = thisAccountCode;
        }
    }

    public GetAccountRequirements(String thisAccountCode, String thisProfileId) {
        // profileId is stored whether or not the account code is null.
        if (thisAccountCode == null) {
            this.accountCode = "";
        } else {
            this.accountCode = thisAccountCode;
        }
        this.profileId = thisProfileId;
    }

    @Override
    protected String url() {
        // A null account code with profile "7" gives "/udfs/account//profile/7".
        return "/udfs/account/" + this.accountCode + "/profile/" + this.profileId;
    }

    @Override
    public void success(String responseString) {
        JsonArray jsonResponse = JsonService.asJsonArray(JsonService.parseJson(responseString));
        ArrayList<AccountRequirement> accountRequirements = new ArrayList<>();

        // A reply that is not an array returns without firing any event.
        if (jsonResponse == null) {
            return;
        }

        for (int i = 0; i < jsonResponse.size(); i++) {
            AccountRequirement requirement = new AccountRequirement((JsonObject) jsonResponse.get(i));
            // A default such as "ABC" sets value to "ABC", while a null or empty default leaves
            // value as the constructor set it. Comparing to "" while ignoring case works the same
            // as an emptiness check.
            if (requirement.defaultValue != null && !requirement.defaultValue.equalsIgnoreCase("")) {
                requirement.value = requirement.defaultValue;
            }
            accountRequirements.add(requirement);
        }
        NetworkEvents.getAccountRequirementsSuccess.fire(accountRequirements);
    }
}
