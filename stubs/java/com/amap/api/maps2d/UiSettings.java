package com.amap.api.maps2d;

/**
 * Stand-in for the AMap 2D map's UI settings; the stand-in map draws no controls.
 */
public class UiSettings {

    UiSettings() {
    }

    /** zoom buttons shown */
    public void b(boolean enabled) {
    }

    /** my-location button shown */
    public void d(boolean enabled) {
    }
}
