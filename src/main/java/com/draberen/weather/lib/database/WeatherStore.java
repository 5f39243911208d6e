/*
 * Caches one WeatherInfo per location key in the weather_provider table. It converts between the
 * object and a flat row of current conditions, up to five forecast days and comparison values. All
 * database access takes the static lock, which every WeatherStore instance shares. Java monitors
 * are reentrant, so save can call findByLocationKey and then insert or update while holding the
 * lock. save picks insert or update by looking the key up first. Each operation gets a database
 * from the shared DatabaseHelper and closes it before releasing the lock.
 */
package com.draberen.weather.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draberen.weather.lib.bean.DailyForecast;
import com.draberen.weather.lib.bean.WeatherInfo;

import java.util.ArrayList;

public class WeatherStore {

    /**
     * Public and static, so any code in the process can synchronize with these reads and writes.
     */
    public static Object lock = new Object();

    private Context context;

    private DatabaseHelper helper;

    private String tableName = "weather_provider";

    public WeatherStore(Context context) {
        this.context = context;
        this.helper = DatabaseHelper.getInstance(context);
    }

    /**
     * A missing or empty key returns false without touching the database.
     */
    public boolean save(WeatherInfo info) {
        if (info == null || TextUtils.isEmpty(info.locationKey)) {
            return false;
        }
        boolean result = false;
        synchronized (lock) {
            // The lookup and the write happen under one hold of the lock, so another WeatherStore
            // cannot insert the same key in between.
            WeatherInfo exists = findByLocationKey(info.locationKey);
            if(exists == null) {
                result = insert(info);
            } else {
                result = update(info);
            }
        }
        return result;
    }

    /**
     * 新增天气信息到数据库
     * 
     * @param info 待插入天气信息
     * @return true 添加成功
     */
    public boolean insert(WeatherInfo info) {
        if (info == null || TextUtils.isEmpty(info.locationKey)) {
            return false;
        }
        boolean result = false;
        synchronized (lock) {
            // Checks again even when called from save, so a direct call for an existing key
            // returns false instead of adding a second row.
            WeatherInfo exists = findByLocationKey(info.locationKey);
            if(exists == null) {
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues values = toValues(info);
                if(values != null) {
                    long id = db.insert(tableName, null, values);
                    db.close();
                    // SQLiteDatabase.insert returns -1 on failure, so any positive row id counts
                    // as success.
                    result = id > 0;
                }
            }
        }
        return result;
    }

    public WeatherInfo findByLocationKey(String key) {
        if(key == null || TextUtils.isEmpty(key)) {
            return null;
        }
        WeatherInfo weatherInfo = null;
        synchronized (lock) {
            SQLiteDatabase db = helper.getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append(tableName)
               .append(" where locationkey = ?");
            // The key is bound as a parameter, and only the first matching row is converted.
            Cursor cursor = db.rawQuery(sql.toString(), new String[] { key });
            if(cursor.moveToFirst()) {
                weatherInfo = fromCursor(cursor);
            }
            if(cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return weatherInfo;
    }

    /**
     * 修改天气信息
     * 
     * @param info
     * @return true 修改成功
     */
    public boolean update(WeatherInfo info) {
        if (info == null) {
            return false;
        }
        boolean result = false;
        synchronized (lock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = toValues(info);
            if(values != null) {
                // Without wildcard characters, LIKE acts as an equality test, except that SQLite
                // compares ASCII letters ignoring case and any % or _ in the key acts as a
                // wildcard. Every matching row is overwritten, and the returned count is the
                // number of rows changed.
                long update = db.update(tableName, values, "locationkey like ?", new String[] { info.locationKey });
                db.close();
                result = update > 0;
            }
        }
        return result;
    }

    private ContentValues toValues(WeatherInfo info) {
        if (info == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("locationkey", info.locationKey);
        values.put("pubdate", info.localEpoch);
        values.put("weatherCode", info.icon);
        values.put("temp", info.tempC);
        values.put("fahrenheitTemp", info.tempF);
        values.put("realFeelTemp", info.feelsLikeC);
        values.put("realFeelFahrenheitTemp", info.feelsLikeF);
        values.put("relativeHumidity", info.humidity);
        values.put("windDirection", info.windDir);
        values.put("windSpeed", info.windSpeed);
        values.put("AQI", info.aqi);

        values.put("compC", info.compare);
        values.put("compF", info.compareF);

        // to save five daily forecast
        if (info.dailyForecasts != null) {
            // Caps the forecast at five days to match the five column blocks. Seven entries store
            // days 1 to 5. Three entries set only _1 to _3, leaving _4 and _5 unchanged on update
            // and null on insert.
            int fsize = info.dailyForecasts.size() > 5 ? 5 : info.dailyForecasts.size();
            for (int i = 0; i < fsize; i++) {
                values.put("_" + (i + 1) + "date", info.dailyForecasts.get(i).date);
                values.put("_" + (i + 1) + "forecastCode", info.dailyForecasts.get(i).icon);
                values.put("_" + (i + 1) + "lowtemp", info.dailyForecasts.get(i).lowCelsius);
                values.put("_" + (i + 1) + "hightemp", info.dailyForecasts.get(i).highCelsius);
                values.put("_" + (i + 1) + "lowFahrenheitTemp", info.dailyForecasts.get(i).lowFahrenheit);
                values.put("_" + (i + 1) + "highFahrenheitTemp", info.dailyForecasts.get(i).highFahrenheit);
                // The description field is stored in the sunRiseAndSet column, and fromCursor
                // reads it back from there.
                values.put("_" + (i + 1) + "sunRiseAndSet", info.dailyForecasts.get(i).description);
            }
        }

        values.put("last_update", info.lastUpdate);
        return values;
    }

    /**
     * Expects a cursor positioned on a weather_provider row. It always produces five DailyForecast
     * entries, so a row inserted with three days reads back with two extra entries whose fields
     * are null.
     */
    public static WeatherInfo fromCursor(Cursor cursor) {
        WeatherInfo info = new WeatherInfo();
        info.locationKey = cursor.getString(cursor.getColumnIndex("locationkey"));
        info.localEpoch = cursor.getString(cursor.getColumnIndex("pubdate"));
        info.icon = cursor.getString(cursor.getColumnIndex("weatherCode"));
        info.tempC = cursor.getString(cursor.getColumnIndex("temp"));
        info.tempF = cursor.getString(cursor.getColumnIndex("fahrenheitTemp"));
        info.feelsLikeC = cursor.getString(cursor.getColumnIndex("realFeelTemp"));
        info.feelsLikeF = cursor.getString(cursor.getColumnIndex("realFeelFahrenheitTemp"));
        info.humidity = cursor.getString(cursor.getColumnIndex("relativeHumidity"));
        info.windDir = cursor.getString(cursor.getColumnIndex("windDirection"));
        info.windSpeed = cursor.getString(cursor.getColumnIndex("windSpeed"));
        info.aqi = cursor.getInt(cursor.getColumnIndex("AQI"));

        info.dailyForecasts = new ArrayList<DailyForecast>();
        for (int i = 0; i < 5; i++) {
            DailyForecast dailyForecast = new DailyForecast();
            dailyForecast.date = cursor.getString(cursor.getColumnIndex("_" + (i + 1) + "date"));
            dailyForecast.icon = cursor.getString(cursor.getColumnIndex("_" + (i + 1) + "forecastCode"));
            dailyForecast.lowCelsius = cursor.getString(cursor.getColumnIndex("_" + (i + 1) + "lowtemp"));
            dailyForecast.highCelsius = cursor.getString(cursor.getColumnIndex("_" + (i + 1) + "hightemp"));
            dailyForecast.lowFahrenheit = cursor.getString(cursor.getColumnIndex("_" + (i + 1)
                    + "lowFahrenheitTemp"));
            dailyForecast.highFahrenheit = cursor.getString(cursor.getColumnIndex("_" + (i + 1)
                    + "highFahrenheitTemp"));
            dailyForecast.description = cursor.getString(cursor.getColumnIndex("_" + (i + 1)
                    + "sunRiseAndSet"));
            info.dailyForecasts.add(dailyForecast);
        }

        // last_update is read as a long, and compC and compF as ints, matching the values toValues
        // put for them.
        info.lastUpdate = cursor.getLong(cursor
                .getColumnIndex("last_update"));
        info.compare = cursor.getInt(cursor.getColumnIndex
                ("compC"));
        info.compareF = cursor.getInt(cursor.getColumnIndex
                ("compF"));
        return info;
    }
}
