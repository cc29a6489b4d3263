/*
 * Plain holder for login credentials and device details; deviceType starts at 1 unless a caller
 * changes it.
 */
package com.dradavex.model.login;

public class LogInRequest {
    public Integer deviceType = 1;
    public String userId;

    public String userPassword;
    public String deviceId;
    public String deviceModel;
    public String osVersion;
    public String clientAppVersion;
}
