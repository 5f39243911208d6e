package com.android.calendar;

import android.app.Application;

/**
 * The app's Application, named in the manifest.
 */
public class CalendarApplication extends Application {
}
