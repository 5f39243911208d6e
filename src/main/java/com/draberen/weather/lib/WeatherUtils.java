/*
 * Static helpers for checking network availability, converting Celsius to Fahrenheit rounded to
 * one decimal, and checking or leniently parsing numeric strings. The methods share no state.
 */
package com.draberen.weather.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.draberen.weather.lib.log.Logger;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用函数集
 */
public class WeatherUtils {

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as unavailable.
        return activeNetInfo != null && activeNetInfo.isAvailable();
    }

    /**
     * 摄氏度转华氏度，保留一位小数
     */
    public static float celsiusToFahrenheit(float celsius) {
        // English locale forces a '.' decimal separator, so Float.valueOf can parse the formatted
        // text.
        DecimalFormat df = (DecimalFormat) DecimalFormat
                .getInstance(Locale.ENGLISH);
        df.applyPattern("##0.0");
        // Example: 36.6 gives 97.88, formatted as "97.9".
        String ss = df.format(celsius * 1.8f + 32);
        float value = 0.0f;
        try {
            value = Float.valueOf(ss);
        } catch (NumberFormatException e) {
            // On a parse failure, 0.0 is returned.
            Logger.debug("Excepition", "TempC2TempF", e);
        }
        return value;
    }

    /**
     * 判断一个字符串是否是数字
     */
    public static boolean isNumeric(String strNum) {
        if (TextUtils.isEmpty(strNum)) {
            return false;
        }
        // matches() requires the whole string to be ASCII digits, so "-5" and "3.2" are false.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(strNum).matches();
    }

    /**
     * parse float of a string,
     * if the string is not a number string, return default value of 0.
     */
    public static float parseFloatOrZero(String param) {
        if (TextUtils.isEmpty(param)) {
            return 0f;
        }
        // Dots are stripped only for this check, so "1.2.3" passes here, then fails parsing and
        // returns 0. "-1" returns 0.
        if (TextUtils.isDigitsOnly(param.replace(".", ""))) {
            try {
                return Float.parseFloat(param);
            } catch (NumberFormatException e) {
                return 0f;
            }
        }
        return 0f;
    }
}
