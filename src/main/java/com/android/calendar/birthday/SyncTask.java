/*
 * Runs one sync pass off the main thread: it reads every birthday-type contact row, then either
 * plans a full rebuild or diffs against events already in the birthday calendar, and hands the
 * result to the observer on the main thread.
 */
package com.android.calendar.birthday;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.List;
import java.util.Map;

class SyncTask extends AsyncTask<Object, Void, BirthdaySyncResult> {
    private boolean languageChanged;
    final BirthdayObserver owner;
     
    SyncTask(BirthdayObserver observer) {
        super();
        owner = observer;
    }

    protected BirthdaySyncResult doInBackground(Object[] params) {
        return runQuery(params);
    }

    protected void onPostExecute(BirthdaySyncResult result) {
        deliverResult(result);
    }

    public void setLanguageChanged(boolean isLanguageChanged) {
        languageChanged = isLanguageChanged;
    }

    protected BirthdaySyncResult runQuery(Object params[]) {
        List syncBirthdayEntires = owner.queryAllBirthdays(owner.context);
        BirthdaySyncResult result;
        if (languageChanged) {
            result = buildResult(syncBirthdayEntires);
        } else {
            Cursor myCursor = owner.queryLocalBirthdayEvents(owner.context);
            // A first local event whose description lacks the known labels forces a full rebuild;
            // the cursor is closed here because readBirthdays, which otherwise closes it, is
            // skipped.
            if (owner.isOtherEventCursor(owner.context, myCursor)) {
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

    private BirthdaySyncResult buildResult(List list) {
        BirthdaySyncResult result = new BirthdaySyncResult(owner);
        result.setNewEvents(list);
        // Set to true so applySyncResult deletes the whole birthday calendar before inserting the
        // full list.
        result.setLanguageChanged(true);
        return result;
    }

    protected void deliverResult(BirthdaySyncResult result) {
        owner.applySyncResult(owner.context, result);
    }
}
