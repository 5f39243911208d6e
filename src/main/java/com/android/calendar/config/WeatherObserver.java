/*
 * Content observer that asks the shared WeatherInfoHelper to query the weather again on each
 * change notification. It runs on the handler given to the constructor.
 */
package com.android.calendar.config;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * 天气数据更新Observer
 */
public class WeatherObserver extends ContentObserver {
    private Context context;

    public WeatherObserver(Handler handler, Context context) {
        super(handler);

        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        WeatherInfoHelper.getInstance().requestUpdate(context, true);
    }
}
