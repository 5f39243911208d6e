package com.android.calendar;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;

import com.android.calendar.event.BatchCompleteListener;
import com.android.calendar.event.BatchOperationHelper;

import java.util.ArrayList;

/**
 * Deletes an event, or the part of a series that RepeatEditDialog's choice names, and then runs
 * the caller's task; with exitWhenDone it then also closes the activity.
 */
public class AgendaEventLoader implements BatchCompleteListener {
    private final Context context;
    private final Activity activity;
    private final boolean exitWhenDone;
    private Runnable onDeleted;

    public AgendaEventLoader(Context context, Activity activity, boolean exitWhenDone) {
        this.context = context;
        this.activity = activity;
        this.exitWhenDone = exitWhenDone;
    }

    /**
     * Deletes what which (BatchOperationHelper.MODIFY_*) says of model's instance at begin..end:
     * that instance, it and the following ones, or the whole event. onDeleted runs on the main
     * thread once the provider is done.
     */
    public void deleteEvent(long begin, long end, CalendarEventModel model, int which,
            Runnable onDeleted) {
        this.onDeleted = onDeleted;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        BatchOperationHelper.addDeleteOperations(ops, model, begin, end, which);
        new BatchOperationHelper(context, this).applyBatch(ops);
    }

    @Override
    public void onBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
        if (onDeleted != null) {
            onDeleted.run();
        }
        if (exitWhenDone && activity != null) {
            activity.finish();
        }
    }
}
