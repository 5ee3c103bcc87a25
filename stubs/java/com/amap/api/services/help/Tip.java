package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap search SDK's input tip: one place from amap/tips.json.
 */
public class Tip {

    private final String name;
    private final String district;
    private final String address;
    private final LatLonPoint point;

    Tip(String name, String district, String address, LatLonPoint point) {
        this.name = name;
        this.district = district;
        this.address = address;
        this.point = point;
    }

    /** position */
    public LatLonPoint b() {
        return point;
    }

    /** name */
    public String c() {
        return name;
    }

    /** district, e.g. 浙江省杭州市西湖区 */
    public String d() {
        return district;
    }

    /** address */
    public String f() {
        return address;
    }
}
