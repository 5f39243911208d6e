/*
 * When the batch of import operations completes, posts message 3 to the activity's handler, which
 * shows the done toast, clears the importing flag and closes the screen.
 */
package com.android.calendar.setting;

import android.content.ContentProviderResult;

import com.android.calendar.event.BatchCompleteListener;

class ImportFromBatchCallback implements BatchCompleteListener {
    final ImportFromActivity activity;

    ImportFromBatchCallback(ImportFromActivity activity) {
        this.activity = activity;
    }

    public void onBatchComplete(int requestCode, Object cookie,
                                ContentProviderResult[] results) {
        activity.handler.sendEmptyMessage(3);
    }
}
