package com.amap.api.maps2d.model;

/**
 * Stand-in for the AMap 2D map's style of the user's position; the stand-in map draws nothing.
 */
public class MyLocationStyle {

    public void myLocationIcon(BitmapDescriptor icon) {
    }

    /** circle stroke colour */
    public void a(int color) {
    }

    /** circle fill colour */
    public void b(int color) {
    }
}
