package com.android.calendar.dateparse;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.calendar.AgendaEventLoader;
import com.android.calendar.agenda.AgendaListView2;
import com.android.calendar.agenda.ExtraValueCursor;
import com.android.calendar.event.BatchOperationHelper;
import com.android.calendar.smartisanwidget.MenuAdapter;
import com.android.calendar.smartisanwidget.MenuDialog;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of an agenda row: deleting its event, after RepeatEditDialog has asked which part of a
 * series goes. The deleted row then slides out of the list (AgendaActionListener) and the
 * MarkClickListener given ends the action.
 */
public class EventMenuHandler implements ChoiceCallback {
    private final Context context;
    private final Activity activity;
    private final boolean exitWhenDone;
    private final ActionController controller;
    private final EventDataLoader dataLoader;
    private MenuDialog menuDialog;
    private RepeatEditDialog repeatDialog;

    // the row whose event is being deleted
    private AgendaListView2 listView;
    private int position;
    private MarkClickListener doneListener;
    private long begin;
    private long end;

    public EventMenuHandler(Context context, Activity activity, boolean exitWhenDone, ActionController controller) {
        this.context = context;
        this.activity = activity;
        this.exitWhenDone = exitWhenDone;
        this.controller = controller;
        this.dataLoader = new EventDataLoader(context);
    }

    /**
     * Shows the menu of the row at position, whose event is the cursor's row cursorPosition.
     */
    public void handleMenu(AgendaListView2 list, int position, int cursorPosition, ExtraValueCursor cursor,
                           ActionController actionController, MarkClickListener listener) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(cursorPosition)) {
            return;
        }
        dismissDialog();
        final long eventId = cursor.getLong(cursor.getColumnIndexOrThrow("event_id"));
        final long eventBegin = cursor.getLong(cursor.getColumnIndexOrThrow("begin"));
        final long eventEnd = cursor.getLong(cursor.getColumnIndexOrThrow("end"));
        this.listView = list;
        this.position = position;
        this.doneListener = listener;
        List<String> items = new ArrayList<String>();
        List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
        items.add(context.getString(R.string.delete_event));
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
                delete(eventId, eventBegin, eventEnd);
            }
        });
        menuDialog = new MenuDialog(context);
        menuDialog.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        menuDialog.showList(new MenuAdapter(context, items, listeners));
        menuDialog.show();
    }

    private void delete(long eventId, long eventBegin, long eventEnd) {
        begin = eventBegin;
        end = eventEnd;
        controller.markBusy();
        listView.lockTouch();
        dataLoader.load(eventId, eventBegin, eventEnd, new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(dataLoader.getModel().rrule)) {
                    onChoiceSelected(BatchOperationHelper.MODIFY_ALL);
                } else {
                    repeatDialog = new RepeatEditDialog(context,
                            TextUtils.isEmpty(dataLoader.getModel().syncId), "REPEAT_DEL", EventMenuHandler.this);
                    repeatDialog.show();
                }
            }
        });
    }

    @Override
    public void onChoiceSelected(final int which) {
        repeatDialog = null;
        new AgendaEventLoader(context, activity, exitWhenDone).deleteEvent(begin, end, dataLoader.getModel(), which,
                new Runnable() {
                    @Override
                    public void run() {
                        new AgendaActionListener(EventMenuHandler.this, listView, position, doneListener)
                                .onItemAction(which, 0, dataLoader.getModel(), position);
                    }
                });
    }

    @Override
    public void onChoiceCancelled() {
        repeatDialog = null;
        listView.unlockTouch();
        controller.finishRefresh();
    }

    public void dismissDialog() {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        if (repeatDialog != null && repeatDialog.isShowing()) {
            repeatDialog.dismiss();
        }
    }
}
