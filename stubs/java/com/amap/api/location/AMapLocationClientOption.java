package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's client options. The stand-in client gives one fix per
 * start, so the options change nothing.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode { Hight_Accuracy }

    public void setLocationMode(AMapLocationMode mode) {
    }

    /** interval between fixes, in ms */
    public void a(long interval) {
    }

    /** mock locations allowed */
    public void a(boolean enabled) {
    }

    /** one fix only */
    public void b(boolean once) {
    }

    /** address wanted */
    public void c(boolean needAddress) {
    }

    /** wifi scan */
    public void d(boolean enabled) {
    }
}
