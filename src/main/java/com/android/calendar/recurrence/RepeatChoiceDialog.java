/*
 * Wraps one CustomRepeatPicker, made in the constructor, in an AlertDialog that is built anew on
 * each show. Callers set the click listener and the starting repeat, then call show, and read the
 * result with getCustomRepeat once Save is pressed.
 */
package com.android.calendar.recurrence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.draberen.calendar.R;

/**
 * The custom repeat's dialog: its wheels (CustomRepeatPicker), Done, which hands the choice to
 * the item click listener, and Cancel.
 */
public class RepeatChoiceDialog {
    private final Context context;
    final CustomRepeatPicker picker;
    private DialogInterface.OnClickListener itemClickListener;

    public RepeatChoiceDialog(Context context) {
        this.context = context;
        picker = new CustomRepeatPicker(context);
    }

    public void setItemClickListener(DialogInterface.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setCustomRepeat(CustomRepeat repeat) {
        picker.setCustomRepeat(repeat);
    }

    public CustomRepeat getCustomRepeat() {
        return picker.getCustomRepeat();
    }

    /**
     * The listener is taken when the dialog is built, so it must be set before show. Cancel has no
     * listener and only closes the dialog.
     */
    public void show() {
        new AlertDialog.Builder(context).setTitle(R.string.custom_repeat_title).setView(picker)
                .setPositiveButton(R.string.save_label, itemClickListener)
                .setNegativeButton(R.string.cancel, null).show();
    }
}
