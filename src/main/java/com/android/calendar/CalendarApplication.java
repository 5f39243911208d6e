package com.android.calendar;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.android.calendar.birthday.BirthdayObserver;

import com.draberen.common.sync.SyncManager;

/**
 * The app's Application, named in the manifest. It sets up the cloud sync library once per
 * process: the app's context, its sync task (2, the calendar) and the class that makes the app's
 * sync tasks (setting/Progress). It also keeps the birthday calendar in step with the contacts.
 */
public class CalendarApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SyncManager.getInstance().init(this, 2, "com.android.calendar.setting.Progress");
        // The observer registers itself on the contacts provider's data.
        // The birthdays of the contacts there already are filled in once, as the app starts.
        new BirthdayObserver(new Handler(Looper.getMainLooper()), this).forceSync(this);
    }
}
