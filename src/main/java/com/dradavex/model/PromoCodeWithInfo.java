/*
 * Pairs a promo code string with the server's PromoCode result for it.
 */
package com.dradavex.model;

public class PromoCodeWithInfo {
    public String code;
    public PromoCode info;

    public PromoCodeWithInfo(String code, PromoCode info) {
        this.code = code;
        this.info = info;
    }
}
