/*
 * Typed reads and writes on one private preferences file, common_pref, fetched from
 * RuntimeContext's context on every call. Without a context, reads return the given default and
 * writes are dropped silently. Writes use apply, so a later read in the same process sees the new
 * value at once while the disk write happens in the background.
 */
package com.dralavo.commonutil.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralavo.commonutil.system.RuntimeContext;

/**
 * The app's common preferences file. A key may be given as a string resource id.
 */
public final class SharedPrefUtils {
    private static final String PREF_NAME = "common_pref";

    private SharedPrefUtils() {
    }

    public static SharedPreferences getPreferences() {
        Context context = RuntimeContext.getContext();
        // This null is what lets every getter and putter fall back quietly.
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences preferences = getPreferences();
        // A key stored with another type makes getString throw ClassCastException; the other
        // getters behave alike.
        return preferences == null ? defValue : preferences.getString(key, defValue);
    }

    public static String getString(int keyRes) {
        // Resource-id keys are resolved through the context directly, so these overloads need a
        // context even though the string-key ones do not.
        return getString(RuntimeContext.getContext().getString(keyRes), null);
    }

    public static void putString(String key, String value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            // Each put commits its own editor, so several values written in a row are separate
            // apply calls, not one atomic change.
            preferences.edit().putString(key, value).apply();
        }
    }

    public static void putString(int keyRes, String value) {
        putString(RuntimeContext.getContext().getString(keyRes), value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defValue : preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defValue : preferences.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defValue : preferences.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
    }
}
