/*
 * Button listener that dismisses the dialog held in the activity's dialog field, not the one
 * passed in, and runs no cancel listener.
 */
package com.draberen.common.accounts;

import android.content.DialogInterface;

class ConfirmCancelClickListener implements DialogInterface.OnClickListener
{
	final AccountActivity activity;

    ConfirmCancelClickListener(AccountActivity activity1)
    {
        activity = activity1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.dialog.dismiss();
    }
}
