/*
 * Cancel handler for the time dialog. It reports the time the dialog opened with under the
 * caller's msg code.
 */
package com.android.calendar.dateparse;

import android.content.DialogInterface;
import android.os.Handler;

import com.android.calendar.widget.ThemedDialog;

final class TimeCancelListener implements DialogInterface.OnCancelListener {
    final Handler handler;
    final int what;
    final ThemedDialog dialog;
    final long millis;

    TimeCancelListener(Handler handler_, int what_, ThemedDialog dialog_, long millis_) {
        handler = handler_;
        what = what_;
        dialog = dialog_;
        millis = millis_;
    }

    public void onCancel(DialogInterface dialog_) {
        // Posts the stored millis with msg and then dismisses, so TimeDismissListener's 52 arrives
        // after the result.
        CalendarDialogs.dismissWithResult(handler, what, dialog, millis);
    }
}
