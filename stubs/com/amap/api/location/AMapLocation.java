package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the map SDK's location fix (AMapLocation), which no registry serves in a form
 * that runs here: an Android Location with the SDK's error code and message and, when the client
 * asked for it, the address (province, city, district). Made by the stand-in client a_2.
 */
public class AMapLocation extends Location {
    /** The fix is good. */
    public static final int LOCATION_SUCCESS = 0;
    /** No position is known. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 6;
    /** The app may not read the position. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode;
    private String errorInfo = "success";
    private String province;
    private String city;
    private String district;

    /** A fix at the position of location. */
    AMapLocation(Location location) {
        super(location);
    }

    /** No fix: the error code and its message. */
    AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    void setAddress(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    /** The error code (the SDK's getErrorCode): LOCATION_SUCCESS for a fix. */
    public int b() {
        return errorCode;
    }

    /** The error message (the SDK's getErrorInfo). */
    public String c() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
