package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK's coordinate.
 */
public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** longitude */
    public double a() {
        return longitude;
    }

    /** latitude */
    public double b() {
        return latitude;
    }
}
