/*
 * Recognizes card brands from number strings, with one regular expression per brand, and reads a
 * scanned number out of a card.io result intent. A static table, filled in a fixed order, holds
 * each brand's name, short code and pattern. A second static block joins all the patterns into one
 * alternation that only answers whether any brand matches. The type lookups strip the caller's
 * separator and walk the table in order, so the first brand whose pattern fits the whole string
 * wins.
 */
package com.dradavex.util.creditcard;

import android.content.Intent;
import android.text.TextUtils;

import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCardUtils {
    private static ArrayList<CreditCardUtils.CardTypeInfo> cardInfos = new ArrayList<>();

    static {
        // Entry order decides the result of the type lookups. Some patterns accept partial
        // numbers: VISA takes 1 to 13 digits or 16, so "4" alone matches, and American Express
        // takes 2 to 15 digits, so "37" matches.
        cardInfos.add(new CreditCardUtils.CardTypeInfo("AMERICAN_EXPRESS", "AE", "(3[47][0-9]{0,13})"));
        cardInfos.add(new CreditCardUtils.CardTypeInfo("VISA", "VI", "(4[0-9]{0,12}(?:[0-9]{3})?)"));
        cardInfos.add(new CreditCardUtils.CardTypeInfo("MASTERCARD", "MC", "(5[1-5][0-9]{14})"));
        cardInfos.add(new CreditCardUtils.CardTypeInfo("DINERS_CLUB", "DC", "(3(?:0[0-5]|[68][0-9])[0-9]{0,11})"));
        cardInfos.add(new CreditCardUtils.CardTypeInfo("DISCOVER", "DS", "(6(?:011|5[0-9]{2})[0-9]{12})"));
        cardInfos.add(new CreditCardUtils.CardTypeInfo("JCB", "", "(?:2131|1800|35\\d{3})\\d{11}"));
        cardInfos.add(new CreditCardUtils.CardTypeInfo("UNIONPAY", "UP", "^62[0-5]\\d{13,16}"));
    }

    private static class CardTypeInfo {
        String type = null;
        String shortType = null;
        Pattern pattern = null;
        String patternString = null;

        CardTypeInfo(String type, String shortType, String patternString) {
            this.type = type;
            this.shortType = shortType;
            this.patternString = patternString;
            // Wrapping in an anchored non-capturing group keeps any alternatives inside the brand
            // pattern together, so the whole stripped number must fit that one brand.
            this.pattern = Pattern.compile("^(?:" + patternString + ")$");
        }
    }

    /**
     * Returns the number from card.io's scan result extra, or an empty string when the intent is
     * null or carries no scan result.
     */
    public static String getCreditCardNumberFromCardIO(Intent data) {

        CreditCard scannedCard = null;
        if (data != null) {
            scannedCard = data.getParcelableExtra("io.card.payment.scanResult");
        }

        if (scannedCard != null) {
            return scannedCard.cardNumber;
        }

        return "";
    }

    /**
     * Static initializers run in textual order, so this field and the block below run only after
     * the table above is filled.
     */
    private static Pattern validCardPattern = null;
    static {
        // make all-in-one regular expression
        StringBuilder builder = new StringBuilder("^(?:");
        // Joins the raw pattern strings with '|'. With two entries A and B, the result is
        // ^(?:A|B)$.
        for (int i = 0; i < cardInfos.size(); i++)
        {
            builder.append(cardInfos.get(i).patternString);
            if (i != cardInfos.size() - 1)
            {
                builder.append('|');
            }
        }
        builder.append(")$");
        validCardPattern = Pattern.compile(builder.toString());
    }

    /**
     * Removes every occurrence of the separator, then tests the remaining string against the
     * combined pattern. Empty or null input gives false, and a null separator makes String.replace
     * throw. For example, "4111 1111 1111 1111" with " " strips to 16 digits, which match the VISA
     * alternative.
     */
    public static boolean isValidCreditCard(String size16creditCardNumber, String separator) {
        if (!TextUtils.isEmpty(size16creditCardNumber)) {
            String creditCardNumber = size16creditCardNumber.replace(separator, "");

            Matcher m = validCardPattern.matcher(creditCardNumber);

            return m.matches();
        }

        return false;
    }

    /**
     * Returns the long name of the first matching entry, or null for empty input or no match. For
     * example, "5500 0000 0000 0004" with " " strips to 16 digits starting with 55, so it returns
     * MASTERCARD.
     */
    public static String creditCardType(String size16creditCardNumber, String separator) {

        if (TextUtils.isEmpty(size16creditCardNumber)) {
            return null;
        }
        String creditCardNumber = size16creditCardNumber.replace(separator, "");

        for (CreditCardUtils.CardTypeInfo ci: cardInfos) {
            if (ci.pattern.matcher(creditCardNumber).matches()) {
                return ci.type;
            }
        }

        return null;
    }

    /**
     * Same first-match walk as creditCardType, but returns the entry's short code instead of its
     * name.
     */
    public static String creditCardShortType(String size16creditCardNumber, String separator) {

        if (TextUtils.isEmpty(size16creditCardNumber)) {
            return null;
        }
        String creditCardNumber = size16creditCardNumber.replace(separator, "");

        for (CreditCardUtils.CardTypeInfo ci: cardInfos) {
            if (ci.pattern.matcher(creditCardNumber).matches()) {
                return ci.shortType;
            }
        }

        return null;
    }

    // in MM/yy format
    public static String[] getCreditCardMonthAndYear(String creditCardExpiration) {

        // Accepts only exactly one slash with two characters on each side, and the characters are
        // not checked as digits, so "ab/cd" gives {"ab","cd"}. Input such as "1/2" or "a/b/c"
        // gives an empty array, and a null argument throws.
        String[] expirationSplit = creditCardExpiration.split("/");

        if (expirationSplit.length == 2 && expirationSplit[0].length() == 2 && expirationSplit[1].length() == 2) {
            return expirationSplit;
        }

        return new String[0];
    }
}
