/*
 * Weather library callback that rebuilds the helper's forecast table from a result and then wakes
 * the helper's observers. A null result is ignored entirely.
 */
package com.android.calendar.config;

import android.content.Context;

import com.android.calendar.dateparse.CalendarLog;
import com.draberen.weather.lib.WeatherCallback;
import com.draberen.weather.lib.bean.WeatherInfo;

class WeatherResultListener implements WeatherCallback {
    final WeatherInfoHelper helper;
    final Context context;
    
    WeatherResultListener(WeatherInfoHelper helper, Context context) {
        this.helper = helper;
        this.context = context;
    }
    
    @Override
    public void onWeatherResult(WeatherInfo mWeatherInfo) {
        CalendarLog.debug("Cal_WeatherInfoHelper", "load weather finish, weather:"
                + mWeatherInfo);

        if (null != mWeatherInfo) {
            try {
            	// If building throws, for example on a non-numeric temperature, the previous table
            	// stays in place.
            	this.helper.forecasts = WeatherUtils.buildForecasts(mWeatherInfo, this.context);
            } catch (Exception e) {
                CalendarLog.error("Cal_WeatherInfoHelper", "load weather error", e);
            }
            // setChanged must come first, or notifyObservers does nothing. Observers are told even
            // when building failed, and they then read the old table.
            this.helper.setChanged();
            this.helper.notifyObservers();
        }
    }
}
