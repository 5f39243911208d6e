/*
 * Unless the fragment has been detached, this initialises loader id 0 with the fragment as its
 * callbacks and stores the result as the fragment's CursorLoader.
 */
package com.android.calendar.month;

import android.content.CursorLoader;

class LoaderInitRunnable implements Runnable {
    final MonthByWeekFragment fragment;

    LoaderInitRunnable(MonthByWeekFragment monthByWeekFragment) {
        this.fragment = monthByWeekFragment;
    }

    @Override
    public void run() {
        if(!this.fragment.mIsDetached) {
            this.fragment.mLoader = (CursorLoader)this.fragment.getLoaderManager().initLoader(0, null, this.fragment);
        }
    }
}
