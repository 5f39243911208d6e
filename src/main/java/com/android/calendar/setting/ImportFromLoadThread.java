/*
 * Loads accounts off the main thread, requesting the progress dialog after 100 ms and posting 1
 * when loading is done.
 */
package com.android.calendar.setting;

class ImportFromLoadThread extends Thread {
    final ImportFromActivity activity;

    ImportFromLoadThread(ImportFromActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessageDelayed(0, 100);
        activity.loadCalendars();
        activity.handler.sendEmptyMessage(1);
    }
}
