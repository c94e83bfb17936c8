/*
 * Reads and writes typed values in one private shared-preferences file. Every setter uses apply,
 * so reads see the new value at once while the disk write finishes later. Missing keys read as an
 * empty string, 0 or false. The payment-mode pair stores plain strings under the caller's key.
 * clear wipes every key in the file, including login data.
 */
package com.Talrerix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {
    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("talrerix_pref", Context.MODE_PRIVATE);
    }

    public static String getStringPreference(Context c, String key) {
        return prefs(c).getString(key, "");
    }

    public static void setStringPreference(Context c, String key, String value) {
        prefs(c).edit().putString(key, value).apply();
    }

    public static int getIntegerPreference(Context c, String key) {
        return prefs(c).getInt(key, 0);
    }

    public static void setIntegerPreference(Context c, String key, int value) {
        prefs(c).edit().putInt(key, value).apply();
    }

    /** Stored as text, so getStringPreference reads it back. */
    public static void setDoublePreference(Context c, String key, double value) {
        // The double is stored as its Java text form: 12.5 becomes "12.5" and 100.0 becomes
        // "100.0".
        setStringPreference(c, key, String.valueOf(value));
    }

    public static boolean getBooleanPreference(Context c, String key) {
        return prefs(c).getBoolean(key, false);
    }

    public static void setBooleanPreference(Context c, String key, boolean value) {
        prefs(c).edit().putBoolean(key, value).apply();
    }

    public static String getPaymentModePreference(Context c, String key) {
        return prefs(c).getString(key, "");
    }

    public static void setPaymentModePreference(Context c, String key, String value) {
        setStringPreference(c, key, value);
    }

    public static void clear(Context c) {
        prefs(c).edit().clear().apply();
    }
}
