/*
 * Subclass of CalendarTask that only passes the Context to its superclass and adds no behaviour.
 */
package com.android.calendar.setting;

import android.content.Context;

import com.draberen.common.sync.calendar.CalendarTask;

public class LocalCalendarSyncHelper extends CalendarTask {
    public LocalCalendarSyncHelper(Context context) {
        super(context);
    }
}
