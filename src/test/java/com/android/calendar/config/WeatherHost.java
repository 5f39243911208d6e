package com.android.calendar.config;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.android.calendar.GeneralPreferences;
import com.draberen.weather.lib.bean.CityInfo;
import com.draberen.weather.lib.database.CityDatabaseHelper;
import com.draberen.weather.lib.database.DatabaseHelper;
import com.draberen.weather.lib.database.LocationStore;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.weather.WeatherServer;

/**
 * The weather's part of the host (TestHost.registerStandIns): the weather server's stand-in, the
 * device's position and the weather setting.
 */
public final class WeatherHost {
    private static WeatherServer server;

    private WeatherHost() {
    }

    /**
     * Starts the weather server's stand-in once and points the app at it (its setting
     * weather_server); the server forgets its forecasts and the weather's singletons forget the
     * last test's app, as in a new process.
     */
    public static WeatherServer register() {
        try {
            if (server == null) {
                server = WeatherServer.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.clear();
        newProcess();
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_update_service", Context.MODE_PRIVATE)
                .edit().putString("weather_server", server.url()).commit();
        return server;
    }

    /** The app's weather singletons forget what they held, as in a new process of the app. */
    public static void newProcess() {
        try {
            for (Class<?> type : new Class<?>[] {DatabaseHelper.class, CityDatabaseHelper.class,
                    LocationStore.class, WeatherInfoHelper.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The weather setting (settings, Weather). */
    public static void showWeather(boolean shown) {
        GeneralPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(GeneralPreferences.KEY_SHOW_WEATHERS, shown).commit();
    }

    /**
     * Puts the device at latitude,longitude (Android's last known position) and gives the
     * weather server the forecast of the city there, from the app's city list: days
     * "code low high" (Celsius) from today, ';'-separated, e.g. "01 10 20;07 8 15". Returns the
     * city.
     */
    public static CityInfo weatherAt(double latitude, double longitude, String days) {
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(latitude);
        position.setLongitude(longitude);
        position.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
        CityInfo city = CityDatabaseHelper.getInstance(app).getCityByLocation(position);
        if (city == null) {
            throw new IllegalArgumentException("no city of the app's list near " + latitude + "," + longitude);
        }
        List<WeatherServer.Day> forecast = new ArrayList<>();
        for (String day : days.split(";")) {
            String[] parts = day.trim().split("\\s+");
            if (parts.length != 3) {
                throw new IllegalArgumentException("not \"code low high\": " + day);
            }
            forecast.add(new WeatherServer.Day(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
        }
        server.putForecast(city.cityId, Double.parseDouble(city.latitude), Double.parseDouble(city.longitude),
                forecast);
        return city;
    }
}
