/*
 * Small text helpers for URL encoding, HTML rendering, car class labels, masking and name
 * formatting. Most of them return an empty string instead of failing on null input.
 */
package com.dradavex.util;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.dradavex.model.Customer;

import java.net.URLEncoder;

public class StringUtils {

    /**
     * Uses UTF-8 form encoding, so spaces become '+'. Any exception, including one from a null
     * input, falls back to the empty result.
     */
    public static String urlEncode(String str) {
        String encodedUrl = "";
        try {
            encodedUrl = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            // Ignore
        }
        return encodedUrl;
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static String getCarClassForDisplay(String carClass, String defaultValue) {
        // Only "ALC" maps to a display label; null or any other class returns defaultValue.
        if ("ALC".equals(carClass)) {
            return "ASAP";
        }
        return defaultValue;
    }

    public static boolean isCarClassGLX(String carClass) {
        // Null-safe because equals is called on the literal.
        return "ALC".equals(carClass);
    }

    /**
     * Keeps the last numToShow characters behind four dots, so "12345678" with 4 gives "••••5678".
     * Input no longer than numToShow is returned unchanged.
     */
    public static String maskWithDots(String input, int numToShow) {
        if (input == null) {
            return "";
        }
        if (input.length() <= numToShow) {
            return input;
        }
        return "••••" + input.substring(input.length() - numToShow);
    }

    /**
     * Takes the first letter of the first and last names, skipping any part that is empty.
     */
    public static String initials(Customer customer) {
        String result = "";
        if (customer == null) {
            return result;
        }
        if (!TextUtils.isEmpty(customer.firstName)) {
            result = result + customer.firstName.substring(0, 1);
        }
        if (!TextUtils.isEmpty(customer.lastName)) {
            result = result + customer.lastName.substring(0, 1);
        }
        return result;
    }

    /**
     * Joins both names with one space, or returns whichever one is set.
     */
    public static String fullName(Customer customer) {
        if (customer == null) {
            return "";
        }
        if (!TextUtils.isEmpty(customer.firstName)) {
            if (!TextUtils.isEmpty(customer.lastName)) {
                return customer.firstName + ' ' + customer.lastName;
            } else {
                return customer.firstName;
            }
        } else if (!TextUtils.isEmpty(customer.lastName)) {
            return customer.lastName;
        } else {
            return "";
        }
    }

    /**
     * Splits on single spaces, so runs of spaces produce empty tokens, which are dropped. Each
     * word gets an upper-case first letter and a lower-case rest and is followed by a space, so
     * the output ends with a trailing space: "hELLO  world" gives "Hello World ".
     */
    public static String toWordCapsCase(String s) {
        if (s == null) {
            return "";
        }

        String []strings = s.split(" ");
        StringBuilder result = new StringBuilder();

        for (String str : strings) {
            if (!str.isEmpty()) {
                str = str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
                result.append(str).append(" ");
            }
        }

        return result.toString();
    }
}
