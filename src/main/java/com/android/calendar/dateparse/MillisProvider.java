package com.android.calendar.dateparse;

import android.os.Handler;

/**
 * A picker's time listener: keeps the millis the wheels show (what Done reads) and sends each new
 * value to the handler under what, with the millis (a Long) as obj.
 */
public class MillisProvider {
    private long millis;
    final int what;
    final Handler handler;
    final String timezone;

    public MillisProvider(long millis, int what, Handler handler, String timezone) {
        this.millis = millis;
        this.what = what;
        this.handler = handler;
        this.timezone = timezone;
    }

    public long getMillis() {
        return millis;
    }

    public void onTimeChanged(long millis) {
        this.millis = millis;
        handler.sendMessage(handler.obtainMessage(what, millis));
    }
}
