/*
 * Every method checks the same switch at call time, so turning it off silences both error and
 * debug output.
 */
package com.common.utils;

import android.util.Log;

import com.common.Flags;

/**
 * Log output, written only while Flags.Switches.SHOW_LOG is on.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        if (Flags.Switches.SHOW_LOG) {
            Log.e(tag, msg);
        }
    }

    /**
     * Same as e, with the same check.
     */
    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void log(String tag, String msg) {
        if (Flags.Switches.SHOW_LOG) {
            Log.d(tag, msg);
        }
    }
}
