/*
 * Reads the event id, title and instance times from the cursor row and loads the event with
 * EventDataLoader. It then shows either a one-item delete menu, for an event without an rrule, or
 * a RepeatEditDialog, for a repeating one. Both paths end in onChoiceSelected, which marks the
 * controller busy, locks the list's touches and passes the stored event and the choice to
 * AgendaEventLoader.deleteEvent. When that finishes, AgendaActionListener takes over the row.
 * Cancelling instead releases the list and finishes the refresh. The row fields hold the latest
 * handleMenu request and are read later by these callbacks.
 */
package com.android.calendar.dateparse;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.calendar.AgendaEventLoader;
import com.android.calendar.CalendarEventModel;
import com.android.calendar.agenda.BaseAgendaListView;
import com.android.calendar.agenda.ExtraValueCursor;
import com.android.calendar.event.BatchOperationHelper;
import com.android.calendar.smartisanwidget.MenuAdapter;
import com.android.calendar.smartisanwidget.MenuDialog;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the event of an agenda row: a repeating event after RepeatEditDialog has asked which part
 * of the series goes, any other after the row's menu has offered "Delete". The deleted row then
 * slides out of the list (AgendaActionListener) and the MarkClickListener given ends the action.
 */
public class EventMenuHandler implements ChoiceCallback {
    private final Context context;
    private final Activity activity;
    /**
     * Passed on to each AgendaEventLoader that onChoiceSelected builds.
     */
    private final boolean exitWhenDone;
    private final ActionController controller;
    /**
     * A single loader serves every row; its models are read only after it reports that loading is
     * done.
     */
    private final EventDataLoader dataLoader;
    private MenuDialog menuDialog;
    /**
     * Both dialogs are kept so that dismissDialog can close whichever one is open.
     */
    private RepeatEditDialog repeatDialog;

    // the row whose event is being deleted
    private BaseAgendaListView listView;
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
     * Asks how to delete the event of the row at position, the cursor's row cursorPosition.
     */
    public void handleMenu(BaseAgendaListView list, int position, int cursorPosition, ExtraValueCursor cursor,
                           ActionController actionController, MarkClickListener listener) {
        // A null or closed cursor, or a position outside it, returns before any dialog closes or
        // any field changes.
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(cursorPosition)) {
            return;
        }
        // Closes a dialog still open for an earlier row before this row's loading starts.
        dismissDialog();
        final long eventId = cursor.getLong(cursor.getColumnIndexOrThrow("event_id"));
        final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        // These are the times of the agenda row's instance, not the stored first start; they go
        // both to the loader and, later, to deleteEvent.
        this.begin = cursor.getLong(cursor.getColumnIndexOrThrow("begin"));
        this.end = cursor.getLong(cursor.getColumnIndexOrThrow("end"));
        this.listView = list;
        this.position = position;
        this.doneListener = listener;
        dataLoader.load(eventId, begin, end, new Runnable() {
            @Override
            public void run() {
                CalendarEventModel model = dataLoader.getModel();
                // A null or empty rrule takes the plain menu path; every other event gets the
                // repeat dialog.
                if (TextUtils.isEmpty(model.rrule)) {
                    showMenu(title);
                } else if (model.isFirstEventInSeries) {
                    // From the first instance on is the whole series.
                    repeatDialog = new RepeatEditDialog(context, RepeatEditDialog.CHOICE_FOLLOWING, "REPEAT_DEL",
                            EventMenuHandler.this);
                    repeatDialog.show();
                } else {
                    // An instance of a series never synced can't be left out of it alone.
                    repeatDialog = new RepeatEditDialog(context, TextUtils.isEmpty(model.syncId), "REPEAT_DEL",
                            EventMenuHandler.this);
                    repeatDialog.show();
                }
            }
        });
    }

    private void showMenu(String title) {
        List<String> items = new ArrayList<String>();
        List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
        items.add(context.getString(R.string.delete_event));
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
                // The menu path always passes MODIFY_ALL as the choice.
                onChoiceSelected(BatchOperationHelper.MODIFY_ALL);
            }
        });
        menuDialog = new MenuDialog(context);
        menuDialog.setTitle(title);
        menuDialog.showList(new MenuAdapter(context, items, listeners));
        menuDialog.show();
    }

    @Override
    public void onChoiceSelected(final int which) {
        // Cleared so that dismissDialog does not act on a dialog that has already given its
        // answer.
        repeatDialog = null;
        controller.markBusy();
        // The lock stays until the done listener given to handleMenu unlocks the list after the
        // row has slid out.
        listView.lockTouch();
        // The stored model and the choice decide how much of the series is deleted; begin and end
        // name the instance the choice starts from.
        new AgendaEventLoader(context, activity, exitWhenDone).deleteEvent(begin, end, dataLoader.getOriginalModel(), which,
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the deletion, with the instance model; position serves as
                        // both the list row and the item position.
                        new AgendaActionListener(EventMenuHandler.this, listView, position, doneListener)
                                .onItemAction(which, 0, dataLoader.getModel(), position);
                    }
                });
    }

    @Override
    public void onChoiceCancelled() {
        repeatDialog = null;
        // No deletion ran, so the list is released and refreshed here directly rather than through
        // doneListener.
        listView.unlockTouch();
        controller.finishRefresh();
    }

    public void dismissDialog() {
        // Each dialog is closed only if it exists and is showing, so this can run before any row
        // has been handled or after a choice.
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        if (repeatDialog != null && repeatDialog.isShowing()) {
            repeatDialog.dismiss();
        }
    }
}
