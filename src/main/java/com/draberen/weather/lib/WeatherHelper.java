/*
 * Finds weather for the device's current place by chaining background tasks around a saved
 * location. query runs a QueryWeatherTask that reads stored weather for the saved location; after
 * handing that result to the callback, the task calls requestLocationUpdate when isUpdateValid
 * says a refresh is due. updateLocation turns a fix into a city and saves it in LocationStore, and
 * refreshWeather fetches and stores weather for whatever location is saved there.
 * WeatherUpdateTask calls those two in that order, so the fetch uses the city just saved. The
 * saved location is the only state that links these steps.
 */
package com.draberen.weather.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.draberen.weather.lib.location.BaseLocator;
import com.draberen.weather.lib.location.LocatorFactory;
import com.draberen.weather.lib.bean.CityInfo;
import com.draberen.weather.lib.bean.SmartisanLocation;
import com.draberen.weather.lib.bean.WeatherInfo;
import com.draberen.weather.lib.database.CityDatabaseHelper;
import com.draberen.weather.lib.database.LocationStore;
import com.draberen.weather.lib.database.WeatherStore;
import com.draberen.weather.lib.log.BusinessUtil;
import com.draberen.weather.lib.log.Logger;

public class WeatherHelper {

    /**
     * Created on the first requestLocationUpdate and reused after that.
     */
    protected BaseLocator locationClient;
    private Context context;
    public final String providerName = "weather_provider";

    public WeatherHelper(Context context) {
        this.context = context;
    }

    /**
     * The listener is built only on the first call, with that call's callback; later calls reuse
     * the same locator and listener and just ask for a new fix.
     */
    void requestLocationUpdate(WeatherCallback listener) {
        if (locationClient == null) {
            locationClient = LocatorFactory.create(context);
            locationClient.setListener(new WeatherLocationListener(this, listener));
        }
        Logger.debug("WeatherHelper", "WeatherHelper request update with LocationWrapper");
        locationClient.requestLocation();
    }

    /**
     * Returns at once. The stored weather reaches the callback on the main thread, possibly as
     * null, and a location refresh may follow.
     */
    public void query(WeatherCallback callback) {
        QueryWeatherTask refreshworker = new QueryWeatherTask(this, callback);
        refreshworker.execute();
    }

    final Context getContext() {
        return this.context;
    }

    /**
     * Runs on WeatherUpdateTask's background thread. A city found by name comes first and the
     * nearest city by coordinates is the fallback. A null fix or an unresolved city saves nothing,
     * so the previously saved location stays in effect.
     */
    void updateLocation(AMapLocation location) {
            Logger.debug("WeatherHelper","updateLocation:" + location);

            if (location != null) {
                CityDatabaseHelper m = CityDatabaseHelper.getInstance(this.getContext());
                String[] arrHelper = null;
                // Any exception while parsing the address leaves arrHelper null, so the coordinate
                // lookup below is used instead.
                try {
                // province, city, district, district
                arrHelper = geocodeAddress(getContext(), location);
        } catch (Exception e) {
            e.printStackTrace();
        }
                CityInfo cityInfo = null;
        // The name match in findCityByName runs first, and getCityByLocation is tried only when
        // that match returns null.
        if (arrHelper != null) {
                    cityInfo = findCityByAddress(m,arrHelper);
            if (cityInfo == null) {
                        cityInfo = m.getCityByLocation(location);
                    }
        } else {
                    cityInfo = m.getCityByLocation(location);
                }
                Logger.debug("WeatherHelper","ctiy result:" + cityInfo);
        // Only a resolved city replaces the saved location that refreshWeather reads next.
        if (cityInfo != null) {
                    // persist the resolved location
                    SmartisanLocation currentLocation = new SmartisanLocation(cityInfo);
                    LocationStore.getInstance(getContext()).saveLocation(currentLocation);
            }
        }
    }

    /**
     * Returns {province, city, district, district} with one suffix character removed from each
     * name where it applies. Returns null when the fix is null or the province or city is empty
     * after normalizing.
     */
    private String[] geocodeAddress(Context context,final AMapLocation location) {
        Logger.debug("WeatherHelper","getGeocoderResult");
        if (location == null) {
            return null;
        } else {
            Logger.debug("WeatherHelper","geo decode result," + "admin:" + location.getProvince() + ",locality:" + location.getCity() + ",subLocal"
                    + location.getDistrict());
        }
        // When the fix has no province, the city name is used as the administrative area.
        String adminArea = location.getProvince() == null ? location.getCity() : location.getProvince();
        String locality = location.getCity();
        String subLocal = location.getDistrict();

        adminArea = TextNormalizer.normalize(adminArea);
        locality = TextNormalizer.normalize(locality);
        subLocal = TextNormalizer.normalize(subLocal);

        Logger.debug("WeatherHelper",adminArea + "|" + locality + "|" + subLocal);

        if (TextUtils.isEmpty(adminArea) || TextUtils.isEmpty(locality)) {
            return null;
        }
        // strip the administrative suffix from each name
        String adminArea_mark = context.getResources().getString(SuffixResources.adminAreaSuffix);
        String locality_mark = context.getResources().getString(SuffixResources.localitySuffix);
        String subLocal_mark = context.getResources().getString(SuffixResources.subLocalitySuffix);
        String subLocal_mark1 = context.getResources().getString(SuffixResources.subLocalityAltSuffix);
        String[] configHelper = new String[4];
        // Exactly one trailing character is dropped when a suffix matches, so each suffix is
        // assumed to be one character long. A 3-character name ending in a suffix keeps its first
        // 2 characters.
        if (adminArea.trim().endsWith(adminArea_mark) || adminArea.trim().endsWith(locality_mark)) {
            adminArea = adminArea.substring(0, adminArea.length() - 1);
        } else {
            Logger.debug("WeatherHelper","adminArea:" + adminArea);
        }
        if (locality.trim().endsWith(locality_mark)) {
            locality = locality.substring(0, locality.length() - 1);
        } else {
            Logger.debug("WeatherHelper","locality:" + locality);
        }
        // Three suffixes are accepted for districts: both district forms and the city suffix.
        if (subLocal.trim().endsWith(subLocal_mark1) || subLocal.trim().endsWith(subLocal_mark) || subLocal.trim().endsWith(locality_mark)) {
            subLocal = subLocal.substring(0, subLocal.length() - 1);
        } else {
            Logger.debug("WeatherHelper","subLocality:" + subLocal);
        }

        Logger.debug("WeatherHelper",adminArea + "|" + locality + "|" + subLocal);

        // The district fills both of the last two slots, so findCityByName gets the same value for
        // cityCounty and cityParent.
        configHelper[0] = adminArea;
        configHelper[1] = locality;
        configHelper[2] = subLocal;
        configHelper[3] = subLocal;
        return configHelper;
    }

    private CityInfo findCityByAddress(CityDatabaseHelper m, String[] configHelper) {
        return m.findCityByName(configHelper[0], configHelper[1], configHelper[2], configHelper[3]);
    }

    /**
     * Returns null without a network call when no location is saved or its key is empty. Otherwise
     * it fetches weather for the key and saves it to WeatherStore before returning it.
     */
    final WeatherInfo refreshWeather() {
        WeatherInfo weather = null;
        Logger.debug("WeatherHelper","updateWeathers");
        LocationStore l = LocationStore.getInstance(getContext());
        SmartisanLocation location = l.loadLocation();
        if (location != null && !TextUtils.isEmpty(location.locationKey)) {
            weather = BusinessUtil.getWeather(getContext(), location.locationKey);
            new WeatherStore(getContext()).save(weather);
        } else {
            return weather;
        }
        return weather;
    }


    /**
     * True only when the network is available and at least 1,800,000 ms (30 minutes) have passed
     * since "last_update". The default of 0 makes the very first check due.
     */
    static boolean isUpdateValid(Context context) {
        boolean isequal = false;
        if (WeatherUtils.isNetworkAvailable(context)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("pref_update_service", Context.MODE_PRIVATE);
            long lastUpdate = sharedPreferences.getLong("last_update", 0);
            if (System.currentTimeMillis() - lastUpdate >= 1800000) {
                isequal = true;
            }
        }
        Logger.debug("WeatherHelper","isUpdateValid:" + isequal);
        return isequal;
    }
}
