package com.dradavex.util.creditcard;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Makes a credit card number look like:
 * 1111 2222 3333 4444
 */
public class CreditCardFormatter implements TextWatcher {

    /**
     * Separator and its string form are kept in step; the loop compares chars and inserts the
     * string.
     */
    private char separator = ' ';
    private String separatorString = String.valueOf(separator);
    private int maxLength = -1;

    public CreditCardFormatter(char sep) {
        separator = sep;
        separatorString = String.valueOf(separator);
    }

    public CreditCardFormatter() {
        this(' ');
    }

    public String getSeparator() {
        return separatorString;
    }

    /**
     * Takes whatever garbage is already in the EditText and formats it so there is a space every four digits.
     * Works for most typical four digit popular brand card numbers.
     */
    @Override
    public void afterTextChanged(Editable text) {

        char c = 0;

        // insert a space at 4, 9, 14 etc
        for (int offset = 0; offset < text.length(); offset++) {
            // Positions 4, 9, 14 hold separators, so four digits sit between each, e.g. "11112222"
            // becomes "1111 2222".
            if (offset % 5 == 4) {
                c = text.charAt(offset);
                if (c != separator) {
                    text.insert(offset, separatorString);
                }
            }
            else {
                c = text.charAt(offset);
                if (!Character.isDigit(c)) {
                    // Drop the stray character and step back so the one that moved into this
                    // position is checked too.
                    text.delete(offset, offset + 1);
                    offset--;
                }
            }
        }

        // if there is a trailing space or separator remove it
        int len = text.length();
        // The text never ends with a separator: "1111 " becomes "1111".
        if (len > 0) {
            int index = len - 1;
            char ch = text.charAt(index);
            if (ch == separator) {
                text.delete(index, len);
            }
        }

        if (maxLength > 0) {
            // One extra slot per four digits: maxLength 16 allows 20 characters.
            int maxWithSpaceLength = (maxLength / 4) + maxLength;

            if (text.length() > maxWithSpaceLength) {
                text.delete(maxWithSpaceLength, text.length() - 1);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // real formatting is done in the afterTextChanged event
    }

}
