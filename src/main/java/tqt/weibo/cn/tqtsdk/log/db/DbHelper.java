/*
 * Opens the statistics SQLite database at version 4; on upgrade from an older version it drops the
 * events, activities, terminate and launch tables and recreates them, losing their rows. The
 * schema comes from DbTable.createAllTables.
 */
package tqt.weibo.cn.tqtsdk.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	private static int DB_VERSION = 4;

	private SQLiteDatabase mDatabase; // 在每次getWritableDatabase后赋值。

	private static DbHelper sInstance = null;

	public DbHelper(Context context, String dbName) {
		super(context, dbName, null, DB_VERSION);
		mDatabase = null;
	}

	public static DbHelper getInstance(Context context, String dbName) {
		// The first call's context and name win; later calls get that instance whatever name they
		// pass.
		if (sInstance == null) {
			sInstance = new DbHelper(context, dbName);
		}
		return sInstance;
	}

	public SQLiteDatabase openDatabase() {
		// Goes through the shared instance, so getInstance must have run first.
		mDatabase = sInstance.getWritableDatabase();
		return mDatabase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DbTable.createAllTables(db);
	}

	/**
	 * The empty override replaces SQLiteOpenHelper's default, which throws on a downgrade.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgradeFrom(oldVersion, db);
	}

	private void upgradeFrom(int oldVersion, SQLiteDatabase db) {
		if (oldVersion < 4) {
			// Any failure while dropping or recreating is swallowed.
			try {
				db.execSQL("DROP TABLE IF EXISTS " + EventsTable.TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + ActivitiesTable.TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + TerminateTable.TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + LaunchTable.TABLE_NAME);
				onCreate(db);
			} catch (Exception e) { }
		}
		onUpgradeExtra(oldVersion, db);
	}

	private void onUpgradeExtra(int oldVersion, SQLiteDatabase db) {

	}
}
