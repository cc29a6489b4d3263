package com.dradavex.model.registration;

import com.dradavex.model.CustomerFop;

import java.io.Serializable;

/**
 * What the sign-up screens collect, passed from screen to screen as the intent extra
 * "registration_info". The first screen gives email, mobile and password; names, invite code and
 * card are filled in by later screens and stay null until then.
 */
public class RegistrationInfo implements Serializable {
    public String email;
    public String mobile;
    public String password;
    public String firstName;
    public String lastName;
    public String inviteCode;
    public CustomerFop customerFop;

    public RegistrationInfo(String email, String mobile, String password) {
        this.email = email;
        this.mobile = mobile;
        this.password = password;
    }
}
