/*
 * One static factory turns resource ids into an AlertDialog, which it returns unshown, so the
 * caller still has to call show() on it.
 */
package com.draberen.feedbackhelper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the feedback screen's questions. A resource id of 0 leaves that part out.
 */
public class DialogHelper {

    public static AlertDialog createDialog(Context context, int titleId, int messageId, int iconId,
            int negativeId, DialogInterface.OnClickListener negative, int positiveId,
            DialogInterface.OnClickListener positive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (messageId != 0) {
            builder.setMessage(messageId);
        }
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        if (negativeId != 0) {
            // A null listener still gives a working button; AlertDialog then just dismisses the
            // dialog on a tap.
            builder.setNegativeButton(negativeId, negative);
        }
        if (positiveId != 0) {
            builder.setPositiveButton(positiveId, positive);
        }
        // create() only builds the dialog; nothing appears on screen until show() is called.
        return builder.create();
    }
}
