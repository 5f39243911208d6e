/*
 * Names the app's shared preferences file and the keys kept in it, and opens that file in private
 * mode for any context, so settings screens and the code that reads settings share one store.
 */
package com.android.calendar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. The four getters are names for the same file.
 */
public class GeneralPreferences {
    /**
     * TimeZoneFormatter opens the file by this same literal string, not the constant, so a rename
     * here would leave its recent zones in the old file.
     */
    public static final String SHARED_PREFS_NAME = "com.android.calendar_preferences";

    /** A Calendar day constant (Calendar.MONDAY, Calendar.SUNDAY...), written by the settings. */
    public static final String KEY_WEEK_START_DAY = "preferences_week_first_day";
    public static final String KEY_HOME_TZ_ENABLED = "preferences_home_tz_enabled";
    public static final String KEY_HOME_TZ = "preferences_home_tz";
    public static final String KEY_SHOW_WEATHERS = "preferences_show_weathers";
    /** 1 is centigrade, 2 is fahrenheit. */
    public static final String KEY_TEMPERATURE_UNIT = "preferences_weathers_temperature_unit";
    public static final String KEY_SHOW_HOLIDAYS = "preferences_show_holidays";
    public static final String KEY_SHOW_LUNAR = "preferences_show_lunar";
    public static final String KEY_USER_EXPERIENCE = "preferences_user_experience";
    public static final String KEY_USER_EXPERIENCE_CONFIRMED = "preferences_user_experience_confirmed";

    public static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to the app's own user id.
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context) {
        // Each alias delegates here, so all four return the file named by SHARED_PREFS_NAME.
        return getSharedPreferences(context);
    }

    public static SharedPreferences getInstance(Context context) {
        return getSharedPreferences(context);
    }

    public static SharedPreferences getSettings(Context context) {
        return getSharedPreferences(context);
    }
}
