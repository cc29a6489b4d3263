// Stand-in for Places SDK's AutocompletePrediction: one entry of the web service's
// "predictions" array (description, place_id, structured_formatting, types, matched substrings).
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AutocompletePrediction {
    private final JSONObject json;

    /** Reads one element of the autocomplete response's "predictions" array. */
    public AutocompletePrediction(JSONObject prediction) {
        this.json = prediction;
    }

    public String getPlaceId() {
        return json.optString("place_id");
    }

    /** The matched parts carry the style when one is given. */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        return styled(json.optString("description"), json.optJSONArray("matched_substrings"), matchStyle);
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        JSONObject formatting = json.optJSONObject("structured_formatting");
        return formatting == null ? new SpannableString(json.optString("description"))
                : styled(formatting.optString("main_text"), formatting.optJSONArray("main_text_matched_substrings"), matchStyle);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        JSONObject formatting = json.optJSONObject("structured_formatting");
        return formatting == null ? new SpannableString("")
                : styled(formatting.optString("secondary_text"), formatting.optJSONArray("secondary_text_matched_substrings"), matchStyle);
    }

    /** The web service's type names, e.g. "airport", "establishment". */
    public List<String> getTypes() {
        // Gives the web service's type strings unchanged, whereas getTypes in the Places SDK gives
        // Place.Type values.
        JSONArray types = json.optJSONArray("types");
        if (types == null) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < types.length(); i++) {
            list.add(types.optString(i));
        }
        return list;
    }

    private static SpannableString styled(String text, JSONArray matches, CharacterStyle style) {
        SpannableString spannable = new SpannableString(text);
        if (style != null && matches != null) {
            for (int i = 0; i < matches.length(); i++) {
                JSONObject match = matches.optJSONObject(i);
                int start = match == null ? -1 : match.optInt("offset", -1);
                int end = start + (match == null ? 0 : match.optInt("length", 0));
                if (start >= 0 && end > start && end <= text.length()) {
                    spannable.setSpan(CharacterStyle.wrap(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }
}
