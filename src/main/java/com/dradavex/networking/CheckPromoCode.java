/*
 * Posts a promo code with its booking context to the promo check endpoint and announces the
 * result. The constructor stores the account, car class, pickup date, pickup and drop-off
 * coordinates, and the code. params turns these into the request body. success parses the reply
 * into a PromoCode and fires checkPromoCodeSuccess.
 */
package com.dradavex.networking;

import com.google.gson.JsonObject;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.PromoCode;
import com.dradavex.model.PromoCodeWithInfo;
import com.dradavex.networking.base.BasePostRequest;
import com.dradavex.services.JsonService;

import java.util.Date;
import java.util.HashMap;

public class CheckPromoCode extends BasePostRequest {
    private final String accountId;
    private final String carClass;
    private final Double latitude;
    private final Double longitude;
    private final Double drop_off_latitude;
    private final Double drop_off_longitude;
    private final String promoCode;
    private final Date puDate;

    public CheckPromoCode(String thisAccountId, String thisCarClass, Date thisDate, Double thisLatitude, Double thisLongitude, Double dropOffLatitude, Double dropOffLongitude, String thisPromoCode) {
        this.accountId = thisAccountId;
        this.carClass = thisCarClass;
        this.latitude = thisLatitude;
        this.longitude = thisLongitude;
        this.promoCode = thisPromoCode;
        this.puDate = thisDate;
        this.drop_off_latitude = dropOffLatitude;
        this.drop_off_longitude = dropOffLongitude;
    }

    @Override
    protected String url() {
        return "/promocode/check";
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("acct_id", this.accountId);
        params.put("car_class", this.carClass);
        // Each coordinate pair is sent only when both halves are set; latitude 40.7 with a null
        // longitude adds neither key.
        if (this.latitude != null && this.longitude != null) {
            params.put("latitude", this.latitude);
            params.put("longitude", this.longitude);
        }
        if (this.drop_off_latitude != null && this.drop_off_longitude != null) {
            params.put("drop_off_latitude", this.drop_off_latitude);
            params.put("drop_off_longitude", this.drop_off_longitude);
        }
        // The Date object itself goes into the map; how it is written into the body is decided by
        // the base request.
        params.put("job_date", this.puDate);
        params.put("promo_code", this.promoCode);
        return params;
    }

    @Override
    public void success(String responseString) {
        JsonObject jsonResponse = JsonService.parseJsonObject(responseString);
        PromoCode promoCode = new PromoCode(jsonResponse);
        // Pairs the code that was sent with the parsed result, so a listener can match the reply
        // to the code it checked.
        NetworkEvents.checkPromoCodeSuccess.fire(new PromoCodeWithInfo(this.promoCode, promoCode));
    }
}
