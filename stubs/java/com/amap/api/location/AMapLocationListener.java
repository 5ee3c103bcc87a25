package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's listener: gets each fix from AMapLocationClient.
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
