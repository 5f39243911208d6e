/*
 * Picker dialog for the date-and-time choice. On a back press it reports the opening millis under
 * the caller's msg code.
 */
package com.android.calendar.dateparse;

import android.content.Context;
import android.os.Handler;

import com.android.calendar.widget.ThemedDialog;

final class TimeDialog extends ThemedDialog {
    final Handler handler;
    final int what;
    final long millis;

    TimeDialog(Context context, int contentView, int rootViewId, Handler handler,
               int what, long millis) {
        super(context, contentView, rootViewId);
        this.handler = handler;
        this.what = what;
        this.millis = millis;
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling: it posts msg with the millis captured at opening,
        // then dismisses this dialog.
        CalendarDialogs.dismissWithResult(handler, what, this, millis);
    }
}
