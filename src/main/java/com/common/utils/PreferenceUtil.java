/*
 * Reads and writes single values in the default shared preferences of the given context.
 */
package com.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values in the app's default SharedPreferences. A missing string reads as null, a missing boolean
 * as false.
 */
public class PreferenceUtil {

    private static SharedPreferences getPreferences(Context context) {
        // Looked up again on every call, so any Context of the app reaches the same file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously before returning, so the value is stored once the call ends,
        // at the cost of blocking the calling thread.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
