/*
 * Represents one saved form of payment, either left empty by the no-arg constructor or filled from
 * a JSON object with mostly "" or 0 fallbacks. It also reports whether the server marked it as the
 * default.
 */
package com.dradavex.model;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;
import com.dradavex.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class CustomerFop implements Serializable {

    public String address;

    public String fopExp;
    public String fopId;
    public String fopKey;
    public String fopNo;
    public Integer frequency;
    public String isDefault;
    public Date lastUsed;
    public String memberName;
    public String securityCode;
    public String source;
    public String zipcode;

    /**
     * Leaves every field null so callers can fill the fields one by one.
     */
    public CustomerFop() {

    }

    public CustomerFop(JsonObject value) {

        address = JsonService.asString(JsonService.getProperty(value, "address"), "");
        fopExp = JsonService.asString(JsonService.getProperty(value, "fop_exp"), "");
        fopId = JsonService.asString(JsonService.getProperty(value, "fop_id"), "");
        fopKey = JsonService.asString(JsonService.getProperty(value, "fop_key"), "");
        fopNo = JsonService.asString(JsonService.getProperty(value, "fop_no"), "");
        frequency = JsonService.asInt(JsonService.getProperty(value, "frequency"), 0);
        isDefault = JsonService.asString(JsonService.getProperty(value, "is_default"), "");
        // last_used is read as text with "" as fallback and handed to DateUtils.parseFromServer,
        // so lastUsed is whatever that parser yields for the string.
        lastUsed = DateUtils.parseFromServer(JsonService.asString(JsonService.getProperty(value, "last_used"), ""));
        memberName = JsonService.asString(JsonService.getProperty(value, "member_name"), "");
        securityCode = JsonService.asString(JsonService.getProperty(value, "security_code"), "");
        source = JsonService.asString(JsonService.getProperty(value, "source"), "");
        zipcode = JsonService.asString(JsonService.getProperty(value, "zipcode"), "");

    }

    /**
     * True only when the text is exactly "Y". "y", "N", "" or null all give false, because
     * String.equals is case-sensitive and returns false for null.
     */
    public boolean isDefault() { return "Y".equals(isDefault); }

}
