/*
 * Records one row per app launch with session id, date and time, and reads all launches back as
 * JSON, skipping one session id and adding the distinct session ids of the rest to a caller's
 * list. deleteBySessionIds removes the rows of a list of sessions through DbTable.deleteRowsIn.
 */
package tqt.weibo.cn.tqtsdk.log.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tqt.weibo.cn.tqtsdk.log.stat.local.core.DeviceInfo;
import tqt.weibo.cn.tqtsdk.log.stat.StatManager;

/**
 * 程序启动表。
 */
public class LaunchTable extends DbTable {
	public static final String TABLE_NAME = "launch";
	public static final String SESSION_ID = "session_id";
	public static final String DATE = "date";
	public static final String TIME = "time";

	public static long insertLaunch(String session_id) {
		long rowId = 0L;
		// A null or empty session id inserts nothing and returns 0.
		if (!TextUtils.isEmpty(session_id)) {
			ContentValues values = new ContentValues();
			values.put(SESSION_ID, session_id);
			values.put(DATE, DeviceInfo.getCurrentDate());
			values.put(TIME, DeviceInfo.getCurrentTime());
			rowId = insertRow(values, TABLE_NAME);
		}
		return rowId;
	}

	public static long deleteBySessionIds(ArrayList ids) {
		return deleteRowsIn(TABLE_NAME, SESSION_ID + " in ", ids);
	}

	/*
	 * Array<String> result [o] 会话id String exceptSessionId [i] 排除的session_id
	 */
	public static JSONArray getLaunches(ArrayList result, String exceptSessionId) {
		JSONArray launches = new JSONArray();
		SQLiteDatabase db = StatManager.getDbHelper().openDatabase();
		// Every launch row is read; the one session is filtered out in the loop.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// A null exceptSessionId excludes nothing, and a row with a null session id is
				// never excluded.
				String session_id = cursor.getString(cursor.getColumnIndex(SESSION_ID));
				// 排除当前session_id
				if (session_id != null && session_id.equals(exceptSessionId))
					continue;

				String date = cursor.getString(cursor.getColumnIndex(DATE));
				String time = cursor.getString(cursor.getColumnIndex(TIME));
				JSONObject launch = new JSONObject();
				try {
					launch.put(SESSION_ID, session_id);
					launch.put(DATE, date);
					launch.put(TIME, time);
					launches.put(launch);
					// result is appended to, not cleared, and gets each distinct session id once.
					if(!result.contains(session_id))
						result.add(session_id);
				} catch (JSONException e) {
				}
			}
			cursor.close();
		}
		return launches;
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
		sb.append(DATE).append(" TEXT, ");
		sb.append(TIME).append(" TEXT, ");
		return sb.toString();
	}
}
