/*
 * Serializable holder of a Udf value with its id and udf_id, all set through the constructor.
 */
package com.dradavex.model;

import java.io.Serializable;

public class UdfValue implements Serializable {

    public String value;
    public Integer id;
    public Integer udf_id;

    public UdfValue(String value, Integer id, Integer udf_id) {
        this.value = value;
        this.id = id;
        this.udf_id = udf_id;
    }
}
