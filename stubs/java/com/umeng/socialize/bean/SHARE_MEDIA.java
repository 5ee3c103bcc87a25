package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform names.
 */
public enum SHARE_MEDIA {
    SINA
}
