/*
 * Themed dialog that, when back is pressed, first reports a cancel for its request code and time
 * through CalendarDialogs. It then lets the base class do its usual back handling.
 */
package com.android.calendar.dateparse;

import android.content.Context;
import android.os.Handler;

import com.android.calendar.widget.ThemedDialog;

final class BackHandlingDialog extends ThemedDialog {
    final Handler handler;
    final int requestCode;
    final long timeMillis;

    BackHandlingDialog(Context context, int layoutId, int themeResId, Handler handler,
            int requestCode, long timeMillis) {
        super(context, layoutId, themeResId);
        this.handler = handler;
        this.requestCode = requestCode;
        this.timeMillis = timeMillis;
    }

    @Override
    public void onBackPressed() {
        // Runs before super, so the cancel is reported before the default back handling.
        CalendarDialogs.dismissWithCancel(this.handler, this.requestCode, this, this.timeMillis);
        super.onBackPressed();
    }
}
