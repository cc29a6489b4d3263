/*
 * Wraps the server's verdict on a promo code. A shared EDIT_PLACEHOLDER instance always counts as
 * usable.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class PromoCode {

    /**
     * Recognized by identity in isEditPlaceholder, so only this exact instance is treated as the
     * placeholder.
     */
    public static final PromoCode EDIT_PLACEHOLDER = new PromoCode();

    public boolean valid;
    public Integer availableUsages;
    public String reason;

    public PromoCode(JsonObject promoCodeInfo) {
        if (JsonService.exists(JsonService.getProperty(promoCodeInfo, "available_usages"))) {
            availableUsages = JsonService.asInt(JsonService.getProperty(promoCodeInfo, "available_usages"), 0);
        }
        reason = JsonService.asString(JsonService.getProperty(promoCodeInfo, "reason"), "");
        valid = JsonService.asBoolean(JsonService.getProperty(promoCodeInfo, "valid"), false);
    }

    private PromoCode() {
        this(null);
        this.valid = true;
    }

    public boolean isEditPlaceholder() {
        return this == EDIT_PLACEHOLDER;
    }

    public boolean isUsable() {

        if (isEditPlaceholder()) return true;

        // A missing usage count means unlimited. A valid code with availableUsages null or 3 is
        // usable, a valid code with 0 is not, and an invalid code never is.
        return (valid && (availableUsages == null || availableUsages > 0));
    }

}
