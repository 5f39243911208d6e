/*
 * Turns the weather server's JSON into WeatherInfo objects for BusinessUtil. Both response shapes
 * come wrapped as code 0 plus a data object. parseWeatherSmart reads the short-keyed shape, with
 * current block l, daily object f and air quality p. parseWeather reads the long-keyed shape,
 * where l has named fields and f is an array. Each returns the filled object, or an empty
 * WeatherInfo instead of null when anything fails, because the exceptions of every helper are
 * caught there.
 */
package com.draberen.weather.lib.log;

import android.text.TextUtils;

import com.draberen.weather.lib.WeatherUtils;
import com.draberen.weather.lib.bean.AirQuality;
import com.draberen.weather.lib.bean.DailyForecast;
import com.draberen.weather.lib.bean.WeatherInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser
{
    /**
     * Reads l7 as an HH:mm local time, places it on today's date in the device's default timezone,
     * and returns the epoch in seconds as text. A time more than six hours ahead is taken as
     * yesterday: at 01:00, an l7 of 23:30 parses to 22.5 hours ahead, so one day is subtracted.
     * Any failure, including an l7 that is missing or not a string, returns an empty string.
     */
    private static String getLocalEpoch(JSONObject json)
    {
        String ret = "";
        try
        {
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            String today = format.format(date);
            String localEpochStr = (String) json.get("l7");
            String epochString = today + " " + localEpochStr;
            SimpleDateFormat formatLocalEpoch = new SimpleDateFormat(
                    "yyyy.MM.dd HH:mm");
            Date localDate = formatLocalEpoch.parse(epochString);
            long localTime = localDate.getTime();
            long current = System.currentTimeMillis();
            if (localTime - current > 6 * 60 * 60 * 1000)
            {
                localTime = localTime - 24 * 60 * 60 * 1000;
            }
            ret = "" + localTime / 1000;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null when l is absent or null; otherwise it reads the named fields. An l that is not
     * an object leaves currentJson null and throws NullPointerException, which parseWeather
     * catches.
     */
    public static WeatherInfo parseCurrent(JSONObject json)
    {
        WeatherInfo ret = null;
        if (json.has("l") && !json.isNull("l"))
        {
            ret = new WeatherInfo();
            JSONObject currentJson = json.optJSONObject("l");
            if (currentJson.has("temp_c") && !currentJson.isNull("temp_c"))
            {
                // optInt truncates a decimal to an int, so 21.7 is stored as 21.
                ret.tempC = "" + currentJson.optInt("temp_c");
            }
            else
            {
                ret.tempC = "?";
            }
            if (currentJson.has("temp_f") && !currentJson.isNull("temp_f"))
            {
                ret.tempF = "" + currentJson.optInt("temp_f");
            }
            else
            {
                // Fahrenheit can be calculated from temperature in Celsius.
                // Here if it's not available and Celsius is unknown we
                // cannot show it neither, so go unknown
                if ("?".equals(ret.tempC))
                {
                    ret.tempF = "?";
                }
                else
                {
                    float f = WeatherUtils.parseFloatOrZero(ret.tempC);
                    ret.tempF = "" + ((int) WeatherUtils.celsiusToFahrenheit(f));
                }
            }
            // A missing feels-like value becomes 0 rather than ?, because optInt defaults to zero.
            ret.feelsLikeC = "" + currentJson.optInt("feelslike_c");
            ret.feelsLikeF = "" + currentJson.optInt("feelslike_f");
            ret.humidity = currentJson.optString("relative_humidity");
            ret.windDir = currentJson.optString("wind_dir");
            // Multiplying wind_kph by 10/36 converts km/h to m/s, so 18 becomes 5.0. Locale.US
            // keeps a dot as the decimal separator, and a missing wind_kph gives NaN from
            // optDouble, which prints as NaN.
            ret.windSpeed = String.format(Locale.US, "%.1f",
                    currentJson.optDouble("wind_kph") * 10 / 36);
            ret.localEpoch = currentJson.optString("local_epoch");
            ret.icon = currentJson.optString("icon");
            String localTzLong = currentJson.optString("local_tz_long");
            // timezone is only assigned for a non-empty local_tz_long and otherwise keeps
            // WeatherInfo's own default.
            if (!TextUtils.isEmpty(localTzLong))
            {
                ret.timezone = localTzLong;
            }
            ret.compare = currentJson.optInt("compare");
            ret.compareF = currentJson.optInt("compare_f");
        }
        return ret;
    }

    /**
     * Reads the short-keyed f object: f0 is one date string copied to every day, and f1 is the
     * array of days, each with fd low, fc high, fa icon and fi description. Returns null when f is
     * absent or not an object, or when f1 is missing or empty.
     */
    public static ArrayList parseDailyList(JSONObject json)
    {
        ArrayList forecastList = null;
        if (json.has("f") && !json.isNull("f"))
        {
            JSONObject dailyCast = json.optJSONObject("f");
            if (dailyCast == null)
            {
                return forecastList;
            }
            JSONArray jsonArray = dailyCast.optJSONArray("f1");
            String date = dailyCast.optString("f0");
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            // Characters 6 and 7 of f0 are read as a day of the month and compared only with
            // yesterday's day of the month, not with its month or year. An f0 shorter than eight
            // characters, or with non-digits there, throws, and the caller catches it.
            String preDay = date.substring(6, 8);
            int startIndex = 0;
            // skip the first entry when the forecast begins with yesterday
            if (yesterday.get(Calendar.DAY_OF_MONTH) == (new Integer(preDay)).intValue())
            {
                startIndex = 1;
            }
            if (jsonArray != null && jsonArray != JSONObject.NULL
                    && jsonArray.length() > 0)
            {
                forecastList = new ArrayList();
                DailyForecast forecast = null;
                for (int i = startIndex; i < jsonArray.length(); i++)
                {
                    JSONObject dayJson = jsonArray.optJSONObject(i);
                    if (dayJson != null)
                    {
                        forecast = new DailyForecast();
                        forecast.date = date;
                        forecast.lowCelsius = dayJson.optString("fd");
                        forecast.highCelsius = dayJson.optString("fc");
                        forecast.icon = dayJson.optString("fa");
                        forecast.description = dayJson.optString("fi");
                        forecastList.add(forecast);
                    }
                    else
                    {
                        // a day that is not an object ends the list, so the days before it keep their places
                        break;
                    }
                }
            }
        }
        return forecastList;
    }

    /**
     * Reads the long-keyed f array and keeps at most its first five days, so a seven-day array
     * yields five forecasts. Returns null when f is absent or null, and an empty list when f is
     * present but is not a non-empty array.
     */
    public static ArrayList parseForecastList(JSONObject json)
    {
        ArrayList forecastList = null;
        if (json.has("f") && !json.isNull("f"))
        {
            JSONArray jsonArray = json.optJSONArray("f");
            forecastList = new ArrayList();
            if (jsonArray != null && jsonArray.length() > 0)
            {
                forecastList = new ArrayList();
                int forecastNum = (jsonArray.length() > 5) ? 5 : jsonArray
                        .length();
                DailyForecast forecast = null;
                for (int i = 0; i < forecastNum; i++)
                {
                    JSONObject dayJson = jsonArray.optJSONObject(i);
                    if (dayJson != null)
                    {
                        forecast = new DailyForecast();
                        // date holds this day's own epoch text, unlike parseDailyList, which
                        // copies one shared date to every day.
                        forecast.date = dayJson.optString("epoch");
                        // low and high are optional objects; when one is absent, its Celsius and
                        // Fahrenheit fields are not set here, and formatWeather does not fill them
                        // later.
                        if (dayJson.has("low") && !dayJson.isNull("low"))
                        {
                            forecast.lowCelsius = dayJson.optJSONObject("low")
                                    .optString("celsius");
                            forecast.lowFahrenheit = dayJson.optJSONObject("low")
                                    .optString("fahrenheit");
                        }
                        if (dayJson.has("high") && !dayJson.isNull("high"))
                        {
                            forecast.highCelsius = dayJson.optJSONObject("high")
                                    .optString("celsius");
                            forecast.highFahrenheit = dayJson
                                    .optJSONObject("high")
                                    .optString("fahrenheit");
                        }
                        forecast.icon = dayJson.optString("icon");
                        forecastList.add(forecast);
                    }
                    else
                    {
                        // a day that is not an object ends the list, so the days before it keep their places
                        break;
                    }
                }
            }
        }
        return forecastList;
    }

    /**
     * Returns null when p is absent or null; otherwise p1, p2 and p9 become level, aqi and
     * description, each an empty string when missing.
     */
    public static AirQuality parseAirQuality(JSONObject json)
    {
        AirQuality ret = null;
        if (json.has("p") && !json.isNull("p"))
        {
            ret = new AirQuality();
            JSONObject aqi = json.optJSONObject("p");
            ret.level = aqi.optString("p1");
            ret.aqi = aqi.optString("p2");
            ret.description = aqi.optString("p9");
        }
        return ret;
    }

    /**
     * Only code 0 with a non-null data object that has a current block yields a parsed result, and
     * even then the daily list may be null. The air quality text becomes an int only when
     * WeatherUtils.isNumeric accepts it; otherwise aqi is -1, as it also is when p is missing.
     */
    public static WeatherInfo parseWeatherSmart(String content)
    {
        if(!TextUtils.isEmpty(content)){
            try
            {
                JSONObject json = new JSONObject(content);
                int respCode = json.optInt("code", -1);
                if(respCode == 0) {
                    if (json.has("data") && !json.isNull("data"))
                    {
                        JSONObject data = json.optJSONObject("data");
                        WeatherInfo weatherInfo = parseCurrentBlock(data);
                        if (weatherInfo != null)
                        {
                            weatherInfo.dailyForecasts = parseDailyList(data);
                            AirQuality aqi = parseAirQuality(data);
                            if (aqi != null)
                            {
                                weatherInfo.aqi = WeatherUtils
                                        .isNumeric(aqi.aqi) ? Integer
                                        .valueOf(aqi.aqi) : -1;
                            }
                            else
                            {
                                weatherInfo.aqi = -1;
                            }
                            return weatherInfo;
                        }
                    }
                }
            }catch (Exception e)
            {
                Logger.debug("JsonParser", "parseWeahterSmart error", e);
            }
        }
        // Failure is signalled by an empty WeatherInfo, not null, so callers still receive an
        // object and tag it with their own locationKey.
        return new WeatherInfo();
    }
    
    /**
     * Uses the same envelope check as parseWeatherSmart, but for the long-keyed shape; it reads no
     * air quality, and loadCachedWeather sets aqi to -1 afterwards.
     */
    public static WeatherInfo parseWeather(String content)
    {
        if(!TextUtils.isEmpty(content)){
            try
            {
                JSONObject json = new JSONObject(content);
                int respCode = json.optInt("code", -1);
                if(respCode == 0) {
                    if (json.has("data") && !json.isNull("data"))
                    {
                        JSONObject data = json.optJSONObject("data");
                        WeatherInfo weatherInfo = parseCurrent(data);
                        if (weatherInfo != null)
                        {
                            ArrayList forecasts = parseForecastList(data);
                            weatherInfo.dailyForecasts = forecasts;
                            return weatherInfo;
                        }
                    }
                }
            }catch (Exception e)
            {
                Logger.debug("JsonParser", "parseWeahterSmart error", e);
            }
        }
        return new WeatherInfo();
    }
    
    /**
     * Maps the short keys of l: l1 Celsius, l2 humidity digits, l3 wind speed, l4 wind direction,
     * l5 icon, body_feel feels-like Celsius, and l7 through getLocalEpoch. No Fahrenheit is read
     * here; normalizeWeather derives it later.
     */
    private static WeatherInfo parseCurrentBlock(JSONObject json)
    {
        WeatherInfo ret = null;
        if (json.has("l") && !json.isNull("l"))
        {
            ret = new WeatherInfo();
            JSONObject blockJson = json.optJSONObject("l");
            
            ret.tempC = blockJson.optString("l1");
            ret.localEpoch = getLocalEpoch(blockJson);
            ret.icon = blockJson.optString("l5");
            ret.windDir = blockJson.optString("l4");
            ret.windSpeed = blockJson.optString("l3");
            ret.humidity = blockJson.optString("l2");
            ret.compare = blockJson.optInt("compare");
            ret.compareF = blockJson.optInt("compare_f");
            ret.feelsLikeC = blockJson.optString("body_feel");
        }
        return ret;
    }
}
