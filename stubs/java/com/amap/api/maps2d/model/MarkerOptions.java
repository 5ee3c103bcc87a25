package com.amap.api.maps2d.model;

/**
 * Stand-in for the AMap 2D map's marker options: what the stand-in map keeps of a marker.
 */
public class MarkerOptions {

    private LatLng position;
    private String title;

    public void position(LatLng position) {
        this.position = position;
    }

    /** title */
    public void a(String title) {
        this.title = title;
    }

    /** draggable */
    public void b(boolean draggable) {
    }

    public void icon(BitmapDescriptor icon) {
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
