/*
 * Lists the three account roles, each tied to the string used on the wire, and converts between
 * that string, the enum and a localized label read from app resources.
 */
package com.dradavex.model.profile;

import com.google.gson.annotations.SerializedName;
import com.dradavex.App;
import com.dradavex.R;

public enum Role {

    /**
     * SerializedName makes Gson read and write the wire string instead of the constant name.
     */
    @SerializedName("ACCOUNT_ADMIN")
    Admin("ACCOUNT_ADMIN"),

    @SerializedName("LIMITED_ADMIN")
    TravelArranger("LIMITED_ADMIN"),

    @SerializedName("EMPLOYEE")
    Passenger("EMPLOYEE");

    private final String value;

    Role(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matches on the wire value, not on the constant name; any other text, including null, returns
     * null.
     */
    public static Role fromString(String text) {
        for (Role role : Role.values()) {
            if (role.value.equals(text)) {
                return role;
            }
        }
        return null;
    }

    /**
     * Compares the text against the localized labels, so it needs the app context; any text that
     * matches neither label, including null, yields Passenger.
     */
    public static Role fromDisplayValue(String text) {
        if (App.getContext().getString(R.string.role_admin).equals(text)) {
            return Admin;
        } else if (App.getContext().getString(R.string.role_travel_arranger).equals(text)) {
            return TravelArranger;
        } else {
            return Passenger;
        }
    }

    /**
     * Admin gives all three roles, TravelArranger gives itself and Passenger, and Passenger gives
     * an empty array.
     */
    public Role[] alternatives() {
        switch (this) {
            case Admin:
                return new Role[] {Admin, TravelArranger, Passenger};
            case TravelArranger:
                return new Role[] {TravelArranger, Passenger};
            default:
                return new Role[] {};
        }
    }

    public String displayValue() {
        switch (this) {
            case Admin:
                return App.getContext().getString(R.string.role_admin);
            case TravelArranger:
                return App.getContext().getString(R.string.role_travel_arranger);
            case Passenger:
                return App.getContext().getString(R.string.role_passenger);
        }
        return "";
    }
}
