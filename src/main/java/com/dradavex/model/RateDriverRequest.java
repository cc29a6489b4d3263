/*
 * Plain data holder for a driver rating with no constructor logic; every field starts null.
 */
package com.dradavex.model;

public class RateDriverRequest {
    public Integer jobId;
    public Integer customerId;
    public String comments;
    public String accountId;
    public String driverId;
    public Integer rating;
}
