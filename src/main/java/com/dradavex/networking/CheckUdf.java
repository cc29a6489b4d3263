/*
 * Sends the values entered for an account's requirement fields to be checked, and announces the
 * server's verdicts. paramsArray turns the stored requirements into a JSON array body. success
 * turns the reply array into UdfValidation objects and fires checkUdfSuccess.
 */
package com.dradavex.networking;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.AccountRequirement;
import com.dradavex.model.UdfValidation;
import com.dradavex.networking.base.BasePostRequestArray;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUdf extends BasePostRequestArray {
    ArrayList<AccountRequirement> accountRequirements;
    private final String accountCode;

    public CheckUdf(ArrayList<AccountRequirement> accountRequirements, String accountCode) {
        this.accountRequirements = accountRequirements;
        this.accountCode = accountCode;
    }

    @Override
    protected String url() {
        return "/udfs/account/" + accountCode;
    }

    @Override
    protected String paramsArray() {
        // Each requirement becomes one object with the requirement id in both id and udf_id, plus
        // its value; an empty list yields "[]".
        JSONArray array = new JSONArray();
        for (AccountRequirement accountRequirement : this.accountRequirements) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", accountRequirement.id);
                object.put("udf_id", accountRequirement.id);
                object.put("value", accountRequirement.value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(object);
        }
        return String.valueOf(array);
    }

    @Override
    public void success(String responseString) {
        ArrayList<UdfValidation> udfValidations = new ArrayList<>();
        JsonArray jsonResponse = JsonService.asJsonArray(JsonService.parseJson(responseString));

        // A reply that is not an array ends here without firing any event.
        if (jsonResponse == null) {
            return;
        }

        for (int i = 0; i < jsonResponse.size(); i++) {
            // Each element is cast to JsonObject, so a non-object element throws a
            // ClassCastException.
            udfValidations.add(new UdfValidation((JsonObject) jsonResponse.get(i)));
        }
        NetworkEvents.checkUdfSuccess.fire(udfValidations);
    }
}
