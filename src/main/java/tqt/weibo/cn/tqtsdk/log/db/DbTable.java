/*
 * Base for the statistics tables: each subclass names its table and columns, and the static
 * helpers create all four tables and insert or delete rows in the database from StatManager's
 * DbHelper.
 */
package tqt.weibo.cn.tqtsdk.log.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import tqt.weibo.cn.tqtsdk.log.stat.StatManager;

/**
 * 数据库表。
 */
public abstract class DbTable {
	/**
	 * createAllTables runs the CREATE statements in this order.
	 */
	private static final DbTable[] TABLES = { new LaunchTable(), new TerminateTable(), new ActivitiesTable(),
			new EventsTable() };

	protected static void createAllTables(SQLiteDatabase db) {
		for (DbTable table : TABLES) {
			db.execSQL(table.buildCreateSql());
		}
	}

	protected static long insertRow(ContentValues values, String tableName) {
		SQLiteDatabase db = StatManager.getDbHelper().openDatabase();
		// insert returns the new row id, or -1 on error.
		long rowId = db.insert(tableName, null, values);
		return rowId;
	}

	protected static long deleteRows(String tableName, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = StatManager.getDbHelper().openDatabase();
		return db.delete(tableName, whereClause, whereArgs);
	}

	protected static long deleteRowsIn(String tableName, String cloumnName, ArrayList ids) {
		long result = -1;
		if ((ids != null) && (ids.size() > 0)) {
			StringBuffer sb = new StringBuffer(cloumnName);
			sb.append("(");
			String[] args = new String[ids.size()];
			int i = 0;
			// Ids "a" and "b" give "session_id in (?,?)" with those two arguments; an element that
			// is not a String throws ClassCastException.
			for (String id : (ArrayList<String>)ids) {
				sb.append("?,");
				args[i++] = String.valueOf(id);
			}
			sb.replace(sb.length() - 1, sb.length(), ")");
			result = deleteRows(tableName, sb.toString(), args);
		}
		return result;
	}

	public abstract String getTableName();

	public abstract String getColumnsDefinition();

	public String buildCreateSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(getTableName());
		sb.append('(');
		if (TextUtils.isEmpty(getColumnsDefinition())) {
			throw new RuntimeException(getTableName() + " table must have one field");
		}
		sb.append(getColumnsDefinition());
		// Removes the ", " every column definition ends with; launch becomes "CREATE TABLE IF NOT
		// EXISTS launch(session_id TEXT, date TEXT, time TEXT)".
		sb.delete(sb.length() - 2, sb.length()).append(')');
		return sb.toString();
	}
}
