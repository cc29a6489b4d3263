/*
 * Rewrites an expiry field into MM/YY form as the user types, keeping at most four digits and
 * refusing months outside 01–12 or expiries already past. Each edit is rebuilt from the digits
 * alone and written back with Editable.replace. lastInput remembers the written text, so the
 * callback that this replace triggers returns early instead of looping.
 */
package com.dradavex.util.creditcard;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Calendar;
import java.util.Locale;

public class ExpirationTextWatcher implements TextWatcher {

    private String lastInput = "";
    @Override
    public void afterTextChanged(Editable input) {
        if (lastInput.equalsIgnoreCase(input.toString()))
            return;

        StringBuilder buf1;

        String inSlash = input.toString().replaceAll("[^0-9]", "");
        buf1 = new StringBuilder(inSlash);

        // Cut characters beyond MMYY pattern
        if (buf1.length() > 4)
            buf1.delete(4, buf1.length());

        // A lone digit from 2 to 9 cannot start a valid month, so it is padded: typing 5 shows 05.
        if (inSlash.length() == 1 && Integer.parseInt(inSlash) > 1) {
            inSlash = '0' + inSlash;
            buf1 = new StringBuilder(inSlash);
        }
        // Months 13 to 99 and 00 keep only their first digit, so "13" becomes "1".
        if (inSlash.length() >= 2 && (Integer.parseInt(inSlash.substring(0, 2)) > 12 || Integer.parseInt(inSlash.substring(0, 2)) == 0)) {
            inSlash = inSlash.substring(0, 1);
            buf1 = new StringBuilder(inSlash);
        }

        // The slash appears only once a year digit exists, so digits 123 become 12/3 while 12
        // stays without a slash.
        if (buf1.length() > 2)
            buf1.insert(2, "/");

        // Once at least two year digits are present, an expiry before the current month is refused
        // by dropping the last digit. For example, if year 10 has passed, digits 0110 become 011,
        // shown as 01/1.
        if (inSlash.length() > 3
                && hasPassed(Integer.parseInt(inSlash.substring(0, 2)), Integer.parseInt(inSlash.substring(2, inSlash.length())))) {
            inSlash = inSlash.substring(0, inSlash.length() - 1);
            buf1 = new StringBuilder(inSlash);
            if (inSlash.length() > 1)
                buf1.insert(2, '/');
        }

        lastInput = buf1.toString();
        input.replace(0, input.length(), lastInput);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. An expiry in the current month counts as not
     * passed.
     */
    private boolean hasPassed(int month, int year) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        int fullYear = formatYear(year);
        int yearCurrent = calendar.get(Calendar.YEAR);
        return hasYearPassed(year) || fullYear == yearCurrent && month < calendar.get(Calendar.MONTH) + 1;
    }

    private boolean hasYearPassed(int year) {
        int fullYear = formatYear(year);
        return fullYear < Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Years from 0 to 99 get the first two digits of the current year as a prefix, so when the
     * current year starts with 20, 30 becomes 2030. Values of 100 or more pass through unchanged.
     */
    private int formatYear(int year) {
        if (year >= 0 && year < 100) {
            Calendar calendar = Calendar.getInstance(Locale.US);
            String millennium = Integer.toString(calendar.get(Calendar.YEAR)).substring(0, 2);
            year = Integer.parseInt(millennium + year);
        }

        return year;
    }
}
