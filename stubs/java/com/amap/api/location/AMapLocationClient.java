package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AMap location SDK's client (the device's position). On start it posts one fix
 * to the main thread: the location set by setMockLocation, or a failed fix when none is set.
 */
public class AMapLocationClient {

    private static AMapLocation mockLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = mockLocation;
            if (location == null) {
                location = new AMapLocation(12, "定位失败：没有可用的位置");
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    /**
     * Test and start hook: the position every later start reports; null for a failed fix.
     */
    public static void setMockLocation(AMapLocation location) {
        mockLocation = location;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    /** start: posts one fix to the listener */
    public void a() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    /** stop: drops a fix not yet delivered */
    public void b() {
        handler.removeCallbacks(deliver);
    }

    /** destroy */
    public void h() {
        b();
        listener = null;
    }
}
