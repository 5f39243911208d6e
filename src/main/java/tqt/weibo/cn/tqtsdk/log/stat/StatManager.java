package tqt.weibo.cn.tqtsdk.log.stat;

import android.content.Context;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tqt.weibo.cn.tqtsdk.log.db.ActivitiesTable;
import tqt.weibo.cn.tqtsdk.log.db.DbHelper;
import tqt.weibo.cn.tqtsdk.log.db.EventsTable;
import tqt.weibo.cn.tqtsdk.log.db.LaunchTable;
import tqt.weibo.cn.tqtsdk.log.db.TerminateTable;

/**
 * Collects sessions and events and uploads them to the stat server.
 */
public class StatManager {
  /**
   * Both are static; endSession clears instance but leaves dbHelper set.
   */
  private static StatManager instance = null;
  private static DbHelper dbHelper = null;

  private final String placeholder = "";
  private String channel = "";
  private String from = "";
  private String appKey = "";
  private String wmCode = "";
  private final String statUrl = "http://stat.example/mstat";
  private final String osName = "Android OS";
  private final String statVersion = "3.0.1";
  Context context = null;

  private String resolution = null;
  private String carrier = null;
  private String accessType = null;
  private String osVersion = null;
  private String macAddress = null;
  private String deviceId = null;
  private String imei = null;
  private String uid = null;
  private String newUid = null;
  private String model = null;

  private String sessionId = null;

  int eventCount = 0;
  int launchCount = 0;
  private long startTime = 0;
  private long pauseTime = 0;
  private long lastSendTime = 0;
  private boolean sendEnabled = true;
  private boolean stopped = true;

  private StatManager(Context context, String dbName) {
    this.context = context;

    // Replaced each time a new instance is built.
    dbHelper = DbHelper.getInstance(context, dbName);
    initDeviceInfo();
  }

  /**
   * Creates the single instance if there is none yet.
   * 
   * @param context
   * @param dbName
   * @return StatManager
   */
  private static StatManager init(Context context, String dbName) {
    if (instance == null) {
      synchronized (StatManager.class) {
        // Later calls return the existing instance and ignore their context and dbName.
        if (instance == null) {
          instance = new StatManager(context, dbName);
        }
      }
    }
    return instance;
  }

  /**
   * Initializes the manager and applies the given settings.
   * 
   * @param sc
   * @return StatManager
   */
  public static StatManager start(StatConfig sc) {
    // The configured secret is used as the database name.
    StatManager.init(sc.getContext(), sc.getSecret());
    // Settings are copied on every start call, even when the instance already existed.
    if (instance != null) {
      instance.appKey = sc.getAppKey();
      instance.from = sc.getFrom();
      instance.wmCode = sc.getWm();
      instance.channel = sc.getChannel();
      instance.sendEnabled = sc.getSendEnabled();
    }
    return StatManager.getInstance();
  }

  public static StatManager getInstance() {
    return instance;
  }

  /**
   * Ends the current session.
   */
  public static void onStop() {
    try {
      // endSession clears instance, so onStart does nothing until start is called again.
      if (instance != null) instance.endSession();
    } catch (Exception e) {

    }
  }

  public static void onStart() {
    try {
      if (instance != null) instance.resumeSession();
    } catch (Exception e) {

    }
  }

  public static DbHelper getDbHelper() {
    return dbHelper;
  }

  /**
   * Reads the device information sent in the header.
   */
  private void initDeviceInfo() {
    DeviceInfo mDevice = DeviceInfo.getInstance(context);
    resolution = mDevice.getResolution();
    carrier = mDevice.getCarrier();
    accessType = mDevice.getAccessType();
    osVersion = android.os.Build.VERSION.RELEASE;
    macAddress = mDevice.getMacAddress();
    model = android.os.Build.MODEL;
    deviceId = mDevice.getDeviceIdHash();
    imei = mDevice.getImei();
    // uid is the same value as the device id hash.
    uid = deviceId;
    newUid = mDevice.getUniqueDeviceId();
  }

  /**
   * Starts a new session and records its launch.
   * 
   * @param sendNow upload stored data right away
   * @return long
   */
  private long startSession(Boolean sendNow) {
    startTime = System.currentTimeMillis();
    // One random digit, then uid, then "yyyy-MM-dd HH:mm:ss"; digit 7 and uid "ab12" give "7ab12"
    // followed by the current date and time.
    sessionId = String.format("%01d%s%s", new SecureRandom().nextInt(10), uid,
      DeviceInfo.getCurrentDateTime());

    long id = LaunchTable.insertLaunch(sessionId);

    // The upload starts only after the launch row has been inserted.
    if (sendNow) upload();

    return id;
  }

  /**
   * Starts a new session.
   */
  public long resumeSession() {
    return startSession(sendEnabled);
  }

  /**
   * Ends the session and drops the instance.
   */
  public long endSession() {
    stopped = true;
    // With startTime 0 a random duration is stored; a null sessionId stores nothing and returns 0.
    long rlt = TerminateTable.saveSession(sessionId, startTime);

    resetSession();
    // Callers still holding this object keep a reset session with a null id.
    instance = null;

    return rlt;
  }

  private void resetSession() {
    startTime = 0;
    pauseTime = 0;
    lastSendTime = 0;
    sessionId = null;
    eventCount = 0;
    launchCount = 0;
  }

  /**
   * Records a custom event.
   * 
   * @param category
   * @param extra
   * @param keyDescription
   */
  public long recordEvent(String category, String extra,
    String... keyDescription) {
    // Lowered by the number of deleted rows after a successful upload.
    eventCount++;
    return EventsTable.insertEvent(sessionId, category, extra, keyDescription);
  }

  /**
   * Records a user action event.
   */
  public long recordAction(String action) {
    eventCount++;
    return EventsTable.insertEvent(sessionId, "useraction", action);
  }

  /**
   * Uploads the stored data and deletes it once the upload succeeded.
   */
  public void upload() {
    UploadTask ul = new UploadTask(this, new UploadCallback() {

      @Override
      public void onResult(boolean success, ArrayList sessions) {
        if (success) {
          try {
            // launchCount is lowered by deleted activity rows. An exception skips the remaining
            // deletes without reporting.
            eventCount -= EventsTable.deleteBySessionIds(sessions);
            launchCount -= ActivitiesTable.deleteBySessionIds(sessions);

            LaunchTable.deleteBySessionIds(sessions);
            TerminateTable.deleteSessions(sessions);
          } catch (Exception e) {

          }
        }
      }

    });
    ul.execute();
  }

  /**
   * Builds the JSON payload of the upload.
   * 
   * @param sessions
   * @return String
   */
  String buildPayload(ArrayList sessions) {
    // Returns "" on a JSON error or out of memory.
    JSONObject payload = new JSONObject();
    String rlt = "";

    try {
      // The body is built first; it fills sessions, which later select the rows to delete.
      payload.put("body", this.buildBody(sessions));
      payload.put("header", this.buildHeader());

      rlt = payload.toString();
    } catch (JSONException e) {
    } catch (OutOfMemoryError e) {
    }

    return rlt;
  }

  /**
   * Builds the header with the app and device information.
   * 
   * @return JSONObject
   */
  private JSONObject buildHeader() {
    JSONObject header = new JSONObject();
    try {
      header.put("resolution", resolution);
      header.put("carrier", carrier);
      header.put("access", accessType);
      header.put("chwm", channel);
      header.put("os", osName);
      header.put("os_version", osVersion);
      header.put("from", from);
      header.put("stat_version", statVersion);
      header.put("appkey", appKey);
      header.put("mac", macAddress);
      header.put("device_id", deviceId);
      header.put("wm", wmCode);
      header.put("imei", imei);
      header.put("uid", uid);
      header.put("new_uid", newUid);
      header.put("model", model);
    } catch (JSONException e) {
    }
    return header;
  }

  /**
   * Builds the body with the stored sessions, events and launches.
   * 
   * @return JSONObject
   */
  private JSONObject buildBody(ArrayList sessions) {
    JSONObject body = new JSONObject();
    try {
      body.put("terminate", TerminateTable.toJsonArray(sessions));
      body.put("event", EventsTable.getEvents(sessions));
      body.put("launch", LaunchTable.getLaunches(sessions, sessionId));
    } catch (Exception e) {
      if (sessions != null) sessions.clear();
      body = new JSONObject();
    }
    return body;
  }

}
