package com.android.calendar.dateparse;

import android.content.Context;
import android.view.View;

import com.android.calendar.smartisanwidget.MenuDialog;
import com.draberen.calendar.R;

/**
 * The bottom menu dialog that asks before a deletion: its title and a delete button, which
 * dismisses the dialog and runs the listener.
 */
public class ConfirmDeleteDialog extends MenuDialog {

    public ConfirmDeleteDialog(Context context, int titleRes, View.OnClickListener listener) {
        super(context);
        setTitle(titleRes);
        setOkButton(R.string.dialog_normal_del_item, listener);
    }
}
