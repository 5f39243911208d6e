package com.draberen.weather.lib.bean;

/**
 * A city of the city database (CityDatabaseHelper): its names in the locale's table and its
 * coordinates from city_base, kept as text.
 */
public class CityInfo {
    public String cityId;
    public String cityChild;
    public String cityParent;
    public String province;
    public String country;
    public String cityNameAb;
    public String otherData;
    public String latitude;
    public String longitude;
    public boolean isAdd;

    @Override
    public String toString() {
        return "CityInfo[" + cityId + " " + cityChild + ", " + cityParent + ", " + province + ", " + country
                + " " + latitude + "," + longitude + "]";
    }
}
