/*
 * Pairs a user-defined field value with its requirement number, both supplied by the caller.
 */
package com.dradavex.model;

import java.io.Serializable;

public class AccountUDF implements Serializable {
    public String value;
    public Integer req_no;

    public AccountUDF(String value, Integer req_no) {
        this.value = value;
        this.req_no = req_no;
    }
}
