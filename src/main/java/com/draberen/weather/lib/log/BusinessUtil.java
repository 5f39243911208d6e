/*
 * Fetches weather for a city and prepares it for display. getWeather first reloads the shared
 * serverUrl from preferences and then takes one of two paths. A numeric id is signed into a zh.php
 * request, parsed with parseWeatherSmart and normalized. Any other id is resolved in the city
 * database, and its coordinates are signed into an other.php request, parsed with parseWeather and
 * formatted. Both paths download through HttpFetcher with retries and skip the cleanup when
 * localEpoch is nothing_publish.
 */
package com.draberen.weather.lib.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.draberen.weather.lib.TextNormalizer;
import com.draberen.weather.lib.WeatherUtils;
import com.draberen.weather.lib.bean.CityInfo;
import com.draberen.weather.lib.bean.DailyForecast;
import com.draberen.weather.lib.bean.WeatherInfo;
import com.draberen.weather.lib.database.CityDatabaseHelper;
import com.draberen.weather.lib.database.WeatherStore;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/********* Do not comment this tag. <BaseDes> ********************

 * Business工具类，获取天气，位置相关

**** Do not comment this tag. </BaseDes> *****************/
public class BusinessUtil
{
    /** Where the weather is asked: the preference weather_server of pref_update_service. */
    static String serverUrl = "https://forecast.example/";
    
    /**
     * Returns the MD5 of uri followed by key as 32 lowercase hex digits, or an empty string when
     * no MD5 digest can be obtained. Each char is cast to a byte, so only its low 8 bits reach the
     * digest; characters above 255 are not encoded as UTF-8.
     */
    private static String sign(String uri,String key)
    {
        MessageDigest md5;
        try
        {
            md5 = MessageDigest.getInstance("MD5");
        }
        catch (Exception e)
        {
            Logger.debug("BusinessUtil", "md5 error", e);
            return "";
        }
        String message = uri + key;
        char[] charArr = message.toCharArray();
        byte[] byteArr = new byte[charArr.length];
        for (int i = 0; i < charArr.length; i++)
        {
            byteArr[i] = (byte) charArr[i];
        }
        byte[] strBytes = md5.digest(byteArr);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < strBytes.length; i++)
        {
            // Masking with 0xff turns the signed byte into 0..255, so -1 becomes 255 and prints as
            // ff rather than as a negative number.
            int val = ((int) strBytes[i]) & 0xff;
            // Values below 16 print as a single hex digit, so a leading zero keeps every byte at
            // two digits: 10 becomes 0a.
            if (val < 16)
            {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        String mac = hexValue.toString();
        return mac;
    }
    
    /**
     * Returns null for a null or empty id. The signed text is exactly the query before key, so
     * city id 101 gives zh.php?city_id=101&key= followed by the sign of city_id=101 with the fixed
     * key string. The current serverUrl is used, which getWeather refreshes.
     */
    public static String buildCityUrl(String cityId)
    {
        if(TextUtils.isEmpty(cityId))
        {
            return null;
        }

        String arg = "city_id=" + cityId;
        String url = serverUrl + "zh.php?" + arg + "&key="
                + sign(arg, "YOUR_API_SECRET");
        return url;
    }

    /**
     * Returns null if either coordinate is null or empty. The query keeps its & but the signed
     * text drops every &: latitude 30 and longitude 120 are sent as latitude=30&longitude=120 and
     * signed as latitude=30longitude=120.
     */
    public static String buildCoordUrl(String lat,
            String lon)
    {
        if ((TextUtils.isEmpty(lon)) || (TextUtils.isEmpty(lat)))
        {
            return null;
        }
        else
        {
            String param = "latitude=" + lat + "&longitude=" + lon;
            String url = serverUrl + "other.php?" + param
                    + "&key="
                    + sign(param.replaceAll("&", ""), "YOUR_API_SECRET");
            return url;
        }
    }

    /**
     * Returns null for a null or empty city without touching serverUrl. Otherwise serverUrl is
     * overwritten before either URL is built, and every later call to the build methods uses that
     * server until the next getWeather. WeatherUtils.isNumeric decides which path runs.
     */
    public static WeatherInfo getWeather(Context context, String city)
    {
        WeatherInfo info = null;
        if (TextUtils.isEmpty(city))
        {
            return info;
        }
        // serverUrl is one static shared by all callers, so calls on different threads write to
        // the same value.
        serverUrl = context.getSharedPreferences("pref_update_service", Context.MODE_PRIVATE)
                .getString("weather_server", "https://forecast.example/");
        if (WeatherUtils.isNumeric(city))
        {
            return fetchWeather(context, city);
        }
        else
        {
            return loadCachedWeather(context, city);
        }
    }

    /**
     * Resolves the id to a CityInfo through CityDatabaseHelper and downloads weather for its
     * latitude and longitude. It returns null only when the city is not in the database; a failed
     * download or parse still yields the object that parseWeather returns, tagged with the id.
     */
    private static WeatherInfo loadCachedWeather(Context context, String city)
    {
        WeatherInfo info = null;
        CityDatabaseHelper helper = CityDatabaseHelper.getInstance(context);
        CityInfo cityInfo = helper.getCityByCityId(city);
        if (cityInfo != null)
        {
            String result = downloadContent(buildCoordUrl(cityInfo.latitude,
                    cityInfo.longitude));
            info = JsonParser.parseWeather(result);
            if (info != null)
            {
                info.locationKey = city;
                // weather looked up by coordinates has no aqi.
                info.aqi = -1;
                // The nothing_publish marker skips formatting, so such a result keeps its raw
                // icon, wind text and humidity.
                if (!"nothing_publish".equals(info.localEpoch))
                {
                    formatWeather(context, info);
                }
            }
        }
        return info;
    }

    /**
     * Downloads by city id from the zh.php endpoint. The empty object that parseWeatherSmart
     * returns on failure still gets locationKey and is normalized unless its localEpoch is
     * nothing_publish.
     */
    private static WeatherInfo fetchWeather(Context context, String city)
    {
        WeatherInfo info = null;
        if (TextUtils.isEmpty(city))
        {
            return info;
        }
        String result = downloadContent(buildCityUrl(city));
        info = JsonParser.parseWeatherSmart(result);
        if (info == null)
        {
            return null;
        }
        info.locationKey = city;
        if (!"nothing_publish".equals(info.localEpoch))
        {
            normalizeWeather(context, info);
        }
        return info;
    }

    /**
     * to add icon, some data formatted, and etc for weather info.
     */
    private static void normalizeWeather(Context context, WeatherInfo info)
    {
        if (info == null)
        {
            return;
        }
        
        // An empty Celsius reading marks both scales unknown with ?; otherwise Fahrenheit is
        // always derived from Celsius here.
        if (TextUtils.isEmpty(info.tempC))
        {
            info.tempC = "?";
            info.tempF = "?";
        }
        else
        {
            info.tempF = celsiusToFahrenheit(info.tempC);
        }
        // feelsLikeF is derived even when feelsLikeC is empty, and in that case
        // celsiusToFahrenheit returns an empty string.
        info.feelsLikeF = celsiusToFahrenheit(info.feelsLikeC);
        // The raw digits gain a percent sign here: 45 becomes 45%, and a value outside 0..100 or
        // one that is not plain digits becomes ?.
        info.humidity = formatHumidity(info.humidity);
        if (info.dailyForecasts != null && info.dailyForecasts.size() > 0)
        {
            // A missing high for the first day is filled before the conversion loop below, so it
            // also gets a Fahrenheit value. It comes from the WeatherStore record with the same
            // locationKey, or else from the current temperature.
            if (TextUtils.isEmpty(info.dailyForecasts.get(0).highCelsius))
            {
                WeatherStore store = new WeatherStore(context);
                WeatherInfo weatherInfo = store
                        .findByLocationKey(info.locationKey);
                // A stored record is read at its first forecast, so it needs a non-empty forecast
                // list.
                if (weatherInfo != null)
                    info.dailyForecasts.get(0).highCelsius = weatherInfo
                            .dailyForecasts.get(0).highCelsius;
                else
                {
                    info.dailyForecasts.get(0).highCelsius = info.tempC;
                }
            }
            // A first day without an icon takes the icon of the current conditions.
            if (TextUtils.isEmpty(info.dailyForecasts.get(0).icon))
            {
                info.dailyForecasts.get(0).icon = info.icon;
            }
            
            // Every day, including the first after the fills above, gets Fahrenheit text from its
            // Celsius text; placeholders come back as an empty string or ?.
            for (DailyForecast forecase : (ArrayList<DailyForecast>) info.dailyForecasts)
            {
                forecase.highFahrenheit = celsiusToFahrenheit(forecase.highCelsius);
                forecase.lowFahrenheit = celsiusToFahrenheit(forecase.lowCelsius);
            }
        }
    }

    /**
     * Prepares a coordinate-based result. Icons go through TextNormalizer, the wind text becomes a
     * compass code, the first day's description is replaced with the sunrise and sunset times, and
     * an out-of-range humidity becomes ?. Unlike normalizeWeather, it derives no Fahrenheit
     * values, because parseWeather reads or computes them.
     */
    private static void formatWeather(Context context, WeatherInfo info)
    {
        if (info == null)
        {
            return;
        }
        info.icon = TextNormalizer.normalize(info.icon);
        // The compass name becomes a code, so NNE becomes 1 and an unknown name becomes 0.
        info.windDir = windDirToCode(info.windDir);
        if (info.dailyForecasts != null && info.dailyForecasts.size() > 0)
        {
            // add sunrise and sunset info.
            String sunTimes = getSunTimeText(context, info);
            // Only a non-empty result replaces the description, so a city without coordinates or a
            // timezone keeps the text from the response.
            if (!TextUtils.isEmpty(sunTimes))
            {
                info.dailyForecasts.get(0).description = sunTimes;
            }
            for (DailyForecast forecase : (ArrayList<DailyForecast>) info.dailyForecasts)
            {
                forecase.icon = TextNormalizer.normalize(forecase.icon);
            }
        }
        // Unlike formatHumidity, this expects text that already holds a percent sign, because
        // substring is cut at the first %. So 85% stays, while 120% or a non-digit prefix becomes
        // ?.
        if (!TextUtils.isEmpty(info.humidity)
                && !info.humidity.equalsIgnoreCase("?"))
        {
            String regex = "%";
            String percent = info.humidity.substring(0,
                    info.humidity.indexOf(regex));
            // -1 stands for an unparsable value, so a prefix such as 8.5 also fails the range
            // check and becomes ?.
            int percentValue = -1;
            if (!TextUtils.isEmpty(percent) && TextUtils.isDigitsOnly(percent))
            {
                percentValue = Integer.valueOf(percent);
            }
            if (percentValue < 0 || percentValue > 100)
            {
                info.humidity = "?";
            }
        }
    }

    /**
     * get sunrise and sunset for day forecast.
     * @return sunrise|sunset
     */
    private static String getSunTimeText(Context context, WeatherInfo info)
    {
        // Builds hour:minute|hour:minute text for sunrise and sunset from the city's stored
        // coordinates and the response's timezone. It returns null when the timezone or city id is
        // missing, the city is unknown, or the coordinates are empty.
        if (info.timezone == null || TextUtils.isEmpty(info.locationKey))
        {
            return null;
        }
        
        try
        {
            String timezone = info.timezone;
            CityDatabaseHelper cityHelper = CityDatabaseHelper
                    .getInstance(context);
            CityInfo cityInfo = cityHelper.getCityByCityId(info.locationKey);
            if (cityInfo == null)
            {
                return null;
            }
            // The timezone is stored before the coordinate checks, so it is kept even when no sun
            // times can be computed; saveTimezone keeps only the first value for each city.
            saveTimezone(context, info.locationKey, timezone);
            String lat = cityInfo.latitude;
            String lon = cityInfo.longitude;
            if (TextUtils.isEmpty(timezone) || TextUtils.isEmpty(lat)
                    || TextUtils.isEmpty(lon))
            {
                return null;
            }
            // Double.valueOf throws NumberFormatException for coordinates it cannot parse, which
            // is logged below and turns into null. An unknown timezone id falls back to GMT in
            // TimeZone.getTimeZone.
            SunTimes sunTimes = computeSunTimes(new double[] {
                    Double.valueOf(lat), Double.valueOf(lon)
            }, TimeZone.getTimeZone(timezone));
                       
            String sunriseTimeText = sunTimes.getRiseHour() + ":" + sunTimes.getRiseMinute();
            String sunsetTimeText = sunTimes.getSetHour() + ":" + sunTimes.getSetMinute();
            return sunriseTimeText + "|" + sunsetTimeText;
        }
        catch (NumberFormatException e)
        {
            Logger.debug("Excepition", "getSunRiseAndSetText", e);
        }
        return null;
    }

    /**
     * Writes the timezone under the city id only when none is stored yet, so a later, different
     * zone for the same id never replaces the first. commit writes synchronously on the calling
     * thread.
     */
    private static void saveTimezone(Context context, String cityId,
            String timezone)
    {
        SharedPreferences preferences = context.getSharedPreferences(
                "weather_timezone_map", Context.MODE_PRIVATE);
        String stored = preferences.getString(cityId, "");
        if (TextUtils.isEmpty(stored))
        {
            preferences.edit().putString(cityId, timezone).commit();
        }
    }
    
    /**
     * Converts the zone's offset at this moment from milliseconds to hours, so any daylight saving
     * in effect now is included: 28800000 ms gives 8.0 and 19800000 ms gives 5.5. A null array
     * returns null; otherwise index 0 is the latitude and index 1 the longitude, as getSunTimeText
     * passes them.
     */
    public static SunTimes computeSunTimes(double[] latAndLng, TimeZone tz) {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        int offset = tz.getOffset(currentTime);
        double zoneOffset = (offset * 1.0 / 1000) / 3600;
        return null == latAndLng ? null : new SunTimes(latAndLng[0],
                latAndLng[1], date, zoneOffset);
    }    

    /**
     * Maps a sixteen-point wind name, in any case, to a code that runs clockwise from 1 for
     * north-east to 8 for north. NE, NNE and ENE give 1, East gives 2, SE, SSE and ESE give 3,
     * South gives 4, SW, SSW and WSW give 5, West gives 6, NW, NNW and WNW give 7, and North gives
     * 8. Empty input gives an empty string, and any other text, including a single letter like N,
     * gives 0.
     */
    private static String windDirToCode(String windDir)
    {
        if (TextUtils.isEmpty(windDir))
        {
            return "";
        }
        else if ("East".equalsIgnoreCase(windDir))
        {
            return "2";
        }
        else if ("ENE".equalsIgnoreCase(windDir))
        {
            return "1";
        }
        else if ("ESE".equalsIgnoreCase(windDir))
        {
            return "3";
        }
        else if ("NE".equalsIgnoreCase(windDir))
        {
            return "1";
        }
        else if ("NNE".equalsIgnoreCase(windDir))
        {
            return "1";
        }
        else if ("NNW".equalsIgnoreCase(windDir))
        {
            return "7";
        }
        else if ("North".equalsIgnoreCase(windDir))
        {
            return "8";
        }
        else if ("NW".equalsIgnoreCase(windDir))
        {
            return "7";
        }
        else if ("SE".equalsIgnoreCase(windDir))
        {
            return "3";
        }
        else if ("South".equalsIgnoreCase(windDir))
        {
            return "4";
        }
        else if ("SSE".equalsIgnoreCase(windDir))
        {
            return "3";
        }
        else if ("SSW".equalsIgnoreCase(windDir))
        {
            return "5";
        }
        else if ("SW".equalsIgnoreCase(windDir))
        {
            return "5";
        }
        else if ("West".equalsIgnoreCase(windDir))
        {
            return "6";
        }
        else if ("WNW".equalsIgnoreCase(windDir))
        {
            return "7";
        }
        else if ("WSW".equalsIgnoreCase(windDir))
        {
            return "5";
        }
        return "0";
    }
    
    /**
     * Placeholders are checked first: empty input gives an empty string, and the text null or ?
     * gives ?. Plain digits in 0..100 gain a percent sign, so 45 becomes 45%, while 150, -5 or
     * 45.5 become ?.
     */
    private static String formatHumidity(String humidity)
    {
        String ret = placeholderFor(humidity);
        if (ret != null)
        {
            return ret;
        }
        else if (!TextUtils.isEmpty(humidity)
                && TextUtils.isDigitsOnly(humidity))
        {
            int value = Integer.valueOf(humidity);
            if (value < 0 || value > 100)
            {
                return "?";
            }
            return humidity + "%";
        }
        return "?";
    }
    
    /**
     * Returns the placeholder for empty, null-text or ? input. Otherwise the text must parse as a
     * whole number, so 21.5 is logged and gives an empty string. The converted value is cast to
     * int, which drops any fraction, before it is turned back into text.
     */
    public static String celsiusToFahrenheit(String celsius)
    {
        String ret = placeholderFor(celsius);
        if (ret != null)
        {
            return ret;
        }
        
        Integer temp;
        try
        {
            temp = Integer.valueOf(celsius);
        }
        catch (NumberFormatException e)
        {
            Logger.debug("Excepition", "TempC2TempF", e);
            return "";
        }
        temp = (int) WeatherUtils.celsiusToFahrenheit(temp);
        return String.valueOf(temp);
    }
    
    /**
     * Returns the text to show for missing input, or null when the value should be parsed. A null
     * or empty string gives an empty string, and the word null in any case, or ?, gives ?.
     */
    private static String placeholderFor(String celsius)
    {
        if (TextUtils.isEmpty(celsius))
        {
            return "";
        }
        else if ("null".equalsIgnoreCase(celsius) || "?".equals(celsius))
        {
            return "?";
        }
        return null;
    }
    
    /**
     * A null or empty URL, which the build methods return for missing input, yields null without
     * any request. Otherwise the URL and the body are logged, and the body comes from up to three
     * attempts in HttpFetcher.
     */
    private static String downloadContent(String reqUrl)
    {
        String content = null;
        if (TextUtils.isEmpty(reqUrl))
        {
            return content;
        }
        Logger.debug("BusinessUtil", "url:" + reqUrl);
        HttpFetcher httpFetcher = new HttpFetcher();
        content = httpFetcher.fetchWithRetry(reqUrl);
        Logger.debug("BusinessUtil", "content:" + content);
        return content;
    }
}
