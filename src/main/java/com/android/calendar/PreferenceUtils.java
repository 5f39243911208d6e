/*
 * Thin SharedPreferences helpers: each write method stores one key and saves it with apply(),
 * which updates memory at once and writes to disk in the background, and getPreferences opens a
 * named file in mode 0, the private mode.
 */
package com.android.calendar;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    public static void writeString(SharedPreferences defaultSharedPreferences, String key, String val) {
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static void writeBoolean(SharedPreferences sp, String key, boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, 0);
    }
}
