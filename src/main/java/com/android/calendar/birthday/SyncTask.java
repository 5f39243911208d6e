package com.android.calendar.birthday;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.List;
import java.util.Map;

/**
 * Reads contacts and local events off the main thread, then applies the result on the main thread.
 */
class SyncTask extends AsyncTask<Object, Void, SyncResult2> {
    private boolean languageChanged;
    final BirthdayObserver owner;
     
    SyncTask(BirthdayObserver observer) {
        super();
        owner = observer;
    }

    protected SyncResult2 doInBackground(Object[] params) {
        return runQuery(params);
    }

    protected void onPostExecute(SyncResult2 result) {
        deliverResult(result);
    }

    public void setLanguageChanged(boolean isLanguageChanged) {
        languageChanged = isLanguageChanged;
    }

    protected SyncResult2 runQuery(Object params[]) {
        List syncBirthdayEntires = owner.queryAllBirthdays(owner.context);
        SyncResult2 result;
        // A language change, or a calendar holding events without birthday labels, forces a full
        // rebuild: every contact entry is new and the calendar is cleared first.
        if (languageChanged) {
            result = buildResult(syncBirthdayEntires);
        } else {
            Cursor myCursor = owner.queryLocalBirthdayEvents(owner.context);
            if (owner.isOtherEventCursor(owner.context, myCursor)) {
                // readBirthdays is skipped on this path, so the cursor is closed here.
                if (myCursor != null) {
                    myCursor.close();
                }
                result = buildResult(syncBirthdayEntires);
            } else {
                Map localBirthdayEntires = owner.readBirthdays(owner.context, myCursor);
                result = owner.diffBirthdays(syncBirthdayEntires, localBirthdayEntires);
            }
        }
        return result;
    }

    private SyncResult2 buildResult(List list) {
        SyncResult2 result = new SyncResult2(owner);
        result.setNewEvents(list);
        result.setLanguageChanged(true);
        return result;
    }

    protected void deliverResult(SyncResult2 asynresult) {
        owner.applySyncResult(owner.context, asynresult);
    }
}
