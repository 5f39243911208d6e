/*
 * Rewrites the stored first-day-of-week preference on any broadcast it receives, without checking
 * the action. It sets Monday when CalendarUtils says weeks should start on Monday, and Sunday when
 * the locale's country is the US. In every other case the preference is left unchanged.
 */
package com.android.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.android.calendar.CalendarUtils;
import com.android.calendar.GeneralPreferences;

import java.util.Calendar;
import java.util.Locale;

public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        if (CalendarUtils.shouldStartWeekOnMonday(context)) {
            GeneralPreferences.getPreferences(context).edit().putInt("preferences_week_first_day", Calendar.MONDAY).apply();
        } else if (Locale.US.getCountry().equals(locale.getCountry())) {
            GeneralPreferences.getPreferences(context).edit().putInt("preferences_week_first_day", Calendar.SUNDAY).apply();
        }
    }
}
