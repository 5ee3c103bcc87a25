package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's fix: a position with its error code and address parts,
 * read through the getters the app calls.
 */
public class AMapLocation extends Location {

    private final int errorCode;
    private final String errorInfo;
    private final String province;
    private final String city;
    private final String cityCode;
    private final String adCode;

    /**
     * A good fix (error code 0), for AMapLocationClient.setMockLocation.
     */
    public AMapLocation(String province, String city, String cityCode, String adCode,
                        double latitude, double longitude) {
        this(0, "success", province, city, cityCode, adCode);
        setLatitude(latitude);
        setLongitude(longitude);
        setTime(System.currentTimeMillis());
    }

    /**
     * A failed fix with the given code (not 0) and text.
     */
    public AMapLocation(int errorCode, String errorInfo) {
        this(errorCode, errorInfo, "", "", "", "");
    }

    private AMapLocation(int errorCode, String errorInfo, String province, String city,
                         String cityCode, String adCode) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.adCode = adCode;
    }

    /** location type: 1 for a fix, 0 for none */
    public int b() {
        return errorCode == 0 ? 1 : 0;
    }

    /** error code, 0 for a good fix */
    public int d() {
        return errorCode;
    }

    /** error text */
    public String e() {
        return errorInfo;
    }

    /** address */
    public String f() {
        return province + city;
    }

    /** country */
    public String h() {
        return "中国";
    }

    /** province */
    public String i() {
        return province;
    }

    /** city */
    public String j() {
        return city;
    }

    /** district (not kept) */
    public String k() {
        return "";
    }

    /** city code */
    public String l() {
        return cityCode;
    }

    /** area code */
    public String m() {
        return adCode;
    }

    /** street (not kept) */
    public String p() {
        return "";
    }

    /** street number (not kept) */
    public String q() {
        return "";
    }

    /** place name (not kept) */
    public String s() {
        return "";
    }
}
