/*
 * Defines the activities table, one row per activity within a session, and reads or deletes rows
 * by session id through the database opened by StatManager's DbHelper.
 */
package tqt.weibo.cn.tqtsdk.log.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tqt.weibo.cn.tqtsdk.log.stat.StatManager;

/**
 * 活动表。
 */
public class ActivitiesTable extends DbTable {
	public static final String TABLE_NAME = "activities";
	public static final String SESSION_ID = "session_id";
	public static final String ACTIVITY_NAME = "name";
	public static final String CUR_TIME = "currentTimeMillis";
	public static final String DURATION = "duration";

	public static long deleteBySessionIds(ArrayList ids) {
		// Deletes rows whose session id is in ids through one bound "in (?,?...)" clause; null or
		// empty ids delete nothing and return -1.
		return deleteRowsIn(TABLE_NAME, SESSION_ID + " in ", ids);
	}

	/**
	 * 获取某一个 session_id 下的活动情况
	 */
	public static JSONArray getActivities(String session_id) {
		JSONArray activities = new JSONArray();
		SQLiteDatabase db = StatManager.getDbHelper().openDatabase();
		// The id is a bound argument; String.valueOf turns a null id into the text "null", which
		// matches only rows holding that text.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + SESSION_ID + " = ?",
				new String[] { String.valueOf(session_id) });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(ACTIVITY_NAME));
				// Each JSON object gets only name and duration; session id and currentTimeMillis
				// are left out.
				Long duration = cursor.getLong(cursor.getColumnIndex(DURATION));
				JSONObject activity = new JSONObject();
				try {
					activity.put(ACTIVITY_NAME, name);
					activity.put(DURATION, duration);
					activities.put(activity);
				} catch (JSONException e) {
				}
			}
			cursor.close();
		}
		return activities;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getColumnsDefinition() {
		StringBuilder sb = new StringBuilder();
		// Every column ends with ", " because buildCreateSql strips the last two characters.
		sb.append(SESSION_ID).append(" TEXT, ");
		sb.append(ACTIVITY_NAME).append(" TEXT, ");
		sb.append(CUR_TIME).append(" INTEGER, ");
		sb.append(DURATION).append(" INTEGER, ");
		return sb.toString();
	}
}
