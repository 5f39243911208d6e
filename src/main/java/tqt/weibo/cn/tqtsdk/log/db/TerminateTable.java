package tqt.weibo.cn.tqtsdk.log.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tqt.weibo.cn.tqtsdk.log.stat.DeviceInfo;
import tqt.weibo.cn.tqtsdk.log.stat.StatManager;

/**
 * Table of finished sessions and their durations.
 */
public class TerminateTable extends DbTable {

  @Override
  public String getTableName() {
    return "terminate";
  }

  /**
   * Every column, the last one included, is followed by ", ", so the returned text ends with that
   * separator.
   */
  @Override
  public String getColumnsDefinition() {
    StringBuilder sb = new StringBuilder();
    sb.append("session_id").append(" TEXT, ");
    sb.append("date").append(" TEXT, ");
    sb.append("time").append(" TEXT, ");
    sb.append("duration").append(" INTEGER, ");

    return sb.toString();
  }

  /**
   * Deletes the rows of the given sessions.
   * 
   * @param sessions session ids to delete
   * @return the result of the delete
   */
  public static long deleteSessions(ArrayList sessions) {
    String key = "session_id";
    // Deletes the rows whose session_id is one of the given ids; the count comes from
    // deleteRowsIn.
    return TerminateTable.deleteRowsIn("terminate", key + " in ", sessions);

  }

  /**
   * Reads all stored sessions as JSON and collects their ids into
   * {@code sessions}.
   */
  public static JSONArray toJsonArray(ArrayList sessions) {
    // Side effect: each row's session id is added to sessions, and the caller later deletes
    // exactly those ids after an upload.
    JSONArray sa = new JSONArray();
    SQLiteDatabase db = StatManager.getDbHelper().openDatabase();
    Cursor c = db.rawQuery("select * from terminate", null);
    String sessionId, date, time;
    Long duration;

    // A null cursor gives an empty array and leaves sessions unchanged.
    if (c != null) {
      while (c.moveToNext()) {
        sessionId = c.getString(c.getColumnIndex("session_id"));
        date = c.getString(c.getColumnIndex("date"));
        time = c.getString(c.getColumnIndex("time"));
        duration = c.getLong(c.getColumnIndex("duration"));
        JSONObject jo = new JSONObject();

        try {
          jo.put("session_id", sessionId);
          jo.put("date", date);
          jo.put("time", time);
          jo.put("duration", duration);
          jo.put("activities", ActivitiesTable.getActivities(sessionId));

          sa.put(jo);
          // Ids already in the list are not added twice. A row whose JSON fails is skipped before
          // this point, so its id is never collected or deleted.
          if (!sessions.contains(sessionId)) {
            sessions.add(sessionId);
          }
        } catch (JSONException e) {

        }
      }

      c.close();
    }

    return sa;
  }

  /**
   * Updates the row of the session, or inserts one if none exists.
   * 
   * @param sessionId
   * @param start
   * @return rows updated, or the id of the inserted row
   */
  public static long saveSession(String sessionId, long start) {
    // A null or empty id writes nothing and returns 0.
    if (TextUtils.isEmpty(sessionId)) {
      return 0;
    }

    ContentValues values = new ContentValues();
    values.put("session_id", sessionId);
    values.put("date", DeviceInfo.getCurrentDate());
    values.put("time", DeviceInfo.getCurrentTime());
    // Elapsed ms since start. If start <= 0, the value is random in 600000..1199999 instead.
    values.put("duration", DeviceInfo.computeDelay(start, false));

    SQLiteDatabase db = StatManager.getDbHelper().openDatabase();
    long rows = db.update("terminate", values, "session_id=?",
      new String[] { sessionId });

    // update returns the number of changed rows; when that is 0 the row is inserted and the new
    // row id, or -1, is returned.
    if (rows <= 0) rows = db.insert("terminate", null, values);

    return rows;
  }
}
