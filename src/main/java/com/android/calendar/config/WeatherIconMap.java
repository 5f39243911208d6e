/*
 * Maps weather code strings to WeatherCondition objects, each tying a description-array position
 * to an icon selector drawable. The table is built the first time getCondition is called and then
 * kept in a static field for the life of the process. A lookup for a code that is not in the table
 * falls back to the "99" entry. The description indexes run from 0 to 40 without gaps, even though
 * the codes jump from "32" to "49" and on to "99". The description string array therefore needs at
 * least 41 entries, in the same order, or getDescription throws for the later codes.
 */
package com.android.calendar.config;

import android.content.Context;

import com.draberen.calendar.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * Exposes only static lookup, and all instances would share the same static table.
 */
public class WeatherIconMap {
    /**
     * Raw map from two-digit code strings to WeatherCondition. It stays null until the first
     * lookup. Keys match as exact strings, so "1" is not "01" and falls back to the "99" entry.
     */
    private static Map iconMap;
    
    /**
     * 根据天气编号获取 {@link WeatherCondition}，未知编号返回 "99" 对应的条目
     * @param code 天气编号
     */
    public static WeatherCondition getCondition(String code, Context context) {
        // The table is built only once. Later calls reuse it whatever context they pass, because
        // it stores only resource ids and indexes.
        if (iconMap == null) {
            initIconMap(context);
        }
        
        // For example, code "53" yields index 34 with the weather_53 selector. Code "40" is
        // absent, so it yields the "99" entry at index 40. A null code makes TreeMap.get throw
        // NullPointerException instead of falling back.
        WeatherCondition weatherCondition = (WeatherCondition) iconMap.get(code);
        if (weatherCondition == null) {
            weatherCondition = (WeatherCondition) iconMap.get("99");
        }
        
        return weatherCondition;
    }
    
    private static void initIconMap(Context context) {
    	// Entries go in by ascending code. Only the explicit index passed to each condition
    	// decides the description position, not the insertion order.
    	iconMap = new TreeMap();
        // index 0
        iconMap.put("00", new WeatherCondition(0, R.drawable.weather_00_selector));
        // index 1
        iconMap.put("01", new WeatherCondition(1, R.drawable.weather_01_selector));
        // index 2
        iconMap.put("02", new WeatherCondition(2, R.drawable.weather_02_selector));
        // index 3
        iconMap.put("03", new WeatherCondition(3, R.drawable.weather_03_selector));
        // index 4
        iconMap.put("04", new WeatherCondition(4, R.drawable.weather_04_selector));
        // index 5
        iconMap.put("05", new WeatherCondition(5, R.drawable.weather_05_selector));
        // index 6
        iconMap.put("06", new WeatherCondition(6, R.drawable.weather_06_selector));
        // index 7
        iconMap.put("07", new WeatherCondition(7, R.drawable.weather_07_selector));
        // index 8
        iconMap.put("08", new WeatherCondition(8, R.drawable.weather_08_selector));
        // index 9
        iconMap.put("09", new WeatherCondition(9, R.drawable.weather_09_selector));
        // index 10
        iconMap.put("10", new WeatherCondition(10, R.drawable.weather_10_selector));
        // index 11
        iconMap.put("11", new WeatherCondition(11, R.drawable.weather_11_selector));
        // index 12
        iconMap.put("12", new WeatherCondition(12, R.drawable.weather_12_selector));
        // index 13
        iconMap.put("13", new WeatherCondition(13, R.drawable.weather_13_selector));
        // index 14
        iconMap.put("14", new WeatherCondition(14, R.drawable.weather_14_selector));
        // index 15
        iconMap.put("15", new WeatherCondition(15, R.drawable.weather_15_selector));
        // index 16
        iconMap.put("16", new WeatherCondition(16, R.drawable.weather_16_selector));
        // index 17
        iconMap.put("17", new WeatherCondition(17, R.drawable.weather_17_selector));
        // index 18
        iconMap.put("18", new WeatherCondition(18, R.drawable.weather_18_selector));
        // index 19
        iconMap.put("19", new WeatherCondition(19, R.drawable.weather_19_selector));
        // index 20
        iconMap.put("20", new WeatherCondition(20, R.drawable.weather_20_selector));
        // index 21
        iconMap.put("21", new WeatherCondition(21, R.drawable.weather_21_selector));
        // index 22
        iconMap.put("22", new WeatherCondition(22, R.drawable.weather_22_selector));
        // index 23
        iconMap.put("23", new WeatherCondition(23, R.drawable.weather_23_selector));
        // index 24
        iconMap.put("24", new WeatherCondition(24, R.drawable.weather_24_selector));
        // index 25
        iconMap.put("25", new WeatherCondition(25, R.drawable.weather_25_selector));
        // index 26
        iconMap.put("26", new WeatherCondition(26, R.drawable.weather_26_selector));
        // index 27
        iconMap.put("27", new WeatherCondition(27, R.drawable.weather_27_selector));
        // index 28
        iconMap.put("28", new WeatherCondition(28, R.drawable.weather_28_selector));
        // index 29
        iconMap.put("29", new WeatherCondition(29, R.drawable.weather_29_selector));
        // index 30
        iconMap.put("30", new WeatherCondition(30, R.drawable.weather_30_selector));
        // index 31
        iconMap.put("31", new WeatherCondition(31, R.drawable.weather_31_selector));
        // index 32
        iconMap.put("32", new WeatherCondition(32, R.drawable.weather_32_selector));
        // index 33
        iconMap.put("49", new WeatherCondition(33, R.drawable.weather_49_selector));
        // index 34
        iconMap.put("53", new WeatherCondition(34, R.drawable.weather_53_selector)); 
        // index 35
        iconMap.put("54", new WeatherCondition(35, R.drawable.weather_54_selector));
        // index 36
        iconMap.put("55", new WeatherCondition(36, R.drawable.weather_55_selector));
        // index 37
        iconMap.put("56", new WeatherCondition(37, R.drawable.weather_56_selector));
        // index 38
        iconMap.put("57", new WeatherCondition(38, R.drawable.weather_57_selector));
        // index 39
        iconMap.put("58", new WeatherCondition(39, R.drawable.weather_58_selector));        
        // index 40
        iconMap.put("99", new WeatherCondition(40, R.drawable.weather_99_selector)); 
        
    }
}
