/*
 * Groups a payment choice under a display name. A group either wraps a PaymentAccount, copying its
 * name once at construction, or carries an account code, a personal flag and an optional payment
 * method.
 */
package com.dradavex.model;

public class PaymentGroup {
    public PaymentAccount account;
    public String name;
    public String accountCode;
    public boolean isPersonal;
    public String paymentMethod;

    public PaymentGroup(PaymentAccount account) {
        this.account = account;
        this.name = account.name;
    }

    public PaymentGroup(String name) {
        this.name = name;
    }

    public PaymentGroup(String name, String accountCode, boolean isPersonal, String paymentMethod) {
        this.name = name;
        this.accountCode = accountCode;
        this.isPersonal = isPersonal;
        this.paymentMethod = paymentMethod;
    }

    /**
     * Leaves paymentMethod null.
     */
    public PaymentGroup(String name, String accountCode, boolean isPersonal) {
        this.name = name;
        this.accountCode = accountCode;
        this.isPersonal = isPersonal;
    }
}
