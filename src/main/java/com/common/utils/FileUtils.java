/*
 * Two string helpers: a null-or-empty test, and a number parse that falls back to a default.
 */
package com.common.utils;

/**
 * Text checks and conversions.
 */
public class FileUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Returns defaultValue when the text is null or not a number.
     */
    public static long parseLong(String text, long defaultValue) {
        try {
            // For example, "12" gives 12, while "1.5" or "" gives defaultValue.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
