/*
 * Pairs a position in the weather description string array with an icon drawable id. The
 * description is read from resources on every call, so it follows the current resource
 * configuration.
 */
package com.android.calendar.config;

import android.content.Context;

import com.draberen.calendar.R;

public class WeatherCondition {
    private int index;
    private int iconRes;
    
    public WeatherCondition(int index, int iconRes) {
        this.index = index;
        this.iconRes = iconRes;
    }
    
    /**
     * 获取天气描述
     */
    public String getDescription(Context context) {
        String[] WEATHER_CONDITIONS = context.getResources().getStringArray(R.array.wether_description);
        
        // An index past the end of the array throws ArrayIndexOutOfBoundsException.
        return WEATHER_CONDITIONS[index];
    }

    /**
     * 获取天气图标资源
     */
    public int getIconRes() {
        return this.iconRes;
    }
}
