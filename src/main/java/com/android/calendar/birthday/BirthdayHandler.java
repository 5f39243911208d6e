/*
 * Turns delayed messages into syncs on the observer: what 10 starts a normal sync and 11 starts
 * one marked as a language change.
 */
package com.android.calendar.birthday;

import android.os.Handler;
import android.os.Message;

class BirthdayHandler extends Handler {
    final BirthdayObserver owner;

    BirthdayHandler(BirthdayObserver observer) {
        super();
        owner = observer;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 10) {
            owner.startSync(false);
        } else if (message.what == 11) {
            owner.startSync(true);
        }
    }
}
