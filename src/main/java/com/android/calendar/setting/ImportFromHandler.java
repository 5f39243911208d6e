/*
 * Drives the import-from screen through four messages handled on the thread that created it: 0
 * shows a non-cancelable progress dialog, 1 ends loading and fills the list, 2 applies the built
 * operations as a batch, and 3 reports the import count and closes the screen. Worker threads post
 * 0 after a delay and later 1, 2 or 3, so a quick job can remove 0 before the dialog ever appears.
 */
package com.android.calendar.setting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.calendar.dateparse.CalendarLog;
import com.android.calendar.event.BatchOperationHelper;
import com.android.calendar.smartisanwidget.IndeterminateProgressDialog;
import com.draberen.calendar.R;

class ImportFromHandler extends Handler {
    final ImportFromActivity activity;

    ImportFromHandler(ImportFromActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The dialog is built once and reused, since message 0 arrives both while loading
                // and while importing.
                if (activity.progressDialog == null) {
                    activity.progressDialog = new IndeterminateProgressDialog(activity);
                    activity.progressDialog.setCancelable(false);
                    activity.progressDialog.setMessage(R.string.importing_data);

                }
                activity.progressDialog.show();
                break;
            case 1:
                // Removes a still-pending delayed 0 so the dialog cannot appear after loading has
                // ended.
                removeMessages(0);
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                activity.listView.setVisibility(View.VISIBLE);
                activity.nextButton.setVisibility(View.VISIBLE);
                activity.adapter.setCount(activity.items.size());
                activity.adapter.notifyDataSetChanged();
                break;
            case 2:
                // The batch reports completion through batchCallback, which posts message 3.
                new BatchOperationHelper(activity.context, activity.batchCallback).applyBatch(activity.operations);
                break;
            case 3:
                CalendarLog.log("CAL_ImportCalendar", "save done !!!!!");
                int eventCount;
                if (activity.operations == null) {
                    eventCount = 0;
                } else {
                    eventCount = activity.operations.size();
                }
                // Example: with 12 operations, 12 both picks the plural form and is the number
                // shown; a null list counts as 0.
                String toastMsg = activity.context.getResources().getQuantityString(R.plurals.import_done_toast, eventCount, eventCount);
                Toast.makeText(activity.context, toastMsg, Toast.LENGTH_SHORT).show();
                // Cleared so a later confirm is accepted again.
                activity.importing = false;
                activity.handler.removeMessages(0);
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                activity.finish();

                break;
        }
    }
}
