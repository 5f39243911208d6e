/*
 * Process-wide holder for the latest forecasts, keyed by Julian day. requestUpdate starts a query
 * through the weather library with a WeatherResultListener. That listener replaces the forecasts
 * field and notifies this Observable's observers. getForecast reads the field, and only while
 * weather is enabled in settings.
 */
package com.android.calendar.config;

import android.content.Context;
import android.util.SparseArray;

import com.android.calendar.CalendarUtils;
import com.android.calendar.dateparse.CalendarLog;
import com.android.calendar.time.ZonedTime;
import com.draberen.weather.lib.WeatherHelper;

import java.util.Observable;

public class WeatherInfoHelper extends Observable {

    private static volatile WeatherInfoHelper instance;

    /**
     * Key为 julian day,
     * 值为 {@link WeatherForecast}
     */
    SparseArray forecasts = new SparseArray();

    /** 天气查询的时间，用于判断是否跨天 */
    private ZonedTime today = new ZonedTime();

    private WeatherInfoHelper() {
        today.setToNow();
    }

    public static WeatherInfoHelper getInstance() {
        if (instance == null) {
            synchronized (WeatherInfoHelper.class) {
                if (instance == null) {
                    instance = new WeatherInfoHelper();
                }
            }
        }

        return instance;
    }

    /** 供同包的回调标记数据已变化 */
    @Override
    protected synchronized void setChanged() {
        // Same-package classes can call protected members, which is how WeatherResultListener
        // marks the data changed before notifying.
        super.setChanged();
    }

    private boolean hasDayChanged() {
        ZonedTime now = new ZonedTime();
        now.setToNow();

        // Compares calendar fields, not elapsed time, so 23:59 to 00:01 counts as a change. On a
        // change it stores now, so the next check compares against the new day.
        boolean isDayChanged = now.year != today.year || now.month != today.month
                || now.monthDay != today.monthDay;
        if (isDayChanged) { // 记录新时间
            today = now;
        }

        return isDayChanged;
    }

    public void requestUpdate(Context mContext, boolean forceRefresh) {
        // hasDayChanged runs while the log message is built, so every request moves today forward
        // even though the result is only logged. forceRefresh is likewise only logged, and every
        // call queries.
        CalendarLog.debug("Cal_WeatherInfoHelper",
                "Request update weather info: force = " + forceRefresh
                        + "  weatherInfoNotEmpty:" + (forecasts != null && forecasts.size() != 0)
                        + "  timeChange:" + hasDayChanged());

        WeatherHelper helper = new WeatherHelper(mContext);
        helper.query(new WeatherResultListener(this, mContext));
    }

    public WeatherForecast getForecast(Context context, int julianDateChoosed) {
        // Returns null when weather is disabled, when the field was set to null by buildForecasts,
        // or when the day is outside the stored range.
        if (CalendarUtils.isWeatherEnabled(context) && forecasts != null) {
            return (WeatherForecast) forecasts.get(julianDateChoosed);
        }

        return null;
    }
}
