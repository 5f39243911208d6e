package com.draberen.weather.lib;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.draberen.weather.lib.bean.SmartisanLocation;
import com.draberen.weather.lib.bean.WeatherInfo;
import com.draberen.weather.lib.database.LocationStore;
import com.draberen.weather.lib.database.WeatherStore;
import com.draberen.weather.lib.log.Logger;

/**
 * Query the stored weather of the saved location
 */
public class QueryWeatherTask extends AsyncTask<Void, Void, WeatherInfo> {
    private WeatherCallback callback;
    final WeatherHelper helper;

    public QueryWeatherTask(WeatherHelper helper, WeatherCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    protected WeatherInfo doInBackground(Void... params) {
        return queryWeather(params);
    }

    /**
     * Returns the stored weather of the saved location.
     * 
     * @return the stored weather or null if there is none
     * Note: this is running in the background thread.
     */
    protected WeatherInfo queryWeather(Void... params) {
        Logger.debug("WeatherHelper","query start");
        SmartisanLocation location = null;
        WeatherInfo result = null;
        // Reads local storage only and never touches the network.
        location = LocationStore.getInstance(helper.getContext()).loadLocation();
        if (null != location && !TextUtils.isEmpty(location.locationKey)) {
            WeatherStore store = new WeatherStore(helper.getContext());
            Logger.debug("WeatherHelper","locationKey " + location.locationKey);
            result=store.findByLocationKey(location.locationKey);
        }
        Logger.debug("WeatherHelper","query end");
        
        return result;
    }

    /**
     * Passes the result to the registered callback and requests an update when due
     * @param result
     * @see WeatherCallback
     */
    protected void deliverResult(WeatherInfo result) {
        super.onPostExecute(result);
        if (null != callback) {
            callback.onWeatherResult(result);
        }
        // The cached result reaches the callback before any refresh starts. Because this runs in
        // onPostExecute, the locator is created and started on the main thread.
        if (WeatherHelper.isUpdateValid(helper.getContext())) {
            // The same callback is handed to the locator listener.
            helper.requestLocationUpdate(callback);
        }
    }

    @Override
    protected void onPostExecute(WeatherInfo result) {
        deliverResult(result);
    }
}
