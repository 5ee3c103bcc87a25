/*
 * Wraps the shared preferences used for login state. It stores the session token under
 * PRE_TOKEN_KEY, along with two boolean flags. Every accessor is static and takes a Context, so
 * the lazily created singleton holds no state of its own.
 */
package com.dalsabex.laundry.client.main.login;

import android.content.Context;

import com.common.utils.FileUtils;
import com.common.utils.PreferenceUtil;

public class AuthPrefs {
    public static AuthPrefs instance;

    public static final String PRE_TOKEN_KEY = "user_pre_token";
    public static final String PRE_ADDRESS_KEY = "user_pre_address";

    private AuthPrefs() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static AuthPrefs getInstance() {
        if (AuthPrefs.instance == null) {
            instance = new AuthPrefs();
        }
        return instance;
    }

    public static boolean hasToken(Context context) {
        // Counts as logged in only when the stored token is non-empty, so after clearToken this
        // returns false.
        return !FileUtils.isEmpty(PreferenceUtil.getString(context, PRE_TOKEN_KEY));
    }

    public static void saveTokenFlag(Context context, boolean isFlag) {
        // Written under its own literal key, separate from PRE_TOKEN_KEY, so it does not change
        // what hasToken reports.
        PreferenceUtil.putBoolean(context, "USER_PRE_KEY_TOKEN", isFlag);
    }

    public static String getToken(Context context) {
        return PreferenceUtil.getString(context, PRE_TOKEN_KEY);
    }

    public static void saveToken(Context context, String token) {
        PreferenceUtil.putString(context, PRE_TOKEN_KEY, token);
    }

    public static void clearToken(Context context) {
        // Overwrites the token with an empty string instead of removing it, which hasToken treats
        // as no token.
        PreferenceUtil.putString(context, PRE_TOKEN_KEY, "");
    }

    public static void saveAddressFlag(Context context, boolean isFlag) {
        PreferenceUtil.putBoolean(context, PRE_ADDRESS_KEY, isFlag);
    }

    public static boolean hasAddress(Context context) {
        // Reads the same key that saveAddressFlag writes.
        return PreferenceUtil.getBoolean(context, PRE_ADDRESS_KEY);
    }
}
