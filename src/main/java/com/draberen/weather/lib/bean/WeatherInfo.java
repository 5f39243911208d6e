package com.draberen.weather.lib.bean;

import java.util.List;

/**
 * The weather of one place: the current conditions and the daily forecasts from today on, as
 * JsonParser reads them from the weather server and WeatherStore keeps them, one row per
 * locationKey. Temperatures are integer strings, "?" when unknown.
 */
public class WeatherInfo {
    /** The city id of the place (CityInfo.cityId, SmartisanLocation.locationKey). */
    public String locationKey;
    /** When the server published the conditions, epoch seconds; "nothing_publish" when it didn't. */
    public String localEpoch;
    /** The condition code, a key of config/WeatherIconMap. */
    public String icon;
    public String tempC;
    public String tempF;
    public String feelsLikeC;
    public String feelsLikeF;
    /** e.g. "60%". */
    public String humidity;
    public String windDir;
    /** Metres a second. */
    public String windSpeed;
    /** The place's time zone id. */
    public String timezone;
    /** The air quality index, -1 when unknown. */
    public int aqi;
    /** Today's temperature against yesterday's, Celsius and Fahrenheit. */
    public int compare;
    public int compareF;
    public long lastUpdate;
    public List<DailyForecast> dailyForecasts;

    @Override
    public String toString() {
        return "WeatherInfo[" + locationKey + " " + icon + " " + tempC + "C " + dailyForecasts + "]";
    }
}
