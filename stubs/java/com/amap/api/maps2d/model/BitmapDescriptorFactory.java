package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the AMap 2D map's icon factory.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}
