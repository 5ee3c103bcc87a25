package com.amap.api.maps2d.model;

/**
 * Stand-in for the AMap 2D map's icon; the stand-in map draws nothing.
 */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
