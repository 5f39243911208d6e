/*
 * Builds import operations on a worker thread from the calendars of every selected account, then
 * posts 2 so the handler applies them, or 3 to finish at once.
 */
package com.android.calendar.setting;

import com.android.calendar.dateparse.LocalAccountHelper;

import java.util.ArrayList;

class ImportFromThread extends Thread {
    final ImportFromActivity activity;

    ImportFromThread(ImportFromActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.importing = true;
        activity.handler.sendEmptyMessageDelayed(0, 100);
        ArrayList calendarInfos = new ArrayList();
        // Each selected position indexes into items, and its calendars are appended in that order.
        for (Integer integer : activity.selectedAccounts) {
            int index = integer.intValue();
            calendarInfos.addAll(activity.items.get(index).calendars);
        }
        // Fills activity.operations in place; a false result or an empty or null list skips the
        // batch and goes straight to the done message.
        boolean retBoolean = LocalAccountHelper.importAccountCalendars(activity.context, calendarInfos, activity.operations);
        if (activity.operations == null || activity.operations.size() <= 0 || !retBoolean) {
            activity.handler.sendEmptyMessage(3);
        } else {
            activity.handler.sendEmptyMessage(2);
        }
        // Cleared when done, so the activity no longer refers to a finished thread.
        activity.importThread = null;
    }
}
