/*
 * Stores custom events per session, packing optional key-value attributes into one text column as
 * "k1:v1,k2:v2", and reads every stored event back as JSON while collecting the session ids seen.
 * The packing in insertEvent and the splitting in putAttributes work as a pair: a key or value
 * containing ":" or "," does not come back as written. Inserts go through DbTable.insertRow; reads
 * and deletes use the database from StatManager's DbHelper.
 */
package tqt.weibo.cn.tqtsdk.log.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tqt.weibo.cn.tqtsdk.log.stat.local.core.DeviceInfo;
import tqt.weibo.cn.tqtsdk.log.stat.StatManager;

/**
 * 事件表。
 */
public class EventsTable extends DbTable {
	public static final String TABLE_NAME = "events";
	public static final String SESSION_ID = "session_id";
	public static final String TAG = "tag"; // 标签
	public static final String DATE = "date"; // 日期
	public static final String TIME = "time"; // 时间
	public static final String EVENT_ID = "event_id"; // 事件
	public static final String ATTRIBUTE = "attributes"; // 事件属性

	/**
	 * 添加事件。
	 * 
	 * @param session_id 会话编号。
	 * @param tag 标签。
	 * @param event_id 事件编号。
	 * @param attr 属性，可以有多个属性。每个属性由key和value对组成，即：(key1, value1, key2, value2...)。
	 * @return 插入的行号，会话编号为空时返回0。
	 */
	public static long insertEvent(String session_id, String tag, String event_id, String... attr) {
		long rowId = 0L;
		// A null or empty session id inserts nothing and returns 0.
		if (!TextUtils.isEmpty(session_id)) {
			ContentValues values = new ContentValues();
			values.put(SESSION_ID, session_id);
			values.put(TAG, tag);
			values.put(DATE, DeviceInfo.getCurrentDate());
			values.put(TIME, DeviceInfo.getCurrentTime());
			values.put(EVENT_ID, event_id);
			if ((attr != null) && (attr.length > 0)) {
				// An odd number of attribute strings fails this assertion and throws.
				Assert.assertEquals("key-value对必须成对出现", true, (attr.length % 2) == 0);

				int i = 0;
				StringBuilder sb = new StringBuilder();
				// Every pair but the last gets a trailing comma and the last is added after the
				// loop: ("a","1","b","2") writes "a:1," then "b:2".
				for (; i < attr.length - 2; i += 2) {
					sb.append(attr[i]).append(":");
					sb.append(attr[i + 1]).append(",");
				}
				sb.append(attr[i]).append(":");
				++i;
				sb.append(attr[i]);
				values.put(ATTRIBUTE, sb.toString());
			}
			rowId = insertRow(values, TABLE_NAME);
		}
		return rowId;
	}

	public static long deleteBySessionIds(ArrayList ids) {
		return deleteRowsIn(TABLE_NAME, SESSION_ID + " in ", ids);
	}

	public static JSONArray getEvents(ArrayList results) {
		JSONArray events = new JSONArray();
		SQLiteDatabase db = StatManager.getDbHelper().openDatabase();
		// Reads all rows of every session, not one session.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String session_id = cursor.getString(cursor.getColumnIndex(SESSION_ID));
				String tag = cursor.getString(cursor.getColumnIndex(TAG));
				String date = cursor.getString(cursor.getColumnIndex(DATE));
				String time = cursor.getString(cursor.getColumnIndex(TIME));
				String event_id = cursor.getString(cursor.getColumnIndex(EVENT_ID));
				String attribute = cursor.getString(cursor.getColumnIndex(ATTRIBUTE));

				JSONObject event = new JSONObject();
				try {
					event.put(SESSION_ID, session_id);
					event.put(TAG, tag);
					event.put(DATE, date);
					event.put(TIME, time);
					event.put(EVENT_ID, event_id);
					putAttributes(event, attribute);
					events.put(event);
					// results is the caller's list and is appended to, not cleared; each distinct
					// session id is added once, in the order first seen.
					if(!results.contains(session_id)){
						results.add(session_id);
					}
				} catch (JSONException e) {
				}
			}
			cursor.close();
		}
		return events;
	}

	private static void putAttributes(JSONObject event, String attribute) throws JSONException {
		if (event != null && !TextUtils.isEmpty(attribute)) {
			// An item without ":" is skipped, "k:v:w" keeps only "v", and values come back as
			// strings. An event stored without attributes gets no attributes key.
			String[] att = attribute.split(",");
			if (att != null) {
				JSONObject jsonAtt = new JSONObject();
				for (String item : att) {
					if (!TextUtils.isEmpty(attribute)) {
						String[] value = item.split(":");
						if (value != null && value.length > 1) {
							jsonAtt.put(value[0], value[1]);
						}
					}
				}
				event.put("attributes", jsonAtt);
			}
		}
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getColumnsDefinition() {
		StringBuilder sb = new StringBuilder();
		sb.append(SESSION_ID).append(" TEXT, ");
		sb.append(TAG).append(" TEXT, ");
		sb.append(DATE).append(" TEXT, ");
		sb.append(TIME).append(" TEXT, ");
		sb.append(EVENT_ID).append(" TEXT, ");
		sb.append(ATTRIBUTE).append(" TEXT, ");
		return sb.toString();
	}
}
