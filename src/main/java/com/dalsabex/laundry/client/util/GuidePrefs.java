package com.dalsabex.laundry.client.util;

import android.content.Context;

/**
 * 是否显示引导页
 */
public class GuidePrefs {

    public static final String KEY_SHOW_GUIDE = "pre_key_show_guide";

    public static void setGuideSeen(Context context, boolean seen) {

        SpUtil.putBoolean(context, KEY_SHOW_GUIDE, seen);
    }

    public static boolean isGuideSeen(Context context){
        // An unset key reads as false, so by default the guide counts as not yet seen and is shown.
        return SpUtil.getBoolean(context, KEY_SHOW_GUIDE);
    }
}
