/*
 * Passes each result for an AmapLocator on to its callback. Every result is logged first and then
 * dropped if no callback is set. A b() value of zero reaches onLocationChanged and onAmapLocation;
 * any other value goes to onAmapError.
 */
package com.draberen.weather.lib.location;

import com.amap.api.location.AMapLocation;

class AmapLocationListener implements com.amap.api.location.e
{
    final AmapLocator owner;
    
    AmapLocationListener(AmapLocator owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void a(AMapLocation location)
    {
        owner.logLocation(location);
        
        if (owner.listener == null)
            return;

        if (location.b() == 0)
        {
            owner.listener.onLocationChanged(location);
            owner.listener.onAmapLocation(location);
        }
        else
        {
            owner.listener.onAmapError(location.b());
        }
    }

}
