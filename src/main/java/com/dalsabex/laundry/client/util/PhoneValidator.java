/*
 * Static helpers for checking a mobile number, converting dp to pixels and reading the status bar
 * height.
 */
package com.dalsabex.laundry.client.util;

import android.content.Context;

import java.util.regex.Pattern;

public class PhoneValidator {

    /**
     * An 11-digit mobile number: 1, then 3 to 9, then nine digits. Surrounding spaces fail.
     */
    public static boolean isValid(String phone) {
        // For example, 13912345678 passes, 12912345678 fails on its second digit and 1391234567
        // fails on length. A null phone throws instead of returning false.
        return Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel: 88dp at density 1.5 gives 132, and 1dp at density 2.625
        // gives 3.125, which the cast makes 3.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * The system status bar height in pixels, or 0 when the platform names none.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no such resource exists, and that leads to the 0 result.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
