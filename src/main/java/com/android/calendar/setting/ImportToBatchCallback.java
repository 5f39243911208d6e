/*
 * When the batch of import operations completes, posts message 2 to the activity's handler, which
 * shows the done toast, sets the OK result and closes the screen.
 */
package com.android.calendar.setting;

import android.content.ContentProviderResult;

import com.android.calendar.event.BatchCompleteListener;

class ImportToBatchCallback implements BatchCompleteListener {
    final ImportToActivity activity;

    ImportToBatchCallback(ImportToActivity activity) {
        this.activity = activity;
    }

    public void onBatchComplete(int requestCode, Object cookie,
                                ContentProviderResult[] results) {
        activity.handler.sendEmptyMessage(2);
    }
}
