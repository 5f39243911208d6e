/*
 * Button listener that cancels the clicked dialog. Unlike dismiss, cancel also runs the dialog's
 * cancel listener if it has one.
 */
package com.draberen.common.accounts;

import android.content.DialogInterface;

class CancelClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final AccountActivity activity;

    CancelClickListener(AccountActivity activity1)
    {
        activity = activity1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
