/*
 * Cancel-button handler for the picker dialogs. It reports the opening millis under the caller's
 * msg code.
 */
package com.android.calendar.dateparse;

import android.os.Handler;
import android.view.View;

import com.android.calendar.widget.ThemedDialog;

final class DateClickListener implements View.OnClickListener {
    final Handler handler;
    final int what;
    final ThemedDialog dialog;
    final long millis;

    DateClickListener(Handler handler_, int what_, ThemedDialog dialog_, long millis_) {
        handler = handler_;
        what = what_;
        dialog = dialog_;
        millis = millis_;
    }

    @Override
    public void onClick(View view) {
        // Posts msg with the millis captured at opening, ignoring any wheel changes, then
        // dismisses the dialog.
        CalendarDialogs.dismissWithResult(handler, what, dialog, millis);
    }
}
