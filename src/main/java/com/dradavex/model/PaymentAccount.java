/*
 * Represents a payment account read from JSON, identified by its id string.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class PaymentAccount implements Serializable {
    public String id;
    public String name;
    public String departmentName;
    public String vipCode;

    public PaymentAccount() {
    }

    public PaymentAccount(JsonObject paymentMethod) {
        this.id = JsonService.asString(JsonService.getProperty(paymentMethod, "id"), "");
        this.name = JsonService.asString(JsonService.getProperty(paymentMethod, "name"), "");
        this.departmentName = JsonService.asString(JsonService.getProperty(paymentMethod, "department_name"), "");
        this.vipCode = JsonService.asString(JsonService.getProperty(paymentMethod, "vip_code"), "");
    }

    /**
     * Two accounts are equal when the other object is a PaymentAccount with the same id; name,
     * department and VIP code are ignored. hashCode hashes that same id, giving 0 for a null id,
     * so equal accounts share a hash.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof PaymentAccount && ((PaymentAccount)obj).id.equals(this.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
