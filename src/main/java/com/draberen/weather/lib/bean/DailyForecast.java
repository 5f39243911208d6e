package com.draberen.weather.lib.bean;

/**
 * One day of a WeatherInfo's forecast. Temperatures are integer strings.
 */
public class DailyForecast {
    public String date;
    /** The condition code, a key of config/WeatherIconMap. */
    public String icon;
    public String lowCelsius;
    public String highCelsius;
    public String lowFahrenheit;
    public String highFahrenheit;
    /** Sunrise and sunset, "6:12|18:40". */
    public String description;

    @Override
    public String toString() {
        return icon + " " + lowCelsius + ".." + highCelsius;
    }
}
