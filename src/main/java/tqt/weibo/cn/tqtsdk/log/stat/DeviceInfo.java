/*
 * Gathers device, network and time details for the stat upload, plus two helpers used elsewhere:
 * gzip for the request body and computeDelay for a session's stored duration. The static date,
 * gzip and delay helpers need no setup. Every instance method reads the shared static appContext,
 * so getInstance must first have been given a context. getCarrier caches its answer per instance,
 * so a replaced instance looks it up again.
 */
package tqt.weibo.cn.tqtsdk.log.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.sina.deviceidjnisdk.DeviceIdFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * Device, network and time helpers for the stat header.
 */
public class DeviceInfo {
  /**
   * Kept together with appContext; both are replaced whenever either one is null.
   */
  private static DeviceInfo instance = null;
  private static Context appContext = null;
  private String cachedCarrier = null;

  public DeviceInfo() {
  }

  /**
   * 
   * @param context
   * @return
   */
  public static DeviceInfo getInstance(Context context) {
    // Passing a null context leaves appContext null, so the next call builds a fresh instance
    // again and its cached carrier is lost.
    if (instance == null || DeviceInfo.appContext == null) {
      instance = new DeviceInfo();
      DeviceInfo.appContext = context;
    }

    return instance;
  }

  /**
   * Formats a date with the given pattern.
   * 
   * @param date
   * @param pattern
   * @return
   */
  public static String formatDate(Date date, String pattern) {
    // A null date gives an empty string instead of an exception.
    if (date == null) return "";

    // A new formatter is made on each call, so no formatter state is shared between threads.
    SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.SIMPLIFIED_CHINESE);
    return sdf.format(date);

  }

  public static String getCurrentDateTime() {
    return formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
  }

  public static String getCurrentDate() {
    return formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
  }

  public static String getCurrentTime() {
    return formatDate(new Date(System.currentTimeMillis()), "HH:mm:ss");
  }

  /**
   * Compresses bytes with gzip.
   * 
   * @param data
   * @return
   * @throws IOException
   */
  public static byte[] gzip(byte[] data) throws IOException {
    // Null or empty input is returned as it is, without compression.
    if ((data != null) && (data.length != 0)) {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
      gzipStream.write(data);
      // Closing the gzip stream writes its trailer into byteStream, so it must happen before
      // toByteArray or the output would be cut short.
      gzipStream.close();
      byteStream.flush();
      data = byteStream.toByteArray();
      byteStream.close();
    }
    return data;
  }

  /**
   * Returns the time since {@code lastSendTime}, or a random value between
   * half and all of the limit when there is no time or the limit is passed.
   * 
   * @param lastSendTime
   * @param debug
   * @return
   */
  public static long computeDelay(long lastSendTime, Boolean debug) {
    long rlt = 0, delay = 0;
    SecureRandom secRand = new SecureRandom();

    // With no previous time the result is random from half the delay up to just under it: with
    // debug off, delay is 1200000, nextInt gives 0 to 1199999, and adding delay then halving gives
    // 600000 to 1199999. TerminateTable.saveSession passes a session's start time here with debug
    // off to get the duration it stores.
    if (lastSendTime <= 0) {
      if (debug) {
        delay = 20000;
      } else {
        delay = 20 * 60 * 1000; // 20 minutes
      }

      return (secRand.nextInt((int) delay) + delay) >> 1;

    } else {
      // The absolute value keeps the gap positive if the clock was set back.
      rlt = Math.abs(System.currentTimeMillis() - lastSendTime);
      if (debug) {
        if (rlt > 1800000) { // 30 minutes
          delay = 1800000;
        }
      } else {
        if (rlt > 14400000) { // 4 hours
          delay = 14400000;
        }
      }

      // A gap under the cap is returned exactly; with debug off a 5-hour gap of 18000000 passes
      // 14400000, so the result is instead random from 7200000 to 14399999.
      return delay == 0 ? rlt : (secRand.nextInt((int) delay) + delay) >> 1;
    }
  }

  /**
   * Screen size as "width x height".
   * 
   * @return String
   */
  @SuppressWarnings("deprecation")
  public String getResolution() {
    int[] wh = new int[2];

    // Both values come from the app's display metrics and give a string such as "1080 x 1920".
    wh[0] = appContext.getResources().getDisplayMetrics().widthPixels;
    wh[1] = appContext.getResources().getDisplayMetrics().heightPixels;

    return wh[0] + " x " + wh[1];
  }

  /**
   * Carrier name, "WiFi" on WiFi, "MOBILE" if unknown.
   * 
   * @return String
   */
  public String getCarrier() {
    // An empty cached value counts as not cached, so the lookup runs again.
    if (cachedCarrier != null && !cachedCarrier.equals("")) return cachedCarrier;

    NetworkInfo info = getActiveNetworkInfo();
    // Only WiFi, mobile or no active network are resolved; any other network type leaves the cache
    // untouched and falls through to the final return.
    if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
      return (cachedCarrier = "WiFi");
    } else if (info == null || info.getType() == ConnectivityManager.TYPE_MOBILE) {
      try {
        int cType = -1;
        int index = -1;
        String operatorName = "";
        String[] operatorNames = new String[] { "\u4e2d\u56fd\u79fb\u52a8", "\u4e2d\u56fd\u8054\u901a", "\u4e2d\u56fd\u7535\u4fe1" };
        TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = manager.getSubscriberId();

        // The subscriber id prefix picks an index into operatorNames; an unmatched or null id
        // leaves cType at -1.
        if (subscriberId != null) {
          if ((subscriberId.startsWith("46000")) || (subscriberId.startsWith("46002"))) {
            cType = 0;
          } else if (subscriberId.startsWith("46001")) {
            cType = 1;
          } else if (subscriberId.startsWith("46003")) {
            cType = 2;
          }
        }

        String operator = manager.getSimOperator();
        // The SIM operator code is checked only when the subscriber id gave no match; an unknown
        // code keeps index at -1.
        if (cType < 0 && operator != null) {
          if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
            index = 0;
          } else if (operator.equals("46001")) {
            index = 1;
          } else if (operator.equals("46003")) {
            index = 2;
          } else {
            index = cType;
          }
        } else {
          index = cType;
        }

        // An index of -1 falls back to the name the SIM reports.
        if (index >= 0 && index < operatorNames.length) {
          operatorName = operatorNames[index];
        } else {
          operatorName = manager.getSimOperatorName();
        }

        // This may store an empty name, which the return below turns into "MOBILE" while the next
        // call tries again.
        cachedCarrier = operatorName;
      } catch (Exception e) {
        // nothing to do
      }
    }

    // An exception in the lookup leaves the cache unset, so the caller gets "MOBILE".
    return ((cachedCarrier == null || cachedCarrier.equals("")) ? "MOBILE" : cachedCarrier);
  }

  /**
   * 
   * @return the active network, or null
   */
  private NetworkInfo getActiveNetworkInfo() {
    ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    return manager != null ? manager.getActiveNetworkInfo() : null;
  }

  /**
   * Access type: WiFi with its SSID, 2g/3g, or "NotReachable".
   * 
   * @return String
   */
  public String getAccessType() {
    String rlt = "NotReachable";
    NetworkInfo info = getActiveNetworkInfo();

    // A network that is active but neither WiFi nor mobile keeps "NotReachable".
    if (info != null) {
      int ntType = info.getType();
      int ntSubType = info.getSubtype();

      if (ntType == ConnectivityManager.TYPE_WIFI) {
        rlt = "WiFi(" + getWifiSsid() + ")";
      } else if (ntType == ConnectivityManager.TYPE_MOBILE) {
        // Only the listed subtypes count as 3g; every other mobile subtype reports "WWAN(2g)".
        switch (ntSubType) {
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
          rlt = "WWAN(3g)";
          break;
        
        default:
          rlt = "WWAN(2g)";
          break;
        }
      }
    }

    return rlt;
  }

  /**
   * 
   * @return the WiFi SSID without quotes
   */
  private String getWifiSsid() {
    WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    String ssid = wifiInfo.getSSID();

    // Quotes are stripped; a null SSID stays null and shows as "WiFi(null)" in getAccessType.
    return ssid != null ? ssid.replace("\"", "") : ssid;
  }

  /**
   * 
   * @return the IMEI, or "not_available"
   */
  public String getImei() {
    String deviceId = "", errDefault = "not_available";
    TelephonyManager tManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

    deviceId = tManager.getDeviceId();

    return deviceId == null ? errDefault : deviceId;
  }

  /**
   * 
   * @return the WiFi MAC address, or null
   */
  public String getMacAddress() {
    WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

    return wifiInfo != null ? wifiInfo.getMacAddress() : null;
  }

  /**
   * Part of the MD5 of IMEI, MAC, manufacturer and model.
   * 
   * @return String
   */
  public String getDeviceIdHash() {
    String rlt = "";
    // String.format writes a null MAC as "null", so the hash is still computed.
    String src = String.format("%s_%s_%s_%s", getImei(), getMacAddress(), android.os.Build.MANUFACTURER,
        android.os.Build.MODEL);

    rlt = Md5Util.md5(src);
    // Md5Util gives 32 hex characters, so characters 8 to 23 form a 16-character id; any value
    // shorter than 32 is kept whole.
    rlt = rlt.length() >= 32 ? rlt.substring(8, 24) : rlt;

    return rlt;
  }

  /**
   * 
   * @return the id from DeviceIdFactory
   */
  public String getUniqueDeviceId() {
    DeviceIdFactory deviceIdFactory = DeviceIdFactory.getInstance(appContext);
    // The id comes entirely from DeviceIdFactory for the stored app context.
    return deviceIdFactory.getDeviceId();
  }
}
