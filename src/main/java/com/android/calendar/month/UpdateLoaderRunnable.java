/*
 * Points the fragment's CursorLoader at a freshly built event URI and restarts it, but only when
 * loading is allowed and a loader exists. Pending posts of mUpdateLoader are removed first, so a
 * queued run does not repeat the reload right after this one.
 */
package com.android.calendar.month;

import android.util.Log;

import com.android.calendar.dateparse.CalendarLog;

class UpdateLoaderRunnable implements Runnable {
    final MonthByWeekFragment fragment;

    UpdateLoaderRunnable(MonthByWeekFragment monthByWeekFragment) {
        this.fragment = monthByWeekFragment;
    }

    @Override
    public void run() {
        synchronized(this) {
            if(this.fragment.mShouldLoad && this.fragment.mLoader != null) {
                synchronized(this.fragment.mUpdateLoader) {
                    this.fragment.mHandler.removeCallbacks(this.fragment.mUpdateLoader);
                    this.fragment.mLoader.stopLoading();
                }

                // The new URI is stored on the fragment as well as given to the loader, so later
                // reads see the range being loaded.
                this.fragment.mEventUri = this.fragment.updateUri();
                this.fragment.mLoader.setUri(this.fragment.mEventUri);
                this.fragment.mLoader.startLoading();
                // Marks the content as changed so the loader runs a new load with the new URI
                // instead of keeping results it already had.
                this.fragment.mLoader.onContentChanged();
                if(CalendarLog.isLoggable(3)) {
                    Log.d("CAL_MonthByWeekFragment", "Started loader with uri: " + this.fragment.mEventUri.toString());
                }

            }
        }
    }
}
