package com.draberen.weather.lib;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.draberen.weather.lib.location.LocationCallback;
import com.draberen.weather.lib.log.Logger;

/**
 * Hears the locator (WeatherHelper.requestLocationUpdate): a fix starts a WeatherUpdateTask, which
 * finds the city of the fix, fetches its weather and hands it to the callback.
 */
class WeatherLocationListener implements LocationCallback {
    final WeatherHelper helper;
    final WeatherCallback callback;

    WeatherLocationListener(WeatherHelper helper, WeatherCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onAmapLocation(AMapLocation location) {
        new WeatherUpdateTask(helper, location, callback).execute();
    }

    @Override
    public void onAmapError(int errCode) {
        // No fix: the cached weather the callback already has stays.
        Logger.debug("WeatherHelper", "location error: " + errCode);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The same fix comes to onAmapLocation, which starts the update.
    }
}
