/*
 * Formats an amount as US dollars with at most precision decimals, e.g. format(1234, 0) gives
 * "$1,234".
 */
package com.dradavex.util;

import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyUtils {
    public static String format(double value, int precision) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setMaximumFractionDigits(precision);
        return format.format(value);
    }
}
