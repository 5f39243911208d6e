/*
 * Thin wrappers over android.util.Log that write under the tag each caller passes. Several methods
 * share a level: log and debug write at debug, while e, error and logException write at error.
 */
package com.android.calendar.dateparse;

import android.util.Log;

/**
 * The app's logging, under its own tags.
 */
public class CalendarLog {

    private static final String TAG = "Calendar";

    /** Whether messages of this android.util.Log level are written. */
    public static boolean isLoggable(int level) {
        // Checks the fixed Calendar tag, not the tags the log methods write under.
        return Log.isLoggable(TAG, level);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
