/*
 * Holds one day's weather condition with its low and high temperatures in both Celsius and
 * Fahrenheit, and renders them as text. The unit is picked from the current setting each time text
 * is built, so a unit switch shows without rebuilding the forecast.
 */
package com.android.calendar.config;

import android.content.Context;

import com.draberen.calendar.R;

public class WeatherForecast {
    private WeatherCondition condition;
    private int minCelsius;
    private int maxCelsius;
    private int minFahrenheit;
    private int maxFahrenheit;
    
    public WeatherForecast(WeatherCondition condition, int minCelsius, int maxCelsius,
            int minFahrenheit, int maxFahrenheit) {
        this.condition = condition;
        this.minCelsius = minCelsius;
        this.maxCelsius = maxCelsius;
        this.minFahrenheit = minFahrenheit;
        this.maxFahrenheit = maxFahrenheit;
    }
    
    /** 获取{@link WeatherCondition}的icon */
    public int getIconRes() {
        return this.condition.getIconRes();
    }
    
    /** 获取诸如 "多云 10到20摄氏度" 的文本 */
    public CharSequence getSummary(Context context) {
        // The temperature text is appended directly; it brings its own two leading spaces to
        // separate it from the description.
        return condition.getDescription(context) + getTemperatureText(context);
    }
    
    public String getTemperatureText(Context context) {
        String helperText = context.getResources().getString(R.string.to);

        // 1 为摄氏
        if (WeatherUtils.getTemperatureUnit(context) == 1) {
            return "  " + minCelsius + " " + helperText + " " + maxCelsius + "°C";
        }
        
        // Any unit value other than 1 falls through to Fahrenheit.
        return "  " + minFahrenheit + " " + helperText + " " + maxFahrenheit + "°F";
    }
}
