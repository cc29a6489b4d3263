/*
 * Wraps one private SharedPreferences file with static load and save pairs for tokens, account id,
 * two filter flags, the selected payment, a pending driver rating, the last map position and the
 * notification token. Objects are stored as JSON through JsonService and parsed back on load. Each
 * save takes a fresh editor and calls commit, so the write finishes before the method returns.
 */
package com.dradavex.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.App;
import com.dradavex.activities.RateDriverActivity.RateDriverModel;
import com.dradavex.model.Payment;

import java.util.Set;

public class UserDefaultsService {
    /**
     * Every key lives in this file, so renaming it leaves values stored earlier unread.
     */
    private static final String PREFS_NAME = "DEBCPrefs";

    /**
     * Returns an empty string rather than null when nothing is stored; WebSocketService calls
     * isEmpty on the result to decide whether a user is logged in.
     */
    public static String loadAccessToken() {
        return getPrefs().getString("accessToken", "");
    }

    public static void saveAccessToken(String accessToken) {
        getEditor().putString("accessToken", accessToken).commit();
    }

    public static String loadRefreshToken() {
        return getPrefs().getString("refreshToken", "");
    }

    public static void saveRefreshToken(String refreshToken) {
        getEditor().putString("refreshToken", refreshToken).commit();
    }

    public static void saveAccountId(String accountId) {
        getEditor().putString("accountId", accountId).commit();
    }

    public static String loadAccountId() {
        return getPrefs().getString("accountId", "");
    }

    public static void saveExcludeCompleted(boolean excludeCompleted) {
        getEditor().putBoolean("exclude_completed", excludeCompleted).commit();
    }

    public static boolean loadExcludeCompleted() {
        return getPrefs().getBoolean("exclude_completed", false);
    }

    public static void saveNoEvent(boolean noEvent) {
        getEditor().putBoolean("no_event", noEvent).commit();
    }

    public static boolean loadNoEvent() {
        return getPrefs().getBoolean("no_event", false);
    }

    /**
     * Clears every stored selection first, so at most one remains. Example with accountCode A1: a
     * payment whose accountCode is A1 goes under A1selectedPaymentType, and one with a null
     * accountCode goes under the bare key. One with B2 matches no branch, so the selection is only
     * cleared. A null payment writes null, which SharedPreferences treats as removal.
     */
    public static void saveSelectedPaymentType(String accountCode, Payment payment) {
        clearSelectedPayment();

        if (payment == null) {
            String selectedPaymentKey = (accountCode != null ? accountCode : "") + "selectedPaymentType";
            getEditor().putString(selectedPaymentKey, null).commit();
        } else if (payment.accountCode != null && TextUtils.equals(payment.accountCode, accountCode)) {
            String selectedPaymentKey = accountCode + "selectedPaymentType";
            getEditor().putString(selectedPaymentKey, JsonService.toJson(payment)).commit();
        } else if (TextUtils.isEmpty(accountCode) || payment.accountCode == null) {
            String selectedPaymentKey = "selectedPaymentType";
            getEditor().putString(selectedPaymentKey, JsonService.toJson(payment)).commit();
        }
    }

    /**
     * Tries the key prefixed with the stored account id first, then the bare key, and returns null
     * when neither holds text.
     */
    public static Payment loadSelectedPaymentType() {
        String accountId = loadAccountId();
        String selectedPaymentKey = accountId + "selectedPaymentType";
        String selectedPaymentJson = getPrefs().getString(selectedPaymentKey, null);

        if (!TextUtils.isEmpty(selectedPaymentJson)) {
            Payment payment = JsonService.fromJson(selectedPaymentJson, Payment.class);
            return payment;
        }

        selectedPaymentKey = "selectedPaymentType";
        selectedPaymentJson = getPrefs().getString(selectedPaymentKey, null);
        if (!TextUtils.isEmpty(selectedPaymentJson)) {
            Payment payment = JsonService.fromJson(selectedPaymentJson, Payment.class);
            return payment;
        }

        return null;
    }

    /**
     * A null model writes null, which removes the entry, so loadRateDriverModel then returns null.
     */
    public static void saveRateDriverModel(RateDriverModel rateDriverModel) {
        if (rateDriverModel != null) {
            getEditor().putString("rateDriverModel", JsonService.toJson(rateDriverModel)).commit();
        } else {
            getEditor().putString("rateDriverModel", null).commit();
        }
    }

    public static RateDriverModel loadRateDriverModel() {
        String rateDriverModelJson = getPrefs().getString("rateDriverModel", null);

        if (rateDriverModelJson != null) {
            return JsonService.fromJson(rateDriverModelJson, RateDriverModel.class);
        }

        return null;
    }

    /**
     * As with the rating model, a null position removes the stored one.
     */
    public static void saveLastPosition(LatLng position) {
        String positionJson = null;
        if (position != null) {
            positionJson = JsonService.toJson(position);
        }
        getEditor().putString("lastPosition", positionJson).commit();
    }

    public static LatLng loadLastPosition() {
        String lastPositionJson = getPrefs().getString("lastPosition", null);

        if (lastPositionJson != null) {
            LatLng lastPosition = JsonService.fromJson(lastPositionJson, LatLng.class);
            return lastPosition;
        }

        return null;
    }

    public static void saveNotificationToken(String notificationToken) {
        getEditor().putString("notificationToken", notificationToken).commit();
    }

    public static String loadNotificationToken() {
        return getPrefs().getString("notificationToken", null);
    }

    private static SharedPreferences getPrefs() {
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    }

    /**
     * Removes every key containing the substring, whether account-prefixed or bare, and commits
     * each removal separately.
     */
    private static void clearSelectedPayment() {
        Set<String> keys = getPrefs().getAll().keySet();
        for (String key : keys) {
            if (key.contains("selectedPaymentType")) {
                getEditor().remove(key).commit();
            }
        }
    }
}
