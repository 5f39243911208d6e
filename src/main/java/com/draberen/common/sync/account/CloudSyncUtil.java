/*
 * Static helpers shared by the sync and account code. Settings live in two private
 * SharedPreferences files: "configuration" holds flags, counts and versions, and "grant" holds the
 * option id, and each write is committed synchronously. Device identity is resolved once per
 * process and cached in static fields, and the IMEI is also written back to a system setting so
 * later processes reuse it. Background work uses a one-shot 15-minute alarm, a partial wake lock
 * and Intents to CommonSyncService; cancelAlarm only acts after scheduleAlarm ran in the same
 * process, and getImei returns null until resolveImei has run. The remaining methods are
 * formatting, validation, hashing and bitmap helpers.
 */
package com.draberen.common.sync.account;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.draberen.common.sync.SyncManager;
import com.draberen.common.sync.calendar.FolderSyncTask;
import com.draberen.common.sync.calendar.TaskFactory;
import com.draberen.common.sync.db.SyncLogManager;
import com.draberen.common.sync.http.AccountUrls;

import com.draberen.common.sync.services.CommonSyncService;

import java.io.File;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class CloudSyncUtil {

    /**
     * Gates every logDebug call; while false, no debug output is written.
     */
    public static boolean logEnabled = false;

    /**
     * Set by scheduleAlarm and cleared by cancelAlarm; both stay null until an alarm is scheduled
     * in this process, so a new process cannot cancel an earlier alarm through them.
     */
    private static PendingIntent alarmIntent;
    private static AlarmManager alarmManager;
    /**
     * Created once under wakeLockMonitor and then reused; acquire and release only toggle its held
     * state.
     */
    private static WakeLock wakeLock;
    private static Object wakeLockMonitor = new Object();
    /**
     * Filled with the fixed id-to-name pairs on the first getFragmentName call.
     */
    private static SparseArray fragmentNames = new SparseArray();
    /**
     * Cache for resolveImei; stays null until that method runs.
     */
    private static String imei;
    /**
     * Set by setAccountId; getAccountId reports "0" while it is null or empty.
     */
    private static String accountId;
    /**
     * Built on the first getSslSocketFactory call and reused for the life of the process.
     */
    private static SSLSocketFactory sslSocketFactory;
    /**
     * Model-name prefixes that isLegacyDevice matches against Build.MODEL.
     */
    private static final String[] legacyModels;
    /**
     * Held by requestSync while a task is created and queued; it is public, so code outside this
     * class can hold the same lock.
     */
    public static Object syncLock;

    /**
     * Lower-case hex digits, indexed by nibble value in md5Hex.
     */
    private static char[] hexDigits;
    static {
        syncLock = new Object();
        hexDigits = new char[] {'0', '1' , '2'  , '3', '4',
            '5', '6', '7' ,'8', '9','a','b','c','d','e','f'};
        legacyModels = new String[] {
                "SM70"
        };
    }

    /**
     * This file is separate from "configuration", so clearConfig leaves the stored option id in
     * place.
     */
    public static SharedPreferences getGrantPreferences(Context context) {
        return context.getSharedPreferences("grant",Context.MODE_PRIVATE);
    }

    /**
     * A missing key returns 0, which getOrCreateOptionId treats as unset.
     */
    private static int getInt(SharedPreferences pref,String key) {
        return pref.getInt(key, 0);
    }

    private static void putInt(SharedPreferences pref,String key, int value) {
        Editor editor=pref.edit();
        editor.putInt(key, value);
        // commit writes synchronously, so the value is on disk when the method returns.
        editor.commit();
    }

    public static void saveConfigBoolean(Context context, Object key,
            boolean enabled) {
        logDebug("CloudSyncCommonUtil", "saveDataToSharedPreference()");
        SharedPreferences sharePref = context.getSharedPreferences(
                "configuration", Context.MODE_PRIVATE);
        Editor editor = sharePref.edit();
        // String.valueOf gives an Integer 8 and an int 8 the same key "8", matching the reads in
        // getConfigBoolean.
        editor.putBoolean(String.valueOf(key), Boolean.valueOf(enabled));
        editor.commit();
    }

    public static boolean getConfigBoolean(Context context, int moduleId) {
        logDebug("CloudSyncCommonUtil", "getDataFromSharedPreference()");
        SharedPreferences sharePref = context.getSharedPreferences(
                "configuration", Context.MODE_PRIVATE);
        // A missing key reads false except for module 8, which defaults to true;
        // isSyncOptionEnabled passes this value as the Wi-Fi-only flag, so Wi-Fi-only is the
        // default.
        return sharePref.getBoolean(String.valueOf(moduleId),
                moduleId == 8);
    }

    public static String getCount(Context context, int moduleId) {
        SharedPreferences sharePref = context.getSharedPreferences(
                "configuration", Context.MODE_PRIVATE);
        // Counts are stored as strings under "count-" plus the module id, e.g. "count-3"; a count
        // never saved reads "0".
        return sharePref.getString("count-"
                + moduleId, "0");
    }

    public static void saveCount(Context context, Object moduleId,
            String count) {
        SharedPreferences sharePref = context.getSharedPreferences(
                "configuration", 0);
        Editor editor = sharePref.edit();
        editor.putString("count-" + moduleId,
                count);
        editor.commit();
    }

    public static void setSmartisanAndroidId(Context context, String androidId) {
        // Writes a system-wide setting; getAndroidId reads this key before falling back to the
        // platform ANDROID_ID.
        Settings.System.putString(context.getContentResolver(),
                "smartisan_android_id", androidId);
    }

    public static SharedPreferences getConfigPrefs(Context context) {
        return context.getSharedPreferences(
                "configuration", 0);
    }

    public static String getAccountId() {
        // Null and empty both report "0", so callers never receive null.
        return TextUtils.isEmpty(accountId) ? "0" : accountId;
    }

    public static void setAccountId(String accid) {
        accountId = accid;
    }

    public static void requestSync(Context context) {
        // Holding syncLock makes task creation and enqueueing one step with respect to any other
        // holder of the lock.
        synchronized (syncLock) {
            // The factory result is cast to FolderSyncTask, so for id 7 the factory must return
            // that type or a ClassCastException is thrown.
            FolderSyncTask hard = (FolderSyncTask)TaskFactory.create(context, 7);
            // The task goes to the calendar package's SyncManager, not to the imported
            // com.draberen.common.sync.SyncManager.
            com.draberen.common.sync.calendar.SyncManager.getInstance().addTask(hard);
        }
    }

    public static boolean isSyncOptionEnabled(Context context) {
        // The stored module-8 flag decides whether only Wi-Fi counts as an allowed network.
        return isNetworkAllowed(context,
                getConfigBoolean(context, 8));
    }

    public static boolean isNetworkAllowed(Context ctx, boolean wifiOnly) {
        if (ctx == null) {
            return false;
        }
        // 0 means no connection, 1 means mobile and 2 means Wi-Fi; Wi-Fi takes precedence when
        // both are connected.
        int netType = 0;
        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo.State wifi = null;
        android.net.NetworkInfo.State mobile = null;
        // If a lookup throws, for example when getNetworkInfo returns null for a missing radio,
        // that state stays null; if the Wi-Fi lookup throws, the mobile lookup is skipped as well.
        try {
            wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
            mobile = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wifi == android.net.NetworkInfo.State.CONNECTED) {
            netType = 2;
        } else if (mobile == android.net.NetworkInfo.State.CONNECTED) {
            netType = 1;
        }
        // wifiOnly true needs Wi-Fi, while false accepts either network. For example, mobile only
        // gives netType 1, which is allowed when wifiOnly is false and refused when it is true.
        if ((wifiOnly && netType == 2) || (!wifiOnly && netType != 0)) {
            return true;
        }
        return false;
    }

    public static String getImageType(byte[] imgBytes) {
        // The input must hold at least 8 bytes, or this copy throws
        // ArrayIndexOutOfBoundsException.
        byte[] subBytes = new byte[8];
        for (int i = 0; i < subBytes.length; i++) {
            subBytes[i] = imgBytes[i];
        }
        String imageType = "";
        String hex = bytesToHex(subBytes);
        // Prefixes are checked in order against the lower-case hex of the first 8 bytes; a header
        // that matches none of them also yields "png".
        if (hex.startsWith("474946383961")) {
            imageType = "gif";
        } else if (hex.startsWith("ffd8")) {
            imageType = "jpeg";
        } else if (hex.startsWith("89504e470d0a1a0a")) {
            imageType = "png";
        } else {
            imageType = "png";
        }
        return imageType;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        // Null or empty input returns null rather than an empty string.
        if (bytes == null || (bytes.length <= 0)) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int temp = bytes[i] & 0xFF;
            String hexString = Integer.toHexString(temp);
            // Values below 16 produce a single hex digit, so a leading 0 keeps two characters per
            // byte; e.g. 0x0A becomes "0a".
            if (hexString.length() < 2) {
                builder.append(0);
            }
            builder.append(hexString);
        }
        return builder.toString();
    }

    public static String getCloudCacheDir(Context context) {
        String sdDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // File collapses the doubled separator, so the returned path ends in "/smilingCloud" with
        // no trailing slash.
        File file = new File(sdDir + File.separator
                + "/smilingCloud/");
        // mkdir creates only this one level and its result is not checked, so the returned path
        // may not exist.
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    public static String md5Hex(byte[] bytes) {
        byte[] hash;
        String result = null;
        // Null input returns null; otherwise the result is 32 lower-case hex characters for the
        // 16-byte digest.
        if (bytes != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(bytes);
                hash = messageDigest.digest();
                StringBuffer hexString = new StringBuffer(hash.length * 2);
                for (int i = 0; i < hash.length; i++) {
                    char c = hexDigits[(hash[i] & 0xf0) >> 4]; // 取字节中高4位的数字转换
                    char d = hexDigits[hash[i] & 0xf]; // 取字节中低4位的数字转换
                    hexString.append(c);
                    hexString.append(d);
                }
                result = hexString.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer; e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28px.
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding in the other direction; e.g. 28px at density 2.75 gives about
        // 10.18 + 0.5, which truncates to 10dp.
        return (int) (px / scale + 0.5f);
    }

    // 获取电话号码，去掉+86前缀
    public static String getPhoneNumber(Context context) {
        TelephonyManager telmanager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A null line number becomes "", so callers never see null; an empty value passes through
        // unchanged.
        String number = telmanager.getLine1Number();
        if (number != null && number.startsWith("+86")) {
            number = number.substring(3);
        } else if (number == null) {
            number = "";
        }
        return number;
    }

    public static boolean isValidEmail(String email) {
        // SDK 8 and later use the platform pattern, and older versions use the inline expression.
        // The input is trimmed first, and a null email throws NullPointerException.
        Pattern pattern = Build.VERSION.SDK_INT >= 8 ? Patterns.EMAIL_ADDRESS
                : Pattern
                        .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                                "\\@" +
                                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                                "(" +
                                "\\." +
                                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                                ")+"
                        );
        return pattern.matcher(email.trim()).matches();
    }

    public static boolean isValidPhoneNumber(String phoneNumber) {
        boolean result = true;
        // Empty input or a trailing space is rejected before any trimming happens.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.endsWith(" ")) {
            return false;
        }
        // Only values containing "+86" are checked against the pattern, and any other non-empty
        // value without a trailing space is accepted. replace removes every "+86", so
        // "+8613812345678" becomes "13812345678", which matches 1, then a digit from 1 to 9, then
        // nine more digits.
        if (phoneNumber.startsWith("+86")) {
            phoneNumber = phoneNumber.replace("+86", "");
            Pattern pattern = Pattern
                    .compile("^(1[1-9])\\d{9}$");
            result = pattern.matcher(phoneNumber.trim()).matches();
        }
        return result;
    }

    // 密码长度是否6-16位
    public static boolean isValidPasswordLength(String pwd) {
        // Length counts UTF-16 units and both bounds are inclusive; a null password throws
        // NullPointerException.
        return pwd.length() >= 6
                && pwd.length() <= 16;
    }

    public static void clearAgreement(Context context) {
        SharedPreferences preferences = CloudSyncUtil
                .getConfigPrefs(context);
        Editor editor = preferences.edit();
        // Only the agreement flag is reset; the other configuration keys stay as they are.
        editor.putBoolean("agree_to_sync", false);
        editor.commit();
    }

    public static void setSyncItemEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = CloudSyncUtil
                .getConfigPrefs(context);
        Editor editor = preferences.edit();
        editor.putBoolean("enabled_sync_item", enabled);
        editor.commit();

    }

    public static boolean isSyncItemEnabled(Context context) {
        SharedPreferences preferences = CloudSyncUtil
                .getConfigPrefs(context);
        // Defaults to false when the flag was never set.
        return preferences.getBoolean("enabled_sync_item",
                false);
    }

    public static void clearConfig(Context context) {
        Editor editor = context.getSharedPreferences(
                "configuration",
                Context.MODE_PRIVATE).edit();
        // Removes every key in "configuration", including counts, versions, flags and the
        // agreement; the "grant" file is not touched.
        editor.clear();
        editor.commit();
    }

    public static void hideSoftInput(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The context is used only to look up the input method service; a null view does
            // nothing.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        if (view == null) {
            return;
        }
        // 设置view获得焦点后，使用InputMethodManager的showSoftInput方法来显示软键盘
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        // 获得图片的宽高
        int width = bitmap.getWidth();
        // Height is taken from the width, so the output is always square. A taller source is cut
        // off at the bottom; e.g. 100x150 gives a 100x100 result with a circle of radius 50.
        int height = width;
        Bitmap circle_bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle_bitmap);
        Paint paint = new Paint();
        Rect rectF = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true); // 消除锯齿
        paint.setColor(0xFF424242); // 需要绘制的颜色
        int r = width / 2;
        canvas.drawCircle(r, r, r, paint); // 画圆
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn, so the grey fill never
        // shows and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rectF, rectF, paint); // 绘图
        return circle_bitmap;
    }

    public static Bitmap blendBitmap(Bitmap fgBitmap, Bitmap backgroud) {
        // Both pixel arrays are sized to the background, and the foreground is scaled to the same
        // size first so that indexes line up.
        int bg_count = backgroud.getWidth() * backgroud.getHeight();
        int bg[] = new int[bg_count];
        int fg[] = new int[bg_count];
        backgroud.getPixels(bg, 0, backgroud.getWidth(), 0, 0,
                backgroud.getWidth(), backgroud.getHeight());
        fgBitmap = Bitmap
                .createScaledBitmap(fgBitmap, backgroud.getWidth(),
                        backgroud.getHeight(), true);
        fgBitmap.getPixels(fg, 0, fgBitmap.getWidth(), 0, 0,
                fgBitmap.getWidth(), fgBitmap.getHeight());
        int width = backgroud.getWidth();
        int height = backgroud.getHeight();
        int pos = 0;
        for (int i = 0; i < height; ++i)// 从左到右混合颜色
        {
            for (int j = 0; j < width; ++j) {
                pos = i * width + j;
                // Each result pixel takes its RGB from the foreground and its alpha from the
                // background; e.g. fg 0xFF336699 with bg 0x80000000 gives 0x80336699.
                int red = (fg[pos] & 0x00ffffff) + (bg[pos] & 0xff000000);
                fg[pos] = red;
            }
        }
        fgBitmap.setPixels(fg, 0, width, 0, 0, width, height);
        return fgBitmap;
    }

    public static String formatTimestamp(Context context, long timestamp) {
        String ret = "";
        // Zero means there is no timestamp, and yields an empty string.
        if (timestamp == 0) {
            return ret;
        }
        Calendar target = null;
        TimeZone tz = TimeZone.getDefault();
        target = Calendar.getInstance(tz);
        target.setTimeInMillis(timestamp);
        Calendar now = Calendar.getInstance(tz);
        now.setTimeInMillis(System.currentTimeMillis());
        // A time from today shows as a clock time and any other day as a date, both following the
        // device's locale and 12/24-hour settings.
        if (isSameDay(target, now)) {
            java.text.DateFormat timeFormat = android.text.format.DateFormat
                    .getTimeFormat(context);
            timeFormat.setTimeZone(tz);
            ret = timeFormat.format(target.getTime());
        } else {
            java.text.DateFormat dateFormat = android.text.format.DateFormat
                    .getDateFormat(context);
            dateFormat.setTimeZone(tz);
            ret = dateFormat.format(target.getTime());
        }
        return ret;
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        // Fields are read in each calendar's own time zone, so both calendars need to share one
        // zone, as formatTimestamp arranges.
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE)) {
            return true;
        }
        return false;
    }

    public static String resolveImei(Context context) {
        // The order of resolution is the cached field, then the system setting, then the telephony
        // device id, then a time-based value; the first two sources are used only when they give
        // exactly 15 characters.
        if (imei == null) {
            imei = Settings.System
                    .getString(context.getContentResolver(),
                            "smartisan_cloud_temp_imei");
            if (imei == null
                    || imei.length() != 15) {
                imei = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getDeviceId();
                if (imei == null
                        || imei.length() != 15) {
                    // The current time in milliseconds, zero-padded to at least 15 digits; e.g. a
                    // 13-digit time gets two leading zeros.
                    imei = String.format("%015d", System.currentTimeMillis());
                }
                // The chosen value is stored so that later processes reuse it instead of producing
                // a new one.
                Settings.System.putString(context.getContentResolver(),
                        "smartisan_cloud_temp_imei", imei);
            }
        }
        return imei;
    }

    public static String getAndroidId(Context context) {
        // The system setting written by setSmartisanAndroidId is preferred, with the secure
        // ANDROID_ID as the fallback.
        String androidId = Settings.System.getString(
                context.getContentResolver(),
                "smartisan_android_id");
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        // Non-null ids are made exactly 16 characters long. Shorter ones are right-padded with
        // '0', e.g. "abc" becomes "abc" followed by thirteen zeros, and longer ones are truncated;
        // null is returned unchanged.
        if (androidId != null) {
            if (androidId.length() < 16) {
                int androidIdLen = androidId.length();
                int i = 0;
                while (i < 16 - androidIdLen) {
                    androidId += "0";
                    i++;
                }
            } else if (androidId.length() > 16) {
                androidId = androidId.substring(0, 16);
            }
        }
        return androidId;
    }

    public static void deleteCacheFile(Context context, String fileName) {
        // The app's internal files directory is tried first. The cloud cache directory is checked
        // only when the file is not found there, and calling getCloudCacheDir may create that
        // directory.
        File file = new File(context.getFilesDir() + "/" + fileName);
        if (file.exists()) {
            file.delete();
        } else {
            file = new File(getCloudCacheDir(context) + "/" + fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static String getImei() {
        // Null until resolveImei has run in this process.
        return imei;
    }

    /**
     * @param context
     * @param isRunning
     *            true 启动服务, false 停止服务
     */
    public static void setSyncServiceRunning(Context context, boolean isRunning) {
        logDebug("CloudSyncCommonUtil", "startService()");
        if (context != null) {
            // Both branches target CommonSyncService; a null context does nothing.
            Intent serviceIntent = new Intent(context, CommonSyncService.class);
            if (isRunning) {
                context.startService(serviceIntent);
            } else {
                context.stopService(serviceIntent);
            }
            logDebug("CloudSyncCommonUtil", "The service begin to starting ...");
        }
    }

    public static String getFragmentName(int fragmentId) {
        // The map is filled only on the first call; an unknown id returns null.
        if (fragmentNames.size() == 0) {
            fragmentNames.put(2177,
                    "LoginFragment");
            fragmentNames.put(2178,
                    "LoginOrRegisterFragment");
            fragmentNames.put(2179,
                    "PasswordInitFragment");
            fragmentNames.put(2180,
                    "RegisterFragment");
            fragmentNames.put(2182,
                    "SettingFragment");
            fragmentNames.put(2181,
                    "UserPromptFragment");
            fragmentNames.put(2183,
                    "SettingAccountInfoFragment");
        }
        return (String) fragmentNames.get(fragmentId);
    }

    public static String getLocaleTag() {
        // Joins language and country, e.g. "en-US"; an empty country leaves a trailing hyphen,
        // such as "en-".
        return Locale.getDefault().getLanguage() + "-"
                + Locale.getDefault().getCountry();
    }

    public static void logDebug(String tag, String msg) {
        // Empty messages are dropped even when logging is on.
        if (!TextUtils.isEmpty(msg) && CloudSyncUtil.logEnabled) {
            Log.d(tag, msg);
        }
    }

    public static String getUserAgent() {
        // The device model and OS release are read from Build on each call.
        return "Mover/0.2.2"
                + " (Android; " + Build.MODEL + "; " + Build.VERSION.RELEASE
                + ")";
    }

    public static String getApiVersion(String url) {
        // Prefixes are tested in order, so a URL matching an earlier base gets that base's
        // version; a URL that matches nothing returns an empty string.
        if (url.startsWith(AccountUrls.account())) {
            return "20150120.00";
        } else if (url.startsWith(AccountUrls.sync())) {
            return "20150320.00";
        } else if (url.startsWith("https://api-sync.cloud.example")) {
            return "20140716.00";
        } else {
            return "";
        }
    }

    public static String getHttpDate() {
        Calendar calendar = Calendar.getInstance();
        Date current = new Date(calendar.getTimeInMillis());
        // The day name is formatted separately in English and put in front, giving strings shaped
        // like "Day, dd Mon yyyy HH:mm:ss GMT".
        SimpleDateFormat sdf = new SimpleDateFormat("EE, ", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(current) + formatHttpDate(current);
    }

    public static String formatHttpDate(Date date) {
        // Locale.US keeps month names in English whatever the device locale is, and the zone is
        // fixed to GMT.
        SimpleDateFormat format = new SimpleDateFormat(
                "dd MMM y HH:mm:ss 'GMT'", Locale.US);
        TimeZone gmtZone = TimeZone.getTimeZone("GMT");
        format.setTimeZone(gmtZone);
        Calendar cal = new GregorianCalendar(gmtZone);
        cal.setTimeInMillis(date.getTime());
        return format.format(date);
    }

    public static boolean equalsOrBothEmpty(String s1, String s2) {
        // Null and "" count as equal; otherwise TextUtils.equals compares the contents.
        if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
            return true;
        }

        return TextUtils.equals(s1, s2);
    }

    public static boolean isUpgradeRequired(Context context, int module,
            String upgradeVersion) {
        SyncLogManager logManager = new SyncLogManager(context);
        long lastExitTime = logManager.getLastExitTime();
        long lastSyncTime = logManager.getLastSyncTime(module, true,
                upgradeVersion);
        // Returns true when the last recorded exit is at or after the last sync for this module
        // and version; equal times also give true.
        return lastExitTime >= lastSyncTime;
    }

    public static void saveVersions(Context context, String... version) {
        Editor editor = getConfigPrefs(context).edit();
        // At least three values are needed, or indexing throws; any values after the third are
        // ignored.
        editor.putString("version1", version[0]);
        editor.putString("version2", version[1]);
        editor.putString("version3", version[2]);
        editor.commit();
    }

    public static void scheduleAlarm(Context context) {
        logDebug("CloudSyncCommonUtil", "startAlarm()");
        // Each call uses the same request code and an equivalent intent, so repeated calls refer
        // to the same PendingIntent and set replaces the pending alarm instead of adding another.
        // The broadcast is limited to this package.
        alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                "com.draberen.cloudsync.alarm_time_out").setPackage(context.getPackageName()),
                PendingIntent.FLAG_IMMUTABLE);
        alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock changes do not move it, and it
        // wakes the device. 900000 ms is 15 minutes, and the alarm fires once.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 900000L,
                alarmIntent);
        logDebug("CloudSyncCommonUtil",
                "The service will be started after 15min...");
    }

    public static void cancelAlarm() {
        logDebug("CloudSyncCommonUtil", "cancelAlarm()");
        // Does nothing unless scheduleAlarm ran earlier in this process; the fields are cleared,
        // so a second call also does nothing.
        if (alarmManager != null && alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
            alarmIntent = null;
            alarmManager = null;
        }
    }

    public static void acquireWakeLock(Context context) {
        // Creation is double-checked under wakeLockMonitor so that concurrent callers share a
        // single lock object.
        if (wakeLock == null) {
            synchronized (wakeLockMonitor) {
                if (wakeLock == null) {
                    PowerManager pm = (PowerManager) context
                            .getSystemService(Context.POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "CloudSyncCommonUtil");
                }
            }
        }
        // Acquiring only when the lock is not held keeps the reference count at one, so a single
        // releaseWakeLock frees it.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public static void releaseWakeLock() {
        // Does nothing when the lock was never created or is not currently held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public static void startSyncTask(Context context, int taskId,
            boolean isManual, boolean... extra) {
        logDebug("CloudSyncCommonUtil", "startService()");
        if (context != null) {
            Intent serviceIntent = new Intent(context, CommonSyncService.class);
            serviceIntent.putExtra("taskId", taskId);
            serviceIntent.putExtra("manual", isManual);
            // Without the optional flag, isChecked defaults to true; only the first extra value is
            // read.
            serviceIntent.putExtra("isChecked",
                    extra.length > 0 ? extra[0] : true);
            context.startService(serviceIntent);
            logDebug("CloudSyncCommonUtil", "The service begin to starting ...");
        }
    }

    public static ArrayList listFileNames(File cacheDir) {
        ArrayList arrFilNames = new ArrayList();
        // A missing path or a plain file gives an empty list; only the names of direct children
        // are listed, without recursing.
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            File[] allSubFile = cacheDir.listFiles();
            for (int i = 0; i < allSubFile.length; i++) {
                arrFilNames.add(allSubFile[i].getName());
            }
        }
        return arrFilNames;
    }

    public static boolean isSupportedDevice() {
        // Matches are exact and case-sensitive; the three listed models return false and every
        // other model returns true.
        if ("MX4 Pro".equals(Build.MODEL)) {
            return false;
        }
        if ("MX4".equals(Build.MODEL)) {
            return false;
        }
        if ("M351".equals(Build.MODEL)) {
            return false;
        }
        return true;
    }

    public static boolean isLegacyDevice() {
        // This is a prefix match, so variants of a listed model also count; a match returns
        // whether SyncManager is enabled rather than plain true.
        for (String model : legacyModels) {
            if (Build.MODEL.startsWith(model)) {
                return SyncManager.getInstance().isEnabled();
            }
        }
        return false;
    }

    public static int getOrCreateOptionId(Context context) {
        int optionId = getInt(getGrantPreferences(context),
                "cloud_sync_option_id");
        // 0 marks an unset id. Math.random() * 8181 + 1 lies in [1, 8182), so the cast gives 1 to
        // 8181 and 0 is never stored.
        if (0 == optionId) {
            optionId = (int) (Math.random() * 8181 + 1);
            putInt(getGrantPreferences(context),
                    "cloud_sync_option_id", optionId);
        }
        return optionId;
    }

    public static String getAuthorityFromPush(String message) {
        String authority = "";
        try {
            JSONObject jsonObject = new JSONObject(message);
            int modelId = jsonObject.getInt("code");
            // Only code 3 maps to an authority; any other code, a missing code or unparseable JSON
            // all return an empty string.
            switch (modelId) {
            case 3:
                authority = "com.draberen.notes.notesinfo";
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logDebug("CloudSyncCommonUtil", "getAuthorityFromPush() : " + authority);
        return authority;
    }

    public static Intent createAccountsIntent() {
        Intent intent = new Intent();
        // The component is named explicitly in another package; NEW_TASK lets a context that is
        // not an activity start it.
        intent.setClassName("com.mitara.cloudsync", "com.mitara.accounts.AccountsActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void applyNotesAccount(Context context, int account) {
        // Only account 3 changes the shared AccountConfig.accountName; any other value leaves the
        // current name unchanged.
        if (account == 3) {
            AccountConfig.accountName = "com.draberen.notes.account";
        }
    }

    public static synchronized SSLSocketFactory getSslSocketFactory()
            throws KeyManagementException, NoSuchAlgorithmException {
        if (sslSocketFactory == null) {
            // Null key and trust managers make init use the platform defaults; the factory is
            // built once under the class lock and then shared by all callers.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            sslSocketFactory = context.getSocketFactory();
        }
        return sslSocketFactory;
    }

    public static void setUserReleaseCheck(Context context, boolean isUserRelease) {
        // Stored in "configuration", so clearConfig removes it as well.
        putBoolean(CloudSyncUtil.getConfigPrefs(context),
                "user_release_check", isUserRelease);
    }

    private static void putBoolean(SharedPreferences pref,String key, boolean value) {
        Editor editor=pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

}
