/*
 * Holds the plain string fields a user registration needs; it has no logic, and callers set each
 * public field directly.
 */
package com.dradavex.model.registration;

public class RegistrationRequest {
    public String businessAccountCode;
    public String email;
    public String invitationCode;
    public String ipAddress;
    public String phoneNumber;
    public String role;
    public String userFirstName;
    public String userId;
    public String userLastName;
    public String userPassword;
}
