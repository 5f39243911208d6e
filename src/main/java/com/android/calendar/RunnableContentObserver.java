package com.android.calendar;

import android.database.ContentObserver;
import android.os.Handler;

/** Runs the task on each change it hears, on the handler's thread (the notifier's without one). */
public class RunnableContentObserver extends ContentObserver {
    private final Runnable task;

    public RunnableContentObserver(Handler handler, Runnable task) {
        super(handler);
        this.task = task;
    }

    @Override
    public void onChange(boolean selfChange) {
        task.run();
    }
}
