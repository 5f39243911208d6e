/*
 * AsyncQueryHandler bound to the picker's ContentResolver that overrides no callback, so finished
 * queries reach only the base class's empty handlers.
 */
package com.android.calendar.setting;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

class SelectCalendarQueryHandler extends AsyncQueryHandler {

    final SelectCalendarActivity activity;

    public SelectCalendarQueryHandler(SelectCalendarActivity selectcalendaractivity, ContentResolver contentresolver)
    {
        super(contentresolver);
        activity = selectcalendaractivity;
    }
}
