/*
 * Runnable that stores the bundle's extra.rrule string in the edit view's recurrenceRule, then
 * calls updateRecurrenceText after the rule is set.
 */
package com.android.calendar.event;

import android.os.Bundle;

class RruleRunnable implements Runnable {
    final EditEventActivity activity;
    final Bundle bundle;

    RruleRunnable(final EditEventActivity activity, final Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // update the UI here
        activity.mEditFragment.mView.recurrenceRule = bundle.getString("extra.rrule");
        activity.mEditFragment.mView.updateRecurrenceText();
    }
}
