/*
 * Button listener that calls the activity's dismissPrompts, the same action as OkClickListener. It
 * does not itself repeat any request.
 */
package com.draberen.common.accounts;

import android.content.DialogInterface;

class RetryClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final AccountActivity activity;

    RetryClickListener(AccountActivity activity1)
    {
        activity = activity1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.dismissPrompts();
    }
}
