package com.draberen.weather.lib;

import com.draberen.calendar.R;

/**
 * The one-character suffixes of administrative names (province, city, district, county) that
 * WeatherHelper cuts from an address before it looks the city up by name.
 */
public class SuffixResources {
    public static final int adminAreaSuffix = R.string.weather_admin_area_suffix;
    public static final int localitySuffix = R.string.weather_locality_suffix;
    public static final int subLocalitySuffix = R.string.weather_sub_locality_suffix;
    public static final int subLocalityAltSuffix = R.string.weather_sub_locality_alt_suffix;
}
