/*
 * Reads and writes typed values in one private SharedPreferences file whose name is held in
 * prefsName. Each method opens that file again from the given context, and each write makes its
 * own editor and commits it at once, returning whether the write reached storage.
 */
package com.dalsabex.laundry.client.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

/**
 * sp工具类
 */
public class SpUtil {
    /**
     * Public and not final, so assigning it sends every later read and write to a different file,
     * while values already stored stay in the old one.
     */
    public static String prefsName = "VersionUpdate";

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences mPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor mEditor = mPreferences.edit();
        mEditor.putBoolean(key, value);
        // commit writes synchronously, blocking the calling thread until the write ends, and
        // returns false if it fails.
        return mEditor.commit();
    }

    /**
     * An unset key reads as false, so a stored false and a missing key look the same; containsKey
     * tells them apart.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences mPreferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return mPreferences.getBoolean(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences mPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor mEditor = mPreferences.edit();
        mEditor.putInt(key, value);
        return mEditor.commit();
    }

    /**
     * A missing key reads as -1, which cannot be told apart from a stored -1 without containsKey.
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences mPreferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return mPreferences.getInt(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences mPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor mEditor = mPreferences.edit();
        mEditor.putLong(key, value);
        return mEditor.commit();
    }
    /**
     * Also defaults to -1.
     */
    public static long getLong(Context context, String key) {
        return getLong(context, key, -1l);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences mPreferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return mPreferences.getLong(key, defaultValue);
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences mPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor mEditor = mPreferences.edit();
        mEditor.putString(key, value);
        return mEditor.commit();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as the empty string here.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences mPreferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        if (mPreferences != null) {
            return mPreferences.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean putStringSet(Context context, String key, Set<String> values) {
        SharedPreferences mPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor mEditor = mPreferences.edit();
        mEditor.putStringSet(key, values);
        return mEditor.commit();
    }

    public static Set<String> getStringSet(Context context, String key){
        // With a null default, a missing key returns null, so callers must check the result before
        // iterating over it.
        return getStringSet(context, key, null);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue){
        SharedPreferences mPreferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return mPreferences.getStringSet(key, defaultValue);
    }

    /**
     * Removing a key that is absent still commits and returns the result of that commit.
     */
    public static boolean removeKey(Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Returns true when the key is stored with any type, even when its value equals the default a
     * getter would return.
     */
    public static boolean containsKey(Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

}
