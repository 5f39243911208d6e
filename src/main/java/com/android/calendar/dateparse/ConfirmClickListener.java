/*
 * Confirm-button handler for the picker dialogs. It optionally validates the chosen millis, and on
 * success posts them to the handler as message 51 and closes the dialog.
 */
package com.android.calendar.dateparse;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.calendar.widget.ThemedDialog;

final class ConfirmClickListener implements View.OnClickListener {

    final DateFormatter validator;
    final MillisProvider millisSource;
    final Context context;
    final Handler handler;
    final ThemedDialog dialog;

    ConfirmClickListener(DateFormatter dateFormatter, MillisProvider millisProvider,
                         Context context_, Handler handler_, ThemedDialog dialog_) {
        validator = dateFormatter;
        millisSource = millisProvider;
        context = context_;
        handler = handler_;
        dialog = dialog_;
    }

    public void onClick(View view) {
        // A non-null string from format is shown as a long toast and the dialog stays open. A null
        // string, or no validator, lets the confirm go through.
        if (validator != null) {
            String formatted = validator.format(millisSource.getMillis());
            if (formatted != null) {
                Toast.makeText(context, formatted, Toast.LENGTH_LONG).show();
                return;
            }
        }
        long millis = millisSource.getMillis();
        Message message = new Message();
        // Always 51, whatever msg code the dialog was opened with, so the handler tells a confirm
        // from a cancel by this code.
        message.what = 51;
        message.obj = millis;
        handler.sendMessage(message);
        dialog.dismiss();
    }
}
