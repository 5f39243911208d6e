package com.draberen.weather.lib;

import android.os.AsyncTask;

import com.amap.api.location.AMapLocation;
import com.draberen.weather.lib.bean.WeatherInfo;

/**
 * Resolves the city for a fixed location and refreshes its weather in the background. The result
 * is delivered on the main thread.
 */
public class WeatherUpdateTask extends AsyncTask<Void, Void, WeatherInfo> {
    private AMapLocation location;
    private WeatherCallback callback;
    final WeatherHelper helper;

    public WeatherUpdateTask(WeatherHelper helper, AMapLocation location,
            WeatherCallback callback) {
        this.helper = helper;
        this.location = location;
        this.callback = callback;
    }

    @Override
    protected WeatherInfo doInBackground(Void... params) {
        return fetchWeather(params);
    }

    /**
     * Stores the city for the given location and refreshes its weather.
     * 
     * @return the refreshed weather or null
     * Note: this is running in the background thread.
     */
    protected WeatherInfo fetchWeather(Void... params) {
        // Must run first, so that refreshWeather reads the key of the newly stored location.
        helper.updateLocation(location);

        WeatherInfo result=helper.refreshWeather();
        
        return result;
    }

    /**
     * Passes the result to the registered callback
     * @param result
     * @see WeatherCallback
     */
    protected void deliverResult(WeatherInfo result) {
        super.onPostExecute(result);
        // The callback is optional, and a null result is still passed on.
        if (null != callback) {
            callback.onWeatherResult(result);
        }
    }
    @Override
    protected void onPostExecute(WeatherInfo result) {
        deliverResult(result);
    }
}
