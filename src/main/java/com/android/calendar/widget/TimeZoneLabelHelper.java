/*
 * Fills a date label and a weather label for one instant; the forecast is looked up by the Julian
 * day of timeMillis in the given zone. The weather label is hidden when there is no forecast.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.calendar.DateTimeUtils;
import com.android.calendar.config.WeatherForecast;
import com.android.calendar.config.WeatherInfoHelper;
import com.android.calendar.time.ZonedTime;

public class TimeZoneLabelHelper {

    public static void bindTimeZone(Context context, TextView weekDayTextView, TextView specialLabel, long timeMillis,
            String timeZone) {
        ZonedTime zonedtime;
        // A null zone uses ZonedTime's default constructor, while formatDate still receives null.
        if(timeZone == null) {
            zonedtime = new ZonedTime();
        } else {
            zonedtime = new ZonedTime(timeZone);
        }
        zonedtime.set(timeMillis);
        // The gmtoff filled in by set keeps the day boundary in the chosen zone.
        int julianday = ZonedTime.toJulianDay(timeMillis, zonedtime.gmtoff);
        WeatherForecast info = WeatherInfoHelper.getInstance().getForecast(context, julianday);
        if(info != null){
            specialLabel.setText(info.getSummary(context));
            specialLabel.setVisibility(View.VISIBLE);
        } else {
            specialLabel.setVisibility(View.GONE);
        }
        weekDayTextView.setText(DateTimeUtils.formatDate(context, timeMillis, timeZone));

    }

}
