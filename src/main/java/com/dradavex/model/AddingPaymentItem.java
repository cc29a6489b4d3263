/*
 * Plain holder for a payment entry being added: its kind, label, profile and account code.
 */
package com.dradavex.model;

public class AddingPaymentItem {
    public AddingPaymentType type;
    public String name;

    public String profileId;

    public String accountCode;
}
