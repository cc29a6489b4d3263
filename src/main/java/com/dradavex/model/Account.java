/*
 * Holds one account a user can book under, filled from a JSON object using snake_case keys with
 * empty-string or false fallbacks. Identity is the account code: equals and hashCode both use only
 * accountCode, so two parsed copies of the same account match in sets and lists. The role checks
 * compare accountRole against two admin role strings. toPaymentAccount copies the code, name,
 * department and VIP fields into a PaymentAccount.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;

public class Account implements Serializable {
    public int entityType;
    public String accountCode;
    public String accountName;

    public String dept;
    public String vip;
    public String isDefault;
    public String jobTitle;
    public String source;
    public String defaultCarClass;
    public String lastUsed;

    public int frequency;
    public boolean personal;
    public String profileId;
    public String role;
    public String accountRole;
    public boolean creditCardSupported;
    public boolean authorizedWaitApplicable;
    public boolean canUseAccountAsFop;

    /**
     * Only eight fields are read here. entityType, dept, vip, isDefault, jobTitle, source,
     * defaultCarClass, lastUsed, frequency and canUseAccountAsFop keep Java defaults (0, false or
     * null) unless set directly.
     */
    public Account(JsonObject account) {
        this.authorizedWaitApplicable = JsonService.asBoolean(JsonService.getProperty(account, "authorized_wait_applicable"), false);
        this.personal = JsonService.asBoolean(JsonService.getProperty(account, "personal"), false);
        this.profileId = JsonService.asString(JsonService.getProperty(account, "profile_id"), "");
        this.accountCode = JsonService.asString(JsonService.getProperty(account, "account_code"), "");
        this.accountName = JsonService.asString(JsonService.getProperty(account, "account_name"), "");
        this.role = JsonService.asString(JsonService.getProperty(account, "role"), "");
        this.accountRole = JsonService.asString(JsonService.getProperty(account, "account_role"), "");
        this.creditCardSupported = JsonService.asBoolean(JsonService.getProperty(account, "credit_card_supported"), false);
    }

    @Override
    public boolean equals(Object obj) {
        // Matches on accountCode alone; names, roles and flags are ignored, in line with hashCode.
        return obj instanceof Account && ((Account) obj).accountCode.equals(this.accountCode);
    }

    @Override
    public int hashCode() {
        // A null code hashes to 0, so hashing never dereferences a null field.
        return accountCode == null ? 0 : accountCode.hashCode();
    }

    public boolean isPersonal() {
        if (this.personal) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for LIMITED_ADMIN or ACCOUNT_ADMIN in accountRole, not in role. A null accountRole
     * gives false because the constants sit on the left of equals.
     */
    public boolean isAdmin() {
        if ("LIMITED_ADMIN".equals(this.accountRole) || "ACCOUNT_ADMIN".equals(this.accountRole)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the same two-role test as isAdmin, so the two methods return the same answer for any
     * account.
     */
    public boolean isAdminCanEdtiRide() {
        if ("LIMITED_ADMIN".equals(this.accountRole) || "ACCOUNT_ADMIN".equals(this.accountRole)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills only id, name, departmentName and vipCode. For an object built by the JSON
     * constructor, departmentName and vipCode come through null, since dept and vip are not
     * parsed.
     */
    public PaymentAccount toPaymentAccount() {
        PaymentAccount paymentAccount = new PaymentAccount();
        paymentAccount.id = accountCode;
        paymentAccount.name = accountName;
        paymentAccount.departmentName = dept;
        paymentAccount.vipCode = vip;

        return paymentAccount;
    }
}
