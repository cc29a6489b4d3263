/*
 * Lists the three kinds of payment entry an AddingPaymentItem can carry.
 */
package com.dradavex.model;

public enum AddingPaymentType {
    PERSONAL,
    GLOBAL,
    BUSINESS
}
