package com.android.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Toast;

import com.android.calendar.dateparse.LunarHelper;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Formatter;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;

/**
 * Static helpers shared by the app's screens. Where several names stand for one thing, one
 * method holds the code and the others delegate to it.
 */
public class CalendarUtils {
    private static final String TAG = "CalendarUtils";

    /** A second click within this many milliseconds of the last accepted one is refused. */
    static final long FAST_CLICK_WINDOW_MS = 500;
    private static long sLastClickTime = -FAST_CLICK_WINDOW_MS;

    private static final String EXTRA_ANIM_RESOURCE_ID = "mitara.intent.extra.ANIM_RESOURCE_ID";
    private static final String LUNAR_DATABASE = "lunar.db";

    /** Events columns a copy carries over; the rest belong to the source calendar or its sync. */
    private static final String[] COPIED_EVENT_COLUMNS = {
            Events.TITLE, Events.DESCRIPTION, Events.EVENT_LOCATION, Events.DTSTART, Events.DTEND,
            Events.DURATION, Events.ALL_DAY, Events.EVENT_TIMEZONE, Events.EVENT_END_TIMEZONE,
            Events.RRULE, Events.RDATE, Events.EXRULE, Events.EXDATE, Events.AVAILABILITY,
            Events.ACCESS_LEVEL, Events.EVENT_COLOR, Events.STATUS, "icon_res", "star_status"
    };

    // Runnables to run when the home time zone changes; weak, so a dead screen's runnable goes.
    private static final Set<Runnable> sTimeZoneCallbacks =
            Collections.newSetFromMap(new WeakHashMap<Runnable, Boolean>());
    private static SharedPreferences sWatchedPreferences;
    private static final SharedPreferences.OnSharedPreferenceChangeListener sHomeTimeZoneListener =
            (prefs, key) -> {
                if (GeneralPreferences.KEY_HOME_TZ_ENABLED.equals(key)
                        || GeneralPreferences.KEY_HOME_TZ.equals(key)) {
                    postTimeZoneCallbacks();
                }
            };

    // ---- time zone and time changes ----

    /**
     * The time zone the app shows: the home time zone when the user turned it on, else the
     * device's. A non-null callback is posted to the main thread when the home time zone changes
     * later.
     */
    public static String getTimeZone(Context context, Runnable callback) {
        SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
        if (callback != null) {
            synchronized (sTimeZoneCallbacks) {
                sTimeZoneCallbacks.add(callback);
                if (sWatchedPreferences != prefs) {
                    if (sWatchedPreferences != null) {
                        sWatchedPreferences.unregisterOnSharedPreferenceChangeListener(
                                sHomeTimeZoneListener);
                    }
                    prefs.registerOnSharedPreferenceChangeListener(sHomeTimeZoneListener);
                    sWatchedPreferences = prefs;
                }
            }
        }
        String homeTimeZone = prefs.getString(GeneralPreferences.KEY_HOME_TZ, null);
        if (prefs.getBoolean(GeneralPreferences.KEY_HOME_TZ_ENABLED, false)
                && !TextUtils.isEmpty(homeTimeZone)) {
            return homeTimeZone;
        }
        return TimeZone.getDefault().getID();
    }

    private static void postTimeZoneCallbacks() {
        ArrayList<Runnable> callbacks;
        synchronized (sTimeZoneCallbacks) {
            callbacks = new ArrayList<Runnable>(sTimeZoneCallbacks);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable callback : callbacks) {
            handler.post(callback);
        }
    }

    /** Posts the runnable at the next midnight in the time zone, replacing an earlier post. */
    public static void setTimeChangesUpdater(Handler handler, Runnable runnable, String timeZone) {
        if (handler == null || runnable == null || timeZone == null) {
            return;
        }
        long now = System.currentTimeMillis();
        Calendar midnight = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        midnight.setTimeInMillis(now);
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, midnight.getTimeInMillis() - now);
    }

    public static void cancelRefresh(Handler handler, Runnable runnable) {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /** All-day times are stored at UTC midnight; this gives the same wall-clock day start in tz. */
    public static long convertAllDayToLocal(ZonedTime time, long utcMillis, String tz) {
        if (time == null) {
            time = new ZonedTime();
        }
        time.timezone = Time.TIMEZONE_UTC;
        time.set(utcMillis);
        time.timezone = tz;
        return time.normalize(true);
    }

    // ---- weeks ----

    /**
     * The first day of the week as a Time week day (0 is Sunday): the stored setting, else the
     * locale's. The setting holds a Calendar day (1 is Sunday).
     */
    public static int getFirstDayOfWeek(Context context) {
        int stored = GeneralPreferences.getSharedPreferences(context)
                .getInt(GeneralPreferences.KEY_WEEK_START_DAY, 0);
        if (stored >= Calendar.SUNDAY && stored <= Calendar.SATURDAY) {
            return stored - 1;
        }
        return Calendar.getInstance(getLocale(context)).getFirstDayOfWeek() - 1;
    }

    /** The first day of the week as a Calendar day (Calendar.SUNDAY, Calendar.MONDAY...). */
    public static int getWeekStartDay(Context context) {
        return getFirstDayOfWeek(context) + 1;
    }

    public static boolean shouldStartWeekOnMonday(Context context) {
        return Calendar.getInstance(getLocale(context)).getFirstDayOfWeek() == Calendar.MONDAY;
    }

    /** Moves the calendar back to the nearest day that is firstDayOfWeek (a Calendar day). */
    public static void moveToFirstDayOfWeek(Calendar calendar, int firstDayOfWeek) {
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        calendar.add(Calendar.DATE, -offset);
    }

    /**
     * The week at millis in each week style, in the order of the preferences_week_show_style
     * values: 0 is the week of the month (the month of the week's middle day), 1 the week of the
     * year.
     */
    public static ArrayList<String> getWeekShowStyleValues(Context context, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(getWeekStartDay(context));
        calendar.setTimeInMillis(millis);
        int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        int yearOfWeek = calendar.get(Calendar.YEAR);
        if (weekOfYear == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
            yearOfWeek++;
        } else if (weekOfYear >= 52 && calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
            yearOfWeek--;
        }
        moveToFirstDayOfWeek(calendar, calendar.getFirstDayOfWeek());
        calendar.add(Calendar.DATE, 3);
        ArrayList<String> values = new ArrayList<String>(2);
        int weekOfMonth = (calendar.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1;
        values.add(context.getString(R.string.week_show_style_month, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, weekOfMonth));
        values.add(context.getString(R.string.week_show_style_year, yearOfWeek, weekOfYear));
        return values;
    }

    public static String formatWeekShowStyle(Context context, long millis, int style) {
        ArrayList<String> values = getWeekShowStyleValues(context, millis);
        return values.get(style >= 0 && style < values.size() ? style : 0);
    }

    // ---- preferences ----

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return GeneralPreferences.getSharedPreferences(context).getString(key, defaultValue);
    }

    public static void putStringPreference(Context context, String key, String value) {
        GeneralPreferences.getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static int getIntPreference(Context context, String key, int defaultValue) {
        return GeneralPreferences.getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void removePreference(Context context, String key) {
        GeneralPreferences.getSharedPreferences(context).edit().remove(key).apply();
    }

    public static boolean isWeatherEnabled(Context context) {
        return GeneralPreferences.getSharedPreferences(context)
                .getBoolean(GeneralPreferences.KEY_SHOW_WEATHERS, false);
    }

    /** 1 is centigrade, 2 is fahrenheit. */
    public static int getTemperatureUnit(Context context) {
        return GeneralPreferences.getSharedPreferences(context)
                .getInt(GeneralPreferences.KEY_TEMPERATURE_UNIT, 1);
    }

    /** Holiday lists exist for China and Japan only. */
    public static boolean isHolidayFeatureEnabled(Context context) {
        String country = getLocale(context).getCountry();
        return Locale.CHINA.getCountry().equals(country)
                || Locale.JAPAN.getCountry().equals(country);
    }

    /**
     * The text an event is shared as, by "Share events with" (preferences_simple_share): its title
     * and time; with all details (false) also its place and description.
     */
    public static String getShareText(Context context, String title, String when, String location,
            String description) {
        StringBuilder text = new StringBuilder(title == null ? "" : title).append('\n').append(when);
        if (!GeneralPreferences.getSharedPreferences(context).getBoolean("preferences_simple_share", true)) {
            for (String detail : new String[] {location, description}) {
                if (!TextUtils.isEmpty(detail)) {
                    text.append('\n').append(detail);
                }
            }
        }
        return text.toString();
    }

    public static boolean showHolidays(Context context) {
        return isHolidayFeatureEnabled(context) && GeneralPreferences.getSharedPreferences(context)
                .getBoolean(GeneralPreferences.KEY_SHOW_HOLIDAYS, true);
    }

    /** The lunar calendar is offered in Chinese only. */
    public static boolean isLunarFeatureEnabled(Context context) {
        return isChineseLocale(context);
    }

    public static boolean isLunarEnabled(Context context) {
        return isLunarFeatureEnabled(context) && GeneralPreferences.getSharedPreferences(context)
                .getBoolean(GeneralPreferences.KEY_SHOW_LUNAR, false);
    }

    public static boolean isUserExperienceEnabled(Context context) {
        return GeneralPreferences.getSharedPreferences(context)
                .getBoolean(GeneralPreferences.KEY_USER_EXPERIENCE, false);
    }

    public static void setUserExperienceEnabled(Context context, boolean enabled) {
        GeneralPreferences.getSharedPreferences(context).edit()
                .putBoolean(GeneralPreferences.KEY_USER_EXPERIENCE, enabled).apply();
    }

    /** The experience-plan dialog asks until the user has confirmed a choice once. */
    public static boolean shouldShowExperienceDialog(Context context) {
        return !GeneralPreferences.getSharedPreferences(context)
                .getBoolean(GeneralPreferences.KEY_USER_EXPERIENCE_CONFIRMED, false);
    }

    public static void onUserExperienceConfirmed(Context context) {
        GeneralPreferences.getSharedPreferences(context).edit()
                .putBoolean(GeneralPreferences.KEY_USER_EXPERIENCE_CONFIRMED, true).apply();
    }

    public static String getUserExperienceInfoUrl(Context context) {
        String url = context.getString(R.string.user_experience_info_url);
        return TextUtils.isEmpty(url) ? null : url;
    }

    // ---- cursors and the calendar provider ----

    /** A copy of all rows that outlives the original; the original keeps its position. */
    public static MatrixCursor copyCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String[] columns = cursor.getColumnNames();
        MatrixCursor copy = new MatrixCursor(columns, Math.max(cursor.getCount(), 1));
        int position = cursor.getPosition();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = valueAt(cursor, i);
            }
            copy.addRow(row);
        }
        cursor.moveToPosition(position);
        return copy;
    }

    /** ContentResolver.query that gives null instead of throwing. */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        try {
            return context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    sortOrder);
        } catch (RuntimeException e) {
            Log.w(TAG, "query failed: " + uri, e);
            return null;
        }
    }

    /** Instances per Julian day from a cursor with startDay and endDay columns. */
    public static SparseIntArray getEventCounts(Context context, Cursor cursor, int firstJulianDay,
            int lastJulianDay) {
        if (cursor == null) {
            return null;
        }
        SparseIntArray counts = new SparseIntArray();
        countEventsByDay(cursor, counts, firstJulianDay, lastJulianDay);
        return counts;
    }

    /** Refills counts for the days in range from the visible calendars' instances. */
    public static void updateEventCounts(Context context, SparseIntArray counts, int firstJulianDay,
            int lastJulianDay) {
        if (counts == null) {
            return;
        }
        Uri.Builder builder = Instances.CONTENT_BY_DAY_URI.buildUpon();
        ContentUris.appendId(builder, firstJulianDay);
        ContentUris.appendId(builder, lastJulianDay);
        Cursor cursor = query(context, builder.build(),
                new String[] {Instances.START_DAY, Instances.END_DAY},
                CalendarContract.Calendars.VISIBLE + "=1", null, null);
        if (cursor == null) {
            return;
        }
        try {
            for (int day = firstJulianDay; day <= lastJulianDay; day++) {
                counts.delete(day);
            }
            countEventsByDay(cursor, counts, firstJulianDay, lastJulianDay);
        } finally {
            cursor.close();
        }
    }

    private static void countEventsByDay(Cursor cursor, SparseIntArray counts, int firstJulianDay,
            int lastJulianDay) {
        int startIndex = cursor.getColumnIndexOrThrow(Instances.START_DAY);
        int endIndex = cursor.getColumnIndexOrThrow(Instances.END_DAY);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            int first = Math.max(cursor.getInt(startIndex), firstJulianDay);
            int last = Math.min(cursor.getInt(endIndex), lastJulianDay);
            for (int day = first; day <= last; day++) {
                counts.put(day, counts.get(day) + 1);
            }
        }
    }

    /**
     * One insert per event row of the cursor (rows marked deleted are skipped), into calendarId,
     * with ownerAccount as organizer.
     */
    public static ArrayList<ContentProviderOperation> buildCopyOperations(Context context,
            Cursor cursor, long calendarId, String ownerAccount) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int deletedIndex = cursor.getColumnIndex(Events.DELETED);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            if (deletedIndex >= 0 && cursor.getInt(deletedIndex) == 1) {
                continue;
            }
            ContentValues values = new ContentValues();
            for (String column : COPIED_EVENT_COLUMNS) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    putValue(values, column, valueAt(cursor, index));
                }
            }
            values.put(Events.CALENDAR_ID, calendarId);
            if (ownerAccount != null) {
                values.put(Events.ORGANIZER, ownerAccount);
            }
            operations.add(ContentProviderOperation.newInsert(Events.CONTENT_URI)
                    .withValues(values).build());
        }
        return operations;
    }

    /** The uri as the sync adapter of the account calls it. */
    public static Uri buildUri(Uri uri, String accountName, String accountType) {
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();
    }

    private static Object valueAt(Cursor cursor, int index) {
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(index);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(index);
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(index);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(index);
            default:
                return null;
        }
    }

    private static void putValue(ContentValues values, String key, Object value) {
        if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            values.put(key, (String) value);
        }
    }

    // ---- dates and text ----

    /** DateUtils.formatDateRange in the app's time zone, or in UTC when flags has FORMAT_UTC. */
    public static String buildDateRange(Context context, long startMillis, long endMillis,
            int flags) {
        String timeZone = (flags & DateUtils.FORMAT_UTC) != 0
                ? Time.TIMEZONE_UTC : getTimeZone(context, null);
        Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        return DateUtils.formatDateRange(context, formatter, startMillis, endMillis, flags,
                timeZone).toString();
    }

    /** The English ordinal of a day of the month: 1st, 2nd, 3rd, 4th, 11th, 21st... */
    public static String getDayOrdinal(int day) {
        String suffix = "th";
        if (day % 100 < 11 || day % 100 > 13) {
            switch (day % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;
                case 3:
                    suffix = "rd";
                    break;
                default:
                    break;
            }
        }
        return day + suffix;
    }

    /** "GMT+08:00": the zone's offset at date, daylight saving included. */
    public static String formatGmtOffset(TimeZone timeZone, long date) {
        int minutes = timeZone.getOffset(date) / 60000;
        char sign = minutes < 0 ? '-' : '+';
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }

    public static boolean isChineseLocale(Context context) {
        return Locale.CHINESE.getLanguage().equals(getLocale(context).getLanguage());
    }

    /** The caller's alternative formatter (DateTimeUtils.formatDateRange) writes Chinese dates. */
    public static boolean isUtcDisplayEnabled(Context context) {
        return isChineseLocale(context);
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static float measureTextWidth(float textSize, String text) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    @SuppressWarnings("deprecation")
    private static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    // ---- clicks, dialogs, activities ----

    /** True for a click within FAST_CLICK_WINDOW_MS of the last accepted click, on any view. */
    public static synchronized boolean isFastDoubleClick(View view) {
        long now = SystemClock.uptimeMillis();
        if (now >= sLastClickTime && now - sLastClickTime < FAST_CLICK_WINDOW_MS) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /** Asks to confirm changes; cancel and the back key run cancelListener (which may be null). */
    public static void showConfirmDialog(Context context,
            DialogInterface.OnCancelListener cancelListener,
            DialogInterface.OnClickListener yesListener) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.confirm_changes_message)
                .setPositiveButton(android.R.string.ok, yesListener)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(cancelListener)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the intent (for a result when requestCode >= 0 and context is an activity); when
     * no activity handles it, says so in a toast and returns false.
     */
    public static boolean startActivitySafely(Context context, Intent intent, int requestCode) {
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent);
            showToast(context, context.getString(R.string.no_app_for_action));
            return false;
        }
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        return startActivitySafely(context, intent, -1);
    }

    /**
     * Starts the intent sliding in from the right; the extra names the pair the started screen
     * plays when it closes.
     */
    public static void startActivityForResultAnimated(Activity activity, Intent intent,
            int requestCode) {
        intent.putExtra(EXTRA_ANIM_RESOURCE_ID,
                new int[] {R.anim.slide_in_from_left, R.anim.slide_out_to_right});
        if (startActivitySafely(activity, intent, requestCode)) {
            activity.overridePendingTransition(R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left);
        }
    }

    public static void startActivityAnimated(Activity activity, Intent intent) {
        startActivityForResultAnimated(activity, intent, -1);
    }

    /** The slide pair and its extra are the vendor ROM's convention; elsewhere the default. */
    public static boolean useDefaultTransition() {
        return !isVendorRom();
    }

    /** Opens the event of the cursor's current row (event_id or _id column) at begin..end. */
    public static void viewEvent(Context context, Cursor cursor, long beginMillis, long endMillis) {
        if (cursor == null || (cursor.isBeforeFirst() && !cursor.moveToFirst())) {
            return;
        }
        int idIndex = cursor.getColumnIndex(Instances.EVENT_ID);
        if (idIndex < 0) {
            idIndex = cursor.getColumnIndexOrThrow(Events._ID);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(Events.CONTENT_URI, cursor.getLong(idIndex)));
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginMillis);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
        startActivitySafely(context, intent, -1);
    }

    /** Opens the instance of the cursor's current row (begin, end, allDay columns). */
    public static void openEvent(Context context, Cursor cursor) {
        long begin = cursor.getLong(cursor.getColumnIndexOrThrow(Instances.BEGIN));
        long end = cursor.getLong(cursor.getColumnIndexOrThrow(Instances.END));
        int allDayIndex = cursor.getColumnIndex(Instances.ALL_DAY);
        if (allDayIndex >= 0 && cursor.getInt(allDayIndex) != 0) {
            String timeZone = getTimeZone(context, null);
            ZonedTime time = new ZonedTime();
            begin = convertAllDayToLocal(time, begin, timeZone);
            end = convertAllDayToLocal(time, end, timeZone);
        }
        viewEvent(context, cursor, begin, end);
    }

    // ---- device ----

    /** The app runs on stock Android here, not on the vendor's ROM. */
    public static boolean isVendorRom() {
        return false;
    }

    /** The local account is named "Local" on the vendor ROM. */
    public static boolean usesShortLocalAccountName() {
        return isVendorRom();
    }

    public static boolean isPhoneLayout() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp < 600;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public static boolean getConfigBool(Context context, int resId) {
        return context.getResources().getBoolean(resId);
    }

    // ---- resources ----

    public static ArrayList<Integer> getIntegerList(Resources resources, int arrayId) {
        int[] values = resources.getIntArray(arrayId);
        ArrayList<Integer> list = new ArrayList<Integer>(values.length);
        for (int value : values) {
            list.add(value);
        }
        return list;
    }

    public static ArrayList<String> getStringList(Resources resources, int arrayId) {
        return new ArrayList<String>(Arrays.asList(resources.getStringArray(arrayId)));
    }

    /**
     * The app's lunar database with its solar-term tables twofour1 to twofour12 (date, number),
     * created when missing and filled from the lunar library for the years the app shows.
     */
    public static SQLiteDatabase openLunarDatabase(Context context) {
        SQLiteDatabase db =
                context.openOrCreateDatabase(LUNAR_DATABASE, Context.MODE_PRIVATE, null);
        for (int month = 1; month <= 12; month++) {
            db.execSQL("CREATE TABLE IF NOT EXISTS twofour" + month
                    + " (date INTEGER PRIMARY KEY, number INTEGER)");
        }
        if (DatabaseUtils.queryNumEntries(db, "twofour1") == 0) {
            LunarHelper.writeSolarTerms(db, DateTimeUtils.MIN_CALENDAR.get(Calendar.YEAR),
                    DateTimeUtils.MAX_CALENDAR.get(Calendar.YEAR));
        }
        return db;
    }

    /** Typing "TARDIS" in the time zone search. */
    public static void triggerEasterEgg() {
        Log.i(TAG, "TARDIS: every time zone at once");
    }
}
