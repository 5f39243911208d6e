/*
 * Completion callback for a batch of provider operations queued by the edit-calendar handler. When
 * the batch ends, it runs the activity's data transfer step and then finishes the transfer.
 */
package com.android.calendar.setting;

import android.content.ContentProviderResult;

import com.android.calendar.dateparse.CalendarLog;
import com.android.calendar.event.BatchCompleteListener;

class BatchCompleteCallback implements BatchCompleteListener {
    final EditCalendarHandler parentHandler;

    BatchCompleteCallback(EditCalendarHandler parentHandler) {
        this.parentHandler = parentHandler;
    }

    public void onBatchComplete(int requestToken, Object cookie, ContentProviderResult[] results) {
        CalendarLog.debug("CAL_EditCalendar", "onBatchComplete");
        // The result is stored in transferring before finishTransfer runs. The handler's finish
        // case reads transferring to choose between returning RESULT_OK and showing a failure
        // toast.
        parentHandler.activity.transferring = parentHandler.activity
                .transferData(true);
        parentHandler.activity.finishTransfer();
    }
}
