/*
 * UI-thread message handler for the edit-calendar screen's delete and transfer work, driven by
 * three message codes. Code 0 shows a progress dialog, and code 1 closes it and reports the
 * outcome. Code 2 applies the prepared events list as one batch, whose completion callback runs
 * the transfer step. The activity's resultCode picks the delete (0) or transfer wording, and its
 * transferring flag decides between success and failure.
 */
package com.android.calendar.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.calendar.dateparse.CalendarLog;
import com.android.calendar.event.BatchOperationHelper;
import com.android.calendar.smartisanwidget.IndeterminateProgressDialog;
import com.draberen.calendar.R;

class EditCalendarHandler extends Handler {
    final EditCalendarAcitivity activity;

    EditCalendarHandler(EditCalendarAcitivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // show progress while deleting or transferring
                activity.progressDialog = new IndeterminateProgressDialog(activity);
                // The dialog is not cancelable, so the user cannot dismiss it while the background
                // work is still running.
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.setMessage(
                        activity.resultCode == 0 ? R.string.deleting_data
                                : R.string.transferring_data);
                activity.progressDialog.show();
                break;
            case 1:
                // operation finished
                removeMessages(0);
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                // transferring holds the result of transferData. True returns RESULT_OK with an
                // empty intent and closes the screen; false shows a toast that matches resultCode.
                if (activity.transferring) {
                    Intent extraIntent = new Intent();
                    activity.setResult(Activity.RESULT_OK, extraIntent);
                    activity.finish();
                } else if (activity.resultCode == 0) {
                    Toast.makeText(activity, R.string.delete_calendar_failed, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(activity, R.string.transfer_data_failed, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case 2:
                // events are ready to be saved in a batch
                BatchOperationHelper helper = new BatchOperationHelper(activity,
                        new BatchCompleteCallback(this));
                // Applies activity.eventsList as it is now, so the list must be filled before code
                // 2 is sent.
                helper.applyBatch(activity.eventsList);
                CalendarLog.debug("CAL_EditCalendar",
                        "TRANSFER_DATA_READY,mSaveModels:" + activity.eventsList.size());
                break;
        }
    }
}
