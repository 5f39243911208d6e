/*
 * Holds the level, aqi and description text that JsonParser.parseAirQuality reads from a response.
 */
package com.draberen.weather.lib.bean;

public class AirQuality
{
    public String level;
    public String aqi;
    public String description;
}
