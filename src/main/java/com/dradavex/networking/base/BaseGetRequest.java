package com.dradavex.networking.base;

/**
 * A GET whose params() go in the query string. GET is what BaseRequest sends by default.
 */
public abstract class BaseGetRequest extends BaseRequest {
}
