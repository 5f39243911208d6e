/*
 * Calls UserAgreementUtil.httpGetSuccess on the given text when run, and saves true as the user
 * choice only if that call returns true.
 */
package com.android.calendar.dateparse;

import android.content.Context;

final class ActionCheckTask implements Runnable {

    final String text;
    final Context context;

    ActionCheckTask(String text, Context context) {
        this.text = text;
        this.context = context;
    }

    public void run() {
        if (UserAgreementUtil.httpGetSuccess(text)) {
            UserAgreementUtil.saveUserChoice(context, true);
        }
    }
}
