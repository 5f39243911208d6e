/*
 * Button listener that closes the activity's prompts through dismissPrompts, the same action
 * RetryClickListener takes.
 */
package com.draberen.common.accounts;

import android.content.DialogInterface;

class OkClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final AccountActivity activity;

    OkClickListener(AccountActivity activity1)
    {
        activity = activity1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.dismissPrompts();
    }
}
