/*
 * Thin wrappers that send debug messages, with an optional throwable, to android.util.Log under
 * the given tag.
 */
package com.draberen.weather.lib.log;

import android.util.Log;

public class Logger
{
    public static void debug(String tag, String message)
    {
        Log.d(tag, message);
    }
    
    public static void debug(String tag, String message, Throwable e)
    {
        Log.d(tag, message, e);
    }
}
