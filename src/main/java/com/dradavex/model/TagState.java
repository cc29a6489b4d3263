/*
 * Two tag labels, each holding display text read from Android string resources when the enum class
 * first loads, so the app context must be set up by then.
 */
package com.dradavex.model;

import com.dradavex.App;
import com.dradavex.R;

public enum TagState {
    OFFICE(App.getContext().getString(R.string.office)),
    HOME(App.getContext().getString(R.string.home));

    public String value;

    TagState (String value) {
        this.value = value;
    }

    /**
     * Lowercases both the label and val before comparing, so a differently cased copy of the label
     * still matches.
     */
    public boolean equals(String val) {
        String value = this.value.toLowerCase();
        val = val.toLowerCase();

        if (value.equals(val))
            return true;
        return false;
    }

}
