package com.dradavex.util;

/**
 * Pairs a data object with an id.
 */
public class ResponseWithId<T> {

    /**
     * Both fields are public and can be reassigned after construction.
     */
    public int id;
    public T data;

    public ResponseWithId(int id, T data) {
        this.id = id;
        this.data = data;
    }
}
