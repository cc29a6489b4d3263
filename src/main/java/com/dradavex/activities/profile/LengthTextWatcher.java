/*
 * Keeps an AlertDialog's positive button enabled only while the watched text's length lies between
 * minLength and maxLength inclusive.
 */
package com.dradavex.activities.profile;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

class LengthTextWatcher implements TextWatcher {
    final EditAccountActivity activity;
    final int minLength;
    final int maxLength;
    final AlertDialog dialog;

    LengthTextWatcher(EditAccountActivity activity, int minLenght, int maxLenght, AlertDialog dialog) {
        this.activity = activity;
        this.minLength = minLenght;
        this.maxLength = maxLenght;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With bounds 2 and 10, lengths 2 to 10 enable the button and 1 or 11 disable it; the
        // dialog must already be shown so getButton returns a button.
        if (s.length() >= minLength && s.length() <= maxLength) {
            this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        } else {
            this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // do nothing
    }
}
