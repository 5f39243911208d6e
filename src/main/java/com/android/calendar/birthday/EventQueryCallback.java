/*
 * Runs the insert half of a sync: once the delete started with token 10 completes, it writes the
 * prepared event models through the batch helper.
 */
package com.android.calendar.birthday;

import android.content.Context;

import com.android.calendar.AsyncQueryBase;
import com.android.calendar.CalendarEventModel;
import com.android.calendar.event.BatchOperationHelper;

import java.util.List;

class EventQueryCallback extends AsyncQueryBase {
    final BirthdayObserver owner;
    final BatchOperationHelper eventSink;
    final List models;

    EventQueryCallback(BirthdayObserver observer, Context context,
            BatchOperationHelper helper, List list) {
        super(context);
        owner = observer;
        eventSink = helper;
        models = list;
    }

    @Override
    protected void onBatchComplete(int token, Object cookie, int result) {
        // Other tokens are ignored; waiting for the delete keeps a whole-calendar delete from
        // removing the events just inserted.
        if (token == 10) {
            CalendarEventModel agenda[] = (CalendarEventModel[]) models
                    .toArray(new CalendarEventModel[0]);
            eventSink.insertEvents(agenda);
        }
    }
}
