package com.amap.api.location;

/**
 * Stand-in for the map SDK's AMapLocationListener (here under the old SDK's name e): hears the
 * fixes of the stand-in client a_2.
 */
public interface e {
    /** A fix, or an error (AMapLocation.b() not 0). */
    void a(AMapLocation location);
}
