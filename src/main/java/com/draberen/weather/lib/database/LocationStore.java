/*
 * Reads and writes the saved location, which it keeps in row _id 1 of the location table that
 * DatabaseHelper creates. The class is a lazily built singleton, and its public methods are
 * synchronized, so loads and saves through it run one at a time. Each call opens a database from
 * its helper and closes it before returning. Rows are turned into SmartisanLocation objects and
 * back by the two private converters.
 */
package com.draberen.weather.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draberen.weather.lib.bean.SmartisanLocation;

public class LocationStore {

    private static volatile LocationStore instance;
    /**
     * Built with new rather than taken from DatabaseHelper.getInstance, so this store holds its
     * own helper; both helpers open the same named database.
     */
    private DatabaseHelper helper;

    private String tableName = "location";

    private LocationStore(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Double-checked locking on the volatile field, so only the first caller's Context is used.
     */
    public static LocationStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationStore.class) {
                if (instance == null) {
                    instance = new LocationStore(context);
                }
            }
        }
        return instance;
    }

    private void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 更新location到数据库
     * 
     * @param info 待修改的location
     * @return true 修改成功
     */
    public synchronized boolean saveLocation(SmartisanLocation info) {
        if (info == null) {
            return false;
        }

        boolean result = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = locationToValues(info);
        // Only fields that locationToValues found set are written. A location with an empty key
        // and sort order 0 yields no values, so no update runs and false is returned.
        if (values.size() > 0) {
            // Updates row 1 only. If that row is missing, nothing is inserted and the result is
            // false.
            int count = db.update(tableName, values, "_id = ?", new String[] {
                "1"
            });
            result = count > 0;
        }
        closeDatabase(db);
        return result;
    }

    public synchronized SmartisanLocation loadLocation() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, null, "_id = ? ", new String[] {
            "1"
        }, null, null, null);
        SmartisanLocation smartisanLocation = null;
        // Returns null when row 1 does not exist.
        if(cursor != null && cursor.moveToFirst()) {
            smartisanLocation = cursorToLocation(cursor);
        }
        closeCursor(cursor);
        closeDatabase(db);
        return smartisanLocation;
    }

    /**
     * 将Cursor转换为SmartisanLocation对象
     * @param c  待转换的Cursor
     * @return 转换后的SmartisanLocation对象
     */
    private SmartisanLocation cursorToLocation(Cursor c) {
        if (c == null) {
            return null;
        }
        SmartisanLocation smartisanLocation = new SmartisanLocation();
        smartisanLocation.id = c.getInt(c.getColumnIndex("_id"));
        smartisanLocation.locationKey = c.getString(c.getColumnIndex("locationKey"));
        smartisanLocation.sortOrder = c.getInt(c.getColumnIndex("sort_order"));
        // 数据库版本兼容
        if(c.getColumnIndex("city_child") != -1) {
            // The location table that DatabaseHelper creates has neither city_child nor
            // city_parent, so for its rows these assignments are skipped and the fields keep their
            // defaults.
            smartisanLocation.cityChild = c.getString(c.getColumnIndex("city_child"));
        }
        if(c.getColumnIndex("city_parent") != -1) {
            smartisanLocation.cityParent = c.getString(c.getColumnIndex("city_parent"));
        }
        return smartisanLocation;
    }

    /**
     * 将SmartisanLocation对象转换为ContentValues
     * @param l 待转换的SmartisanLocation对象
     * @return 转换后的ContentValues
     */
    private ContentValues locationToValues(SmartisanLocation l) {
        if (l == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        // An empty key and a zero sort order are treated as unset and left out, so a save never
        // clears the stored key or resets the order to 0.
        if (!TextUtils.isEmpty(l.locationKey)) {
            values.put("locationKey", l.locationKey);
        }
        if (l.sortOrder != 0) {
            values.put("sort_order", l.sortOrder);
        }
        return values;
    }
}
