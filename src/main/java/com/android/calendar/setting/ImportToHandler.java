/*
 * Handles three messages from the import-to worker on the main thread: 0 shows a non-cancelable
 * progress dialog, 1 applies the built events as a batch, and 2 reports the count, returns an OK
 * result and closes the screen. The thread posts 0 after 50 ms, so an import that reaches 2 first
 * removes the pending 0 before any dialog shows.
 */
package com.android.calendar.setting;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.calendar.dateparse.CalendarLog;
import com.android.calendar.event.BatchOperationHelper;
import com.android.calendar.smartisanwidget.IndeterminateProgressDialog;
import com.draberen.calendar.R;

class ImportToHandler extends Handler {
    final ImportToActivity activity;

    ImportToHandler(ImportToActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // A new dialog on each 0, replacing whatever the field held.
                activity.progressDialog = new IndeterminateProgressDialog(activity.context);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.setMessage(R.string.importing_data);
                activity.progressDialog.show();
                break;
            case 1:
                // The batch reports completion through batchCallback, which posts message 2.
                new BatchOperationHelper(activity.context, activity.batchCallback).applyBatch(activity.events);
                break;
            case 2:
                CalendarLog.log("CAL_ImportCalendar", "save done !!!!!");
                int eventCount;
                if (activity.events == null) {
                    eventCount = 0;
                } else {
                    eventCount = activity.events.size();
                }
                String toastMsg = activity.context.getResources().getQuantityString(R.plurals.import_done_toast, eventCount, eventCount);
                Toast.makeText(activity.context, toastMsg, Toast.LENGTH_SHORT).show();
                activity.importing = false;
                activity.handler.removeMessages(0);
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                Intent intent = new Intent();
                // -1 is Activity.RESULT_OK, returned even when no events were imported.
                activity.setResult(-1, intent);
                activity.finish();
                break;
            default:
                break;
        }
    }
}
