/*
 * Input checks for forms: email shape, phone numbers through libphonenumber, and password strength
 * as an enum that resolves its own message text.
 */
package com.dradavex.util;

import android.content.Context;

import com.dradavex.App;
import com.dradavex.R;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

public class ValidationUtils {

    /**
     * matches requires the whole string to fit the pattern, and the part after the last dot needs
     * two or more letters. email must be non-null.
     */
    public static boolean isEmailValid(String email) {
        String pattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
        return  email.matches(pattern);
    }

    public static boolean isPhoneValid(Context context, String input) {
        // A leading '+' other than '+1' is parsed as international and accepted if valid for any
        // region. Everything else, including '+1' numbers, is parsed with US as the default region
        // and must be valid for US.
        boolean isPhonePrependedWithPlus = input.startsWith("+") && !input.startsWith("+1");
        String countryCode = isPhonePrependedWithPlus ? null : "US";
        PhoneNumberUtil util = PhoneNumberUtil.createInstance(context);
        Phonenumber.PhoneNumber phone;
        try {
            phone = util.parse(input, countryCode);
        }
        catch (NumberParseException e) {
            return false;
        }
        return isPhonePrependedWithPlus ? util.isValidNumber(phone) : util.isValidNumberForRegion(phone, countryCode);
    }

    public static PasswordState isPasswordValid(String input) {
        // Checks run in order and the first failure is returned: fewer than 7 characters, then no
        // upper-case letter, then neither a digit nor one of the listed symbols. "abcdefg" gives
        // CaseInvalid, "Abcdefg" gives SymbolInvalid and "Abcdef1" gives Valid.
        if (input.length() < 7) {
            return PasswordState.LengthInvalid;
        }
        if (!input.matches(".*[A-Z]+.*")) {
            return PasswordState.CaseInvalid;
        }
        if (input.matches(".*[0-9]+.*") || input.matches(".*[!&^%$#@()/]+.*")) {
            return PasswordState.Valid;

        } else {
            return PasswordState.SymbolInvalid;
        }
    }

    /**
     * Each state carries a string resource id.
     */
    public static enum PasswordState {
          Valid(R.string.password_state_valid)
        , LengthInvalid(R.string.password_state_length_invalid)
        , CaseInvalid(R.string.password_state_case_invalid)
        , SymbolInvalid(R.string.password_state_symbol_invalid);

        private final int stringId;

        PasswordState(int stringId) {
            this.stringId = stringId;
        }

        /**
         * The text is resolved through the application context each time this is called.
         */
        public String getErrorMessage() {
            return App.getContext().getString(stringId);
        }
    }
}
