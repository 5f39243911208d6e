/*
 * Dismiss listener for the time dialog. It sends message 52 after every close, whatever caused it.
 */
package com.android.calendar.dateparse;

import android.content.DialogInterface;
import android.os.Handler;

final class TimeDismissListener implements DialogInterface.OnDismissListener {

    final Handler handler;

    TimeDismissListener(Handler handler_) {
        handler = handler_;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        handler.sendEmptyMessage(52);
    }
}
