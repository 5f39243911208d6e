/*
 * Creates and upgrades the weather_db SQLite database, which holds saved locations, cached
 * weather, city lookup tables and hot cities. On first creation, onCreate builds every table and
 * fills the city and hot-city tables from string-array resources read through the stored Context.
 * It also copies rows from older standalone location and weather_provider database files and
 * deletes those files afterwards. onUpgrade moves an older schema forward one version step at a
 * time up to DATABASE_VERSION. Each bulk load runs between beginTransaction and endTransaction. A
 * failed insert is printed rather than thrown, and the rows it touched are not committed.
 */
package com.draberen.weather.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.draberen.weather.lib.CityData;
import com.draberen.weather.lib.log.Logger;

import java.io.File;

/**
 * The database helper class
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    
    /**
     * Used for the resource reads and database-file lookups in onCreate and the refresh methods.
     * Through getInstance it is the Context of the first caller.
     */
    private Context context;
    /**
     * The shared helper returned by getInstance. It is volatile so that the unsynchronized first
     * check sees a fully built object.
     */
    private static volatile DatabaseHelper instance;
    private static final String DATABASE_NAME = "weather_db";

    /**
     * When this is raised, SQLiteOpenHelper calls onUpgrade with the stored version. A fresh
     * install goes through onCreate and is stamped with this value directly.
     */
    private static final int DATABASE_VERSION = 5;
    
    /**
     * Constructor.
     * 
     * @param context
     *            A Context used to open the database and to read the application's resources.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }
    
    /**
     * Double-checked locking: only the first call builds the helper, and the Context passed in
     * later calls is ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if(instance == null) {
            synchronized (DatabaseHelper.class) {
                if(instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database has no stored version yet. The
        // location and weather tables are built and migrated before the city and hot-city loads.
        Logger.debug("DatabaseHelper", "onCreate");
        // create the tables
        createLocationTable(db);
        createWeatherProviderTable(db);
        createCityTables(db);
        createHotCityTable(db);
    }
    
    /**
     * Builds city_base and the three language tables, then fills each from its own string-array
     * resource. Each entry is appended straight after "values", so it must be a complete
     * parenthesized row: four values for city_base and eight for each language table.
     */
    private void createCityTables(SQLiteDatabase db) {
        // city base
        db.execSQL("create table IF NOT EXISTS city_base ('_id' integer PRIMARY KEY ," +
       		"'city_id' varchar(20),'longitude' double,'latitude' double)");
        String[] sql = context.getResources().getStringArray(CityData.cityBase);
        try {
            db.beginTransaction();
            for (int i = 0; i < sql.length; i++) {
                // The resource text is concatenated rather than bound, so each entry runs verbatim
                // as part of the SQL statement.
                db.execSQL("insert into city_base(_id, city_id, longitude, latitude) values " + sql[i]);
            }
            db.setTransactionSuccessful(); // commit
        } catch (Exception e) {
            // Printing instead of rethrowing lets onCreate go on to the next table. The
            // transaction was never marked successful, so this table's inserts are not committed.
            e.printStackTrace();
        } finally {
            db.endTransaction(); // if commit is not called , rollback
        }
        
        // chinese
        db.execSQL("CREATE TABLE IF NOT EXISTS city_cn(_id integer primary key autoincrement," +
        		"city_id varchar(20),city_child varchar(20),city_parent varchar(20)," +
        		"province varchar(20),country varchar(20),city_name_ab varchar(20)," +
        		"other_data varchar(20))");
        // Same load pattern as city_base. Each row carries its own _id from the resource, so the
        // ids come from the data and not from autoincrement.
        String[] cn = context.getResources().getStringArray(CityData.cityCn);
        try {
            db.beginTransaction();
            for (int i = 0; i < cn.length; i++) {
                db.execSQL("insert into city_cn(_id, city_id, city_child, city_parent, "
                        + "province, country, city_name_ab, other_data) values " + cn[i]);
            }
            db.setTransactionSuccessful(); // commit
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // if commit is not called , rollback
        }
        
        // english
        db.execSQL("CREATE TABLE IF NOT EXISTS city_en(_id integer primary key autoincrement," +
        		"city_id varchar(20),city_child varchar(20),city_parent varchar(20)," +
        		"province varchar(20),country varchar(20),city_name_ab varchar(20)," +
        		"other_data varchar(20))");
        String[] en = context.getResources().getStringArray(CityData.cityEn);
        try {
            db.beginTransaction();
            for (int i = 0; i < en.length; i++) {
                db.execSQL("insert into city_en(_id, city_id, city_child, city_parent, "
                        + "province, country, city_name_ab, other_data) values " + en[i]);
            }
            db.setTransactionSuccessful(); // commit
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // if commit is not called , rollback
        }
        
        // tw
        db.execSQL("CREATE TABLE IF NOT EXISTS city_tw(_id integer primary key autoincrement," +
        		"city_id varchar(20),city_child varchar(20),city_parent varchar(20)," +
        		"province varchar(20),country varchar(20),city_name_ab varchar(20)," +
        		"other_data varchar(20))");
        String[] tw = context.getResources().getStringArray(CityData.cityTw);
        try {
            db.beginTransaction();
            for (int i = 0; i < tw.length; i++) {
                db.execSQL("insert into city_tw(_id, city_id, city_child, city_parent, "
                        + "province, country, city_name_ab, other_data) values " + tw[i]);
            }
            db.setTransactionSuccessful(); // commit
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // if commit is not called , rollback
        }
    }
    
    /**
     * Creates the {@code location} table.
     * 
     * @param db
     *            The database to use.
     */
    private void createLocationTable(SQLiteDatabase db) {
        // Create the location table query
        StringBuilder bd = new StringBuilder();
        // Unlike the other tables this has no IF NOT EXISTS, so it must only run on a database
        // that has no location table yet.
        bd.append("create table location(");
        bd.append("_id integer primary key autoincrement,");
        bd.append("locationKey varchar(20),");
        bd.append("sort_order integer");
        bd.append(")");
        // create location table
        db.execSQL(bd.toString());
        // migrate the data of the old standalone database, if there is one
        File file = context.getDatabasePath("location");
        // An old standalone database named location takes precedence: its rows are copied across
        // and the file is then deleted, so the copy happens only once. Without that file, a single
        // row with sort_order 1 and no key is inserted instead. In the fresh table it becomes _id
        // 1, which is the row LocationStore reads and updates.
        if(file.exists()) {
            SQLiteDatabase database = context.openOrCreateDatabase(file.getAbsolutePath(), Context.MODE_PRIVATE, null);
            // Only an old file stamped with version 4 is read. A file with any other version is
            // still closed and deleted, without copying.
            if(database != null && database.getVersion() == 4) {
                // select old data
                Cursor cursor = database.rawQuery("select * from location", null);
                // insert data to the new location table
                while (cursor.moveToNext()) {
                    // Column 0 of the old table is its _id and is skipped. Columns 1 and 2 are
                    // read by position as the key and the sort order, and the new table assigns
                    // fresh ids, so the first copied row becomes _id 1.
                    db.execSQL("insert into location(locationKey, sort_order) values (?,?)", new Object[]{
                            cursor.getString(1),
                            cursor.getInt(2)
                    });
                }
                cursor.close();
            }
            database.close();
            file.delete();
        } else {
            // add a location
            db.execSQL("insert into location(sort_order) values(1)");
        }
        Log.d("fbb", "location create o ver");
    }
    
    /**
     * Creates the {@code weather_provider} table.
     * 
     * @param db
     *            The database to use.
     */
    private void createWeatherProviderTable(SQLiteDatabase db) {
        // Create the weather provider table query
        StringBuilder bd = new StringBuilder();
        // The schema is 11 current-condition columns, then 5 blocks of 7 forecast columns (_1 to
        // _5), then last_update, compC and compF. That makes 11 + 35 + 3 = 49 columns besides _id,
        // and the migration below depends on this exact order.
        bd.append("create table IF NOT EXISTS " + "weather_provider" + "(");
        bd.append("_id integer primary key autoincrement,");
        bd.append("locationkey varchar(20),");
        bd.append("pubdate varchar(30),");
        bd.append("weatherCode varchar(20),");
        bd.append("temp varchar(10),");
        bd.append("fahrenheitTemp varchar(10),");
        bd.append("realFeelTemp varchar(10),");
        bd.append("realFeelFahrenheitTemp varchar(10),");
        bd.append("relativeHumidity varchar(10),");
        bd.append("AQI integer,");
        bd.append("windDirection varchar(10),");
        bd.append("windSpeed varchar(10),");

        // to save five daily forecast
        for (int i = 0; i < 5; i++) {
            bd.append("_" + (i + 1) + "date varchar(20),");
            bd.append("_" + (i + 1) + "forecastCode varchar(20),");
            bd.append("_" + (i + 1) + "lowtemp varchar(10),");
            bd.append("_" + (i + 1) + "hightemp varchar(10),");
            bd.append("_" + (i + 1) + "lowFahrenheitTemp varchar(10),");
            bd.append("_" + (i + 1) + "sunRiseAndSet varchar(20),");
            // The seventh forecast column has no comma of its own. The next append supplies the
            // separator, so every pass ends with a comma before either the next block or
            // last_update.
            bd.append("_" + (i + 1) + "highFahrenheitTemp varchar(10)");
            bd.append(",");
        }

        bd.append("last_update" + " integer,");
        bd.append("compC" + " integer,");
        bd.append("compF" + " integer");
        bd.append(");");

        // create weather_provider table
        String queryString = bd.toString();
        db.execSQL(queryString);
        // migrate the data of the old standalone database, if there is one
        File file = context.getDatabasePath("weather_provider");
        if(file.exists()) {
            SQLiteDatabase database = context.openOrCreateDatabase(file.getAbsolutePath(), Context.MODE_PRIVATE, null);
            // Only an old file at version 5 is migrated. Any other file is closed and deleted
            // without copying.
            if(database != null && database.getVersion() == 5) {
                // select old data
                Cursor cursor = database.rawQuery("select * from weather_provider", null);
                
                StringBuilder builder = new StringBuilder();
                // This column list repeats the create order so the positional reads below line up
                // with it. SQLite column names ignore case, so locationKey here matches the
                // locationkey column.
                builder.append("insert into weather_provider(locationKey, pubdate, weatherCode, temp, fahrenheitTemp, realFeelTemp, " +
                        "realFeelFahrenheitTemp, relativeHumidity, AQI, windDirection, windSpeed, ");
                for (int i = 0; i < 5; i++) {
                    builder.append("_" + (i + 1) + "date" + ",");
                    builder.append("_" + (i + 1) + "forecastCode" + ",");
                    builder.append("_" + (i + 1) + "lowtemp" + ",");
                    builder.append("_" + (i + 1) + "hightemp" + ",");
                    builder.append("_" + (i + 1) + "lowFahrenheitTemp" + ",");
                    builder.append("_" + (i + 1) + "sunRiseAndSet" + ",");
                    builder.append("_" + (i + 1) + "highFahrenheitTemp");
                    builder.append(",");
                }
                builder.append("last_update" + ",");
                builder.append("compC" + ",");
                builder.append("compF");
                builder.append(") values (");
                // Builds 49 placeholders, one per listed column. Index 48 closes the list instead
                // of adding a comma, giving (?,?,...,?).
                for (int i = 0; i < 49; i++) {
                    builder.append("?");
                    if (i == 48) {// no symbol (?,?,?,?)
                        builder.append(")");
                    } else {// with symbol (?,?,?,?,...)
                        builder.append(",");
                    }
                }
                // insert old data into the new weather table
                while (cursor.moveToNext()) {
                    // Old column i feeds slot i-1, and column 0 (the old _id) is skipped. Column 9
                    // is AQI and columns 47 to 49 are last_update, compC and compF; these are read
                    // as ints and every other column is copied as text. This only holds if the old
                    // table has the same column order as the new one.
                    Object[] objs = new Object[49];
                    for(int i = 1;i <= 49;i++) {
                        if(i == 9 || (i >=47 && i <= 49)) {
                            objs[i - 1] = cursor.getInt(i);
                        } else {
                            objs[i - 1] = cursor.getString(i);
                        }
                    }
                    db.execSQL(builder.toString(), objs);
                }
                cursor.close();
            }
            database.close();
            file.delete();
        }
    }
    
    /**
     * 创建热门城市表
     * @param db  数据库对象
     */
    private void createHotCityTable(SQLiteDatabase db) {
        // 创建表
        db.execSQL("CREATE TABLE " + "hot_city" + " (_id INTEGER primary key autoincrement"
                + ", " + "city_id" + " TEXT" + ");");
        // 读取城市数据
        String[] cityId = context.getResources().getStringArray(CityData.hotCities);
        // The transaction begins before the try, so the finally block always ends a transaction
        // that was actually opened.
        db.beginTransaction();
        // One ContentValues is reused: each put overwrites city_id. Every insert therefore writes
        // one row holding the next id from the resource array, with an autoincremented _id.
        ContentValues values = new ContentValues();
        try {
            for(int i = 0;i < cityId.length;i++) {
                values.put("city_id", cityId[i]);
                db.insert("hot_city", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.debug("DatabaseHelper", "onUpgrade, from:" + oldVersion + ", newVersion:" + newVersion);

        // Each block sets oldVersion to the next starting point, so one call walks forward from
        // any older version. The version 3 block moves on to 4, so refreshCityBase runs for every
        // starting version up to 4.
        if (oldVersion == 1) {
            // Version 1 to 2: rows in city_tw whose country uses the third argument's spelling get
            // both city_parent and country set to the first argument.
            db.execSQL("update city_tw set city_parent = ?, country = ? where country = ? ",
                    new String[]{"韓國", "韓國", "韓国"});
            oldVersion = 2;
        }
        
        if(oldVersion == 2) {
            // Version 2 to 3 adds the hot_city table and fills it from resources, the same step
            // onCreate uses.
            createHotCityTable(db);
            oldVersion = 3;
        }

        if (oldVersion == 3) {
	        // Version 3 to 4 reloads city_en and patches the base, Chinese and tw city tables.
	        refreshCityEn(db);
	        oldVersion = 4;
        }

        // Version 4 to 5 reloads city_base. For example, a database at version 2 gets hot_city,
        // then the city_en reload, then this reload, all in one call.
        if (oldVersion == 4) {
            refreshCityBase(db);
        }
    }

    /**
     * Empties city_en and reloads it from the resource that onCreate uses. Inside one transaction
     * it also adds row 3227 to city_base, city_cn and city_tw and changes one city's coordinates.
     * These changes commit only if the whole city_en insert loop succeeds.
     */
    private void refreshCityEn(SQLiteDatabase db) {
        String deleteQuery = "delete from city_en;";
        db.execSQL(deleteQuery);
        String[] sql = context.getResources().getStringArray(CityData.cityEn);
        try {
            db.beginTransaction();
            // These inserts give a fixed _id, so they succeed only while row 3227 is absent from
            // each table. A primary-key clash throws, and the whole block is left uncommitted,
            // city_en reload included.
            db.execSQL("insert into city_base(_id, city_id, longitude, latitude) " +
                    "values ('3227', 'C300', '15.0445060000', '12.1047970000');");
            db.execSQL("insert into city_cn(_id, city_id, city_child, city_parent, " +
                    "province, country, city_name_ab, other_data) " +
                    "values ('3227', 'C300', '恩贾梅纳', '乍得', '恩贾梅纳', '乍得', 'zd.ejmn', 'zhade.enjiameina');");
            db.execSQL("insert into city_tw(_id, city_id, city_child, city_parent, " +
                    "province, country, city_name_ab, other_data) " +
                    "values ('3227', 'C300', '恩賈梅納', '恩賈梅納', '恩贾梅纳', '查德', NULL, NULL);");
            String longLat = "update city_base set longitude = '-71.242796',latitude = '46.8032826' " +
                    "where city_id = 'CAXX0385'";
            db.execSQL(longLat);
            for (int i = 0; i < sql.length; i++) {
                db.execSQL("insert into city_en(_id, city_id, city_child, city_parent, "
                        + "province, country, city_name_ab, other_data) values " + sql[i]);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces every city_base row with the resource data. When this runs after refreshCityEn in
     * one upgrade, it also drops the row 3227 and coordinate change made there, unless the
     * resource holds them.
     */
    private void refreshCityBase(SQLiteDatabase db) {
        String deleteQuery = "delete from city_base;";
        db.execSQL(deleteQuery);
        String[] sql = context.getResources().getStringArray(CityData.cityBase);
        try {
            db.beginTransaction();
            for (int i = 0; i < sql.length; i++) {
                db.execSQL("insert into city_base(_id, city_id, longitude, latitude) values " + sql[i]);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction(); // if commit is not called , rollback
        }
    }

}
