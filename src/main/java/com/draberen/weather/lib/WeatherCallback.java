package com.draberen.weather.lib;

import com.draberen.weather.lib.bean.WeatherInfo;

/**
 * Both tasks call this from onPostExecute, so it runs on the main thread.
 */
public interface WeatherCallback {
    // Called with the weather result, which may be null.
   public void onWeatherResult(WeatherInfo result);
}
