/*
 * Turns a weather library result into a forecast table keyed by Julian day, reads the temperature
 * unit setting, and registers or unregisters content observers on the current-weather provider
 * URI.
 */
package com.android.calendar.config;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.util.SparseArray;

import com.android.calendar.CalendarUtils;
import com.android.calendar.dateparse.CalendarLog;
import com.android.calendar.time.ZonedTime;
import com.draberen.weather.lib.bean.DailyForecast;
import com.draberen.weather.lib.bean.WeatherInfo;

import java.util.List;

/** 天气工具类 */
public class WeatherUtils {

    /** 以 julian day 为 key 建立从今天起最多五天的天气预报；天气未开启时返回 null */
    public static SparseArray buildForecasts(WeatherInfo weatherInfo, Context context) {

        // Filled only while weather is enabled; otherwise it is replaced by null.
        SparseArray forecasts = new SparseArray();

        if (CalendarUtils.isWeatherEnabled(context)) {
            List<DailyForecast> dailyforecasts = weatherInfo.dailyForecasts;

            ZonedTime today = new ZonedTime();
            today.setToNow();
            // Keys start at today's Julian day in local time, so list entry i is stored under
            // today plus i. The day the table is built decides the keys, not any date carried in
            // the data.
            int weatherjd = ZonedTime.toJulianDay(today.toMillis(true), today.gmtoff);
            // At most five days: a seven-day list fills keys weatherjd through weatherjd + 4,
            // while a two-day list fills only weatherjd and weatherjd + 1.
            int daysCount = dailyforecasts.size() > 5 ? 5 : dailyforecasts.size();

            for (int i = 0; i < daysCount; i++) {
                DailyForecast perDay = (DailyForecast) dailyforecasts.get(i);

                // parseInt throws NumberFormatException on non-numeric or null text. The exception
                // leaves this method, so the partly built table is discarded.
                int minCelsius = Integer.parseInt(perDay.lowCelsius);
                int maxCelsius = Integer.parseInt(perDay.highCelsius);
                int minFahrenheit = Integer.parseInt(perDay.lowFahrenheit);
                int maxFahrenheit = Integer.parseInt(perDay.highFahrenheit);

                // Unknown icon codes come back as the "99" condition.
                WeatherCondition weatherCondition = WeatherIconMap.getCondition(perDay.icon, context);
                WeatherForecast weatherForecast = new WeatherForecast(weatherCondition, minCelsius,
                        maxCelsius, minFahrenheit, maxFahrenheit);

                // Keys are added in increasing order, which is the cheap case for
                // SparseArray.append.
                forecasts.append(weatherjd + i, weatherForecast);

                // Level 3 is the debug level; the extra time object and summary text are built
                // only when that level is loggable.
                if (CalendarLog.isLoggable(3)) {
                    ZonedTime time = new ZonedTime();
                    time.setJulianDay(weatherjd + i);
                    CalendarLog.debug("Cal_WeatherInfoHelper", "weatherinfo: date:" + time.format2445()
                            + "  " + weatherForecast.getSummary(context));
                }
            }
        } else {
            // Null, not an empty table, so getForecast's null check on the field also covers
            // disabled weather.
            forecasts = null;
        }

        return forecasts;
    }

    /**
     * 获取当前的温度单位设置（1 为摄氏）
     */
    public static int getTemperatureUnit(Context context) {
        return CalendarUtils.getTemperatureUnit(context);
    }

    private static Uri getWeatherUri() {
        return Uri.parse("content://com.draberen.provider.weather/weather/current");
    }

    public static void registerWeatherObserver(Context context, ContentObserver weatherObserver) {
        // notifyForDescendants is true, so changes under sub-paths of the URI also notify the
        // observer.
        context.getContentResolver().registerContentObserver(getWeatherUri(), true,
                weatherObserver);
    }

    public static void unregisterWeatherObserver(Context context, ContentObserver weatherObserver) {
        context.getContentResolver().unregisterContentObserver(weatherObserver);
    }

}
