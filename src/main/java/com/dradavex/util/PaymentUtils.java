/*
 * Returns the entry of payments that equals the saved selected payment type, else the first entry,
 * else null when the list is null or empty; matching uses Payment.equals.
 */
package com.dradavex.util;

import com.dradavex.model.Payment;
import com.dradavex.services.UserDefaultsService;

import java.util.ArrayList;

public class PaymentUtils {

    public static Payment findLastPaymentMethod(ArrayList<Payment> payments) {
        Payment selectedPayment = UserDefaultsService.loadSelectedPaymentType();
        Payment payment = null;
        if (selectedPayment != null && payments != null) {
            for (Payment p : payments) {
                if (selectedPayment.equals(p)) {
                    payment = p;
                    break;
                }
            }
        }
        if (payment == null && payments != null && payments.size() > 0) {
            payment = payments.get(0);
        }
        return  payment;
    }
}
