/*
 * Resolves cities from a local SQLite database, either by matching administrative names or by the
 * nearest coordinates. A single process-wide instance uses the device locale to choose which
 * language table names the returned cities, and buildJoinQuery joins the coordinates in from
 * city_base. Both kinds of search first find a city_id and then reload the full record through
 * getCityByCityId. Each lookup opens a readable database and closes its cursor and database before
 * returning. The public lookups are synchronized on the instance.
 */
package com.draberen.weather.lib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;
import android.util.FloatMath;

import com.draberen.weather.lib.bean.CityInfo;
import com.draberen.weather.lib.log.Logger;

/**
 * Looks up cities in the local city database.
 */
public class CityDatabaseHelper {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile CityDatabaseHelper instance;
    private Context context;
    private DatabaseHelper dbOpenHelper;
    private CityTable cityProvider;
    private String languageTable;
    private final String cityBaseTable = "city_base";
    private final String cityCnTable = "city_cn";
    private final String cityEnTable = "city_en";
    private final String cityTwTable = "city_tw";

    /**
     * The language table is chosen only once, here, so a locale change takes effect only if
     * initLanguage is called again.
     */
    private CityDatabaseHelper(Context context) {
        this.context = context;
        dbOpenHelper = DatabaseHelper.getInstance(this.context);
        initLanguage();
    }

    /**
     * The context given on the first call is kept for the life of the process, and contexts passed
     * later are ignored.
     */
    public static CityDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CityDatabaseHelper.class) {
                if (instance == null) {
                    instance = new CityDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Picks the table from the locale: zh with country CN uses city_cn, zh with any other country
     * uses city_tw, and every other language uses city_en. An empty language assigns neither
     * field.
     */
    public void initLanguage() {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        String country = context.getResources().getConfiguration().locale.getCountry();
        // language should not be null, but add a protection
        if (!TextUtils.isEmpty(language)) {
            // endsWith rather than equals, so any language code ending in "zh" also selects a
            // Chinese table.
            if (language.endsWith("zh")) {
                if ("CN".equalsIgnoreCase(country)) {
                    languageTable = cityCnTable;
                    cityProvider = new CityTableSource();
                } else if ("TW".equalsIgnoreCase(country)) {
                    languageTable = cityTwTable;
                    cityProvider = new CityTwTable();
                } else {
                    // if we could not get country info, use zh-tw as default
                    // source
                    languageTable = cityTwTable;
                    cityProvider = new CityTwTable();
                }
            } else {
                languageTable = cityEnTable;
                cityProvider = new CityEnTable();
            }
        }
    }

    /**
     * All callers shown pass false.
     */
    private SQLiteDatabase openDatabase(boolean writable) {
        return writable ? this.dbOpenHelper.getWritableDatabase() : this.dbOpenHelper
                .getReadableDatabase();
    }

    private void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    private void closeCursor(Cursor cs) {
        if (cs != null) {
            cs.close();
        }
    }

    /**
     * Reads the row the cursor is positioned on, so the caller must move it first. Returns null
     * for a null or empty cursor.
     */
    public static CityInfo cursorToCity(Cursor cs) {
        CityInfo city = null;
        if (cs == null || cs.getCount() <= 0) {
            return city;
        }
        city = new CityInfo();
        city.cityId = cs.getString(cs.getColumnIndex("city_id"));
        city.cityChild = cs.getString(cs.getColumnIndex("city_child"));
        city.cityParent = cs.getString(cs.getColumnIndex("city_parent"));
        city.province = cs.getString(cs.getColumnIndex("province"));
        city.country = cs.getString(cs.getColumnIndex("country"));
        city.cityNameAb = cs.getString(cs.getColumnIndex("city_name_ab"));
        city.otherData = cs.getString(cs.getColumnIndex("other_data"));
        
        {
            // Coordinates are stored as strings through concatenation, so 39.9 becomes "39.9".
            city.latitude = "" + cs.getDouble(cs.getColumnIndex("latitude"));
            city.longitude = "" + cs.getDouble(cs.getColumnIndex("longitude"));
        }
        // isAdd is optional: getColumnIndex returns -1 when the query has no such column, and the
        // field is then left at its default.
        if (cs.getColumnIndex("isAdd") != -1) {
            city.isAdd = cs.getInt(cs.getColumnIndex("isAdd")) > 0;
        }
        return city;
    }

    /**
     * Candidates are rows of city_base within 0.5 degrees of the fix on both axes. getCityByCityId
     * then reloads the nearest one in the current language table. Returns null when the box holds
     * no rows or the location is null.
     */
    public synchronized CityInfo getCityByLocation(Location loc) {
        CityInfo city = null;
        Cursor cs = null;
        if (loc != null) {
            SQLiteDatabase db = openDatabase(false);
            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();
            // limit the city select range
            cs = db.rawQuery("select * from " + cityBaseTable
                    + " where latitude > ? - 0.5 and latitude < ? + 0.5"
                    + " and longitude > ? - 0.5 and longitude < ? + 0.5", new String[] {
                    String.valueOf(latitude), String.valueOf(latitude), String.valueOf(longitude),
                    String.valueOf(longitude)
            });
            int position = 0;
            // An empty box skips the nearest-row search and leaves city null.
            if (cs != null && cs.getCount() > 0) {
                position = findNearestIndex(latitude, longitude, cs);
                cs.moveToPosition(position);
                city = getCityByCityId(cs.getString(cs.getColumnIndex("city_id")));
            }
            closeCursor(cs);
            closeDatabase(db);
        }
        return city;
    }

    /**
     * Computes a distance for every row and returns the index of the smallest one. On a tie the
     * earlier row wins because the comparison is strict.
     */
    private int findNearestIndex(double latitude, double longitude, Cursor cs) {
        double[] distances = new double[cs.getCount()];
        int i = 0;
        cs.moveToFirst();
        while (!cs.isAfterLast()) {
            double temLatitude = cs.getDouble(cs.getColumnIndex("latitude"));
            double temLongitude = cs.getDouble(cs.getColumnIndex("longitude"));
            distances[i] = distanceKm(latitude, longitude, temLatitude, temLongitude);
            // next
            i++;
            cs.moveToNext();
        }
        double min = 0;
        int position = 0;
        // min starts at the first distance, so position stays 0 unless a later row is strictly
        // closer.
        if (distances.length > 0) {
            min = distances[0];
            for (int k = 0; k < distances.length; k++) {
                if (distances[k] < min) {
                    min = distances[k];
                    position = k;
                }
            }
        }
        return position;
    }

    // get the distance with two locations
    private double distanceKm(double latitude1, double longitude1, double latitude2,
            double longitude2) {
        // Converts degrees to radians by dividing by 57.29583. The float casts limit precision to
        // that of FloatMath.
        float latitude2R = (float) (latitude1 / 57.29583F);
        float longitude2R = (float) (longitude1 / 57.29583F);
        float latitude1R = (float) (latitude2 / 57.29583F);
        float longitude1R = (float) (longitude2 / 57.29583F);

        // Spherical law of cosines: the arccosine gives the central angle in radians, which is
        // multiplied by 6380 to give kilometres.
        return 6380 * Math.acos(FloatMath.cos(latitude2R) * FloatMath.cos(longitude2R)
                * FloatMath.cos(latitude1R) * FloatMath.cos(longitude1R)
                + FloatMath.cos(latitude2R) * FloatMath.sin(longitude2R) * FloatMath.cos(latitude1R)
                * FloatMath.sin(longitude1R) + FloatMath.sin(latitude2R) * FloatMath.sin(latitude1R));
    }

    /**
     * Synchronized like its callers; Java's reentrant locks let getCityByLocation and
     * findCityByName call it while already holding the lock. Returns null for an empty id, for no
     * match, or on any query exception, which is logged.
     */
    public synchronized CityInfo getCityByCityId(String cityId) {
        CityInfo city = null;
        if (!TextUtils.isEmpty(cityId)) {
            SQLiteDatabase db = openDatabase(false);
            Cursor cs = null;
            try {
                // The join supplies city_base coordinates so that cursorToCity can fill latitude
                // and longitude.
                String sql = "select * from (" + buildJoinQuery(languageTable, cityBaseTable)
                        + ") where city_id = ?";
                cs = db.rawQuery(sql, new String[] {
                        cityId
                });
                if (cs != null && cs.moveToFirst()) {
                    city = cursorToCity(cs);
                }
            } catch (Exception e) {
                Logger.debug("CityDatabaseHelper","getCityByCityId error", e);
            } finally {
                closeCursor(cs);
                closeDatabase(db);
            }
        }
        return city;
    }

    /**
     * For ("city_cn","city_base") this returns "select city_cn.*, city_base.longitude,
     * city_base.latitude from city_cn,city_base where city_cn.city_id = city_base.city_id".
     */
    public static String buildJoinQuery(String table1, String table2) {
        return "select " + table1 + ".*, " + table2 + ".longitude, " + table2 + ".latitude from "
                + table1 + "," + table2 + " where " + table1 + ".city_id = " + table2 + ".city_id";
    }

    /**
     * Always searches city_cn, whatever the locale, and returns the record in the locale's table
     * through getCityByCityId. Three queries run in turn, and each later one runs only if the
     * previous one found nothing. The first matches the province, with the city as parent and the
     * district as child. The second matches a row whose parent and child are both the city. The
     * third matches a row whose parent is the province itself and whose child is the district.
     */
    public synchronized CityInfo findCityByName(String province, String cityChild, String cityCounty, String cityParent) {
        SQLiteDatabase db = openDatabase(false);
        CityInfo city = null;
        Cursor cs = db.rawQuery(
                "select * from " + cityCnTable + " where (province = ? and city_parent = ? and city_child = ?) or (province = ? and city_parent = ? and city_child = ?)",
                new String[] {
                        String.valueOf(province), String.valueOf(cityChild), String.valueOf(cityCounty), String.valueOf(province),String.valueOf(cityChild), String.valueOf(cityParent)
                });
        // The second attempt matches the city-level row, in which the city is listed as its own
        // child.
        if (cs == null || cs.getCount() == 0) {
            closeCursor(cs);
            cs = db.rawQuery(
                    "select * from " + cityCnTable + " where (province = ? and city_parent = ? and city_child = ?) or (province = ? and city_parent = ? and city_child = ?)",
                    new String[] {
                            String.valueOf(province), String.valueOf(cityChild), String.valueOf(cityChild), String.valueOf(province),String.valueOf(cityChild), String.valueOf(cityChild)
                    });
        }
        // The last attempt treats the province as the parent, for districts that sit directly
        // under a province.
        if (cs == null || cs.getCount() == 0) {
            closeCursor(cs);
            cs = db.rawQuery(
                    "select * from " + cityCnTable + " where (province = ? and city_parent = ? and city_child = ?) ",
                    new String[] {
                            String.valueOf(province), String.valueOf(province),String.valueOf(cityCounty)
                    });
        }
        if (cs != null && cs.getCount() > 0) {
            // A fresh cursor sits before the first row, so moveToNext lands on it, and only that
            // first match is used.
            if (cs.moveToNext()) {
                city = getCityByCityId(cs.getString(cs.getColumnIndex("city_id")));
            }
        }
        closeCursor(cs);
        closeDatabase(db);
        return city;
    }
}
