/*
 * Adds two AMap callbacks to the platform LocationListener; on success AmapLocationListener calls
 * onLocationChanged, then onAmapLocation.
 */
package com.draberen.weather.lib.location;

import android.location.LocationListener;

import com.amap.api.location.AMapLocation;

public interface LocationCallback extends LocationListener
{
    abstract void onAmapLocation(AMapLocation location);
    abstract void onAmapError(int errCode);
}
