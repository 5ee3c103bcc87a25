/*
 * Holds global boolean switches as public static fields that can be changed at runtime.
 */
package com.common;

public class Flags {
    public static boolean DEBUG = false;

    public static class Switches {

        public static boolean SHOW_LOG = true;
        public static boolean CACHE_ENABLED = true;
    }

}
