package com.draberen.weather.lib;

import com.draberen.calendar.R;

/**
 * The string arrays the city database (database/DatabaseHelper) is filled from: each item of
 * the table arrays is one row's value tuple, hotCities holds city ids.
 */
public class CityData {
    /** (_id, city_id, longitude, latitude) */
    public static final int cityBase = R.array.weather_city_base;
    /** (_id, city_id, city_child, city_parent, province, country, city_name_ab, other_data), Chinese names */
    public static final int cityCn = R.array.weather_city_cn;
    /** As cityCn, English names. */
    public static final int cityEn = R.array.weather_city_en;
    /** As cityCn, traditional Chinese names. */
    public static final int cityTw = R.array.weather_city_tw;
    public static final int hotCities = R.array.weather_hot_cities;
}
