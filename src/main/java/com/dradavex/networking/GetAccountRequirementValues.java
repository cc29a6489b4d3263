/*
 * Searches the allowed values of one requirement field of an account for a text query. The matches
 * are announced as AccountRequirementValue objects through getAccountRequirementValuesSuccess. The
 * class also listens for the failure event and passes its message on to the NetworkEvents failure
 * channel.
 */
package com.dradavex.networking;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.AccountRequirementValue;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class GetAccountRequirementValues extends BaseGetRequest {
    public String accountCode;
    public int udfId;
    public String query;

    public GetAccountRequirementValues(String thisAccountCode, int thisUdfId, String thisQuery) {
        this.accountCode = thisAccountCode;
        this.udfId = thisUdfId;
        this.query = thisQuery;
    }

    /**
     * For example, a query of "a b" appears in the path as "a%20b".
     */
    @Override
    protected String url() {
        // accountCode and udfId are joined into the path as they are; query is percent-encoded.
        return "/udfs/search-values/" + this.accountCode + "/" + this.udfId + "/" + Uri.encode(this.query);
    }

    @Override
    public void success(String responseString) {
        JsonArray jsonResponse = JsonService.asJsonArray(JsonService.parseJson(responseString));
        ArrayList<AccountRequirementValue> accountRequirementValues = new ArrayList<>();

        // A reply that is not an array returns without firing either the success or the failure
        // event.
        if (jsonResponse == null) {
            return;
        }

        for (int i = 0; i < jsonResponse.size(); i++) {
            accountRequirementValues.add(new AccountRequirementValue((JsonObject) jsonResponse.get(i)));
        }
        NetworkEvents.getAccountRequirementValuesSuccess.fire(accountRequirementValues);
    }

    /**
     * Runs when EventBus delivers the failure event to this object, and re-fires only its content
     * string.
     */
    @Subscribe
    public void on(NetworkEvents.GetAccountRequirementValuesFailure event) {
        String errorMessage = event.content;
        //Create and fire correct response:
        NetworkEvents.getAccountRequirementValuesFailure.fire(errorMessage);

    }
}
