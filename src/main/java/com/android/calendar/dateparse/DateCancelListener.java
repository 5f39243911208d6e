/*
 * Cancel handler for the date dialog. It reports the time the dialog opened with under the
 * caller's msg code.
 */
package com.android.calendar.dateparse;

import android.content.DialogInterface;
import android.os.Handler;

import com.android.calendar.widget.ThemedDialog;

final class DateCancelListener implements DialogInterface.OnCancelListener {
    final Handler handler;
    final int what;
    final ThemedDialog dialog;
    final long millis;

    DateCancelListener(Handler handler_, int what_, ThemedDialog dialog_, long millis_) {
        handler = handler_;
        what = what_;
        dialog = dialog_;
        millis = millis_;
    }

    /**
     * Delegates to dismissWithCancel, which posts the stored millis and then dismisses, so
     * DateDismissListener's 52 follows.
     */
    public void onCancel(DialogInterface dialog_) {
        CalendarDialogs.dismissWithCancel(handler, what, dialog, millis);
    }
}
