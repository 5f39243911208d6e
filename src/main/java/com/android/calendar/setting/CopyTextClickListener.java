/*
 * Copies a string fixed at construction to the system clipboard as plain text labelled "Calendar",
 * then shows a short confirmation toast.
 */
package com.android.calendar.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.draberen.calendar.R;

class CopyTextClickListener implements android.view.View.OnClickListener{

    final CalendarSettingsActivity activity;
    final String text;

    CopyTextClickListener(CalendarSettingsActivity calendarsettingsactivity, String s){
        super();
        activity = calendarsettingsactivity;
        text = s;
    }
    public void onClick(View view) {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Calendar", text));
        // This local shadows the field, so from here on text means the toast message, not the
        // copied string.
        String text = activity.getResources().getString(R.string.follow_dialog_coyp_toast_text);
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
