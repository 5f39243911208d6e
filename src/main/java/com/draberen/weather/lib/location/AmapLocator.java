/*
 * Creates an AMap location client in the constructor, sets one option object on it, and registers
 * an AmapLocationListener that points back at this locator. requestLocation hands off to that
 * client's a(). Results come back through the listener, which logs them with logLocation and reads
 * the listener field set here.
 */
package com.draberen.weather.lib.location;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;

public class AmapLocator extends BaseLocator
{
    protected com.amap.api.location.a_2 locationClient = null;
    protected com.amap.api.location.c clientOption = null;
    
    public AmapLocator(Context context)
    {
        super(context);
        initClient();
    }
    
    @Override
    public void setListener(LocationCallback callback)
    {
        listener = callback;
    }
    
    @Override
    public void requestLocation()
    {
        locationClient.a();
    }
    
    private void initClient()
    {
        locationClient = new com.amap.api.location.a_2(context);
        // The listener reads this locator's listener field on each result, so setListener may come
        // after construction; while it is null, results are only logged.
        locationClient.a(new AmapLocationListener(this));
        clientOption = new com.amap.api.location.c();
        clientOption.a(com.amap.api.location.d.Hight_Accuracy);
        clientOption.c(true);
        clientOption.b(true);
        clientOption.d(true);
        clientOption.a(true);
        locationClient.a(clientOption);
    }
    
    void logLocation(AMapLocation location)
    {
        String desc = "alti, longitude: " + location.getLatitude() + "," +
                location.getLongitude() + ", error code: "
                + location.b() + ", error msg: " + location.c();
        Log.d("WEATHER_DEBUG", "amap 2.0 12031619 - " + desc);
    }
}
