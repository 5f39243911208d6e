/*
 * Handles the actions raised on agenda rows against a shared ExtraValueCursor: status and star
 * changes, the delete action, the menu, share, open, and the long-press calendar picker. Each
 * handler maps the adapter position to a cursor row with translatePosition and then moves the
 * cursor there. Status, star and calendar changes are asynchronous. busy drops further requests,
 * the list's touch is locked, and EditEventHandler runs with a StatusUpdateCallback that clears
 * busy. refreshTask then unlocks touch and finishes the controller's refresh. The constructor
 * casts the context to Activity, so any other context throws.
 */
package com.android.calendar.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.android.calendar.CalendarController;
import com.android.calendar.CalendarUtils;
import com.android.calendar.dateparse.ActionController;
import com.android.calendar.dateparse.EditEventHandler;
import com.android.calendar.dateparse.EventMenuHandler;
import com.android.calendar.dateparse.MarkClickListener;
import com.android.calendar.month.MonthAgendaAdapter;
import com.android.calendar.provider.TimeChangeDetector;
import com.android.calendar.widget.SwapCalendarPickerPopup;
import com.draberen.calendar.R;

import java.util.Formatter;
import java.util.Locale;

    public class AgendaPresenter implements OnItemActionListener {

    private TimeChangeDetector eventProvider;
    /**
     * Set by setCursor and shared with CalendarSelectedListener. onStatusChanged, onStarChanged,
     * onMenuClick and onEventClick use it without a null check, so setCursor must run first.
     */
    ExtraValueCursor cursor;
    private SwapCalendarPickerPopup popup;
    /**
     * True while a status, star or calendar change is in progress. StatusUpdateCallback.onResult
     * clears it, and so does each handler when the row can't be reached.
     */
    boolean busy;
    /**
     * The list whose touch was locked, kept so RefreshRunnable can unlock it later.
     */
    BaseAgendaListView listView;
    private EventMenuHandler menuHandler;
    EditEventHandler statusHandler;
    /**
     * Passed to mark views as their end callback. Running it unlocks listView and finishes the
     * refresh.
     */
    Runnable refreshTask = new RefreshRunnable(this);
    ActionController actionController;
    Context context;

    public AgendaPresenter(ActionController controller, Context context, TimeChangeDetector provider) {
        this.actionController = controller;
        this.context = context;
        eventProvider = provider;
        menuHandler = new EventMenuHandler(context, (Activity) context, false, controller);
        statusHandler = new EditEventHandler(context, controller);
    }

    public void setCursor(ExtraValueCursor cursor1) {

        cursor = cursor1;
    }

    /**
     * Adapter positions can include rows that aren't cursor rows, so each of the two known
     * adapters maps the position to its cursor row. Any other adapter returns the position
     * unchanged.
     */
    final int translatePosition(AdapterView view, int position) {
        int pos = position;
        Adapter adapter = view.getAdapter();
        if (adapter instanceof MonthAgendaAdapter) {
            pos = ((MonthAgendaAdapter) adapter).getInnermostPosition(position);
        } else if (adapter instanceof AgendaListAdapter) {
            pos = ((AgendaListAdapter) adapter).getCursorPosition(position);
        }
        return pos;
    }

    @Override
    public void onStatusChanged(final AdapterView view, final MarkAchievedView source, int position, int status) {
        // A second change that arrives while one is pending is dropped without notice.
        if (!busy && view != null) {
            busy = true;
            position = translatePosition(view, position);

            ExtraValueCursor cursor = this.cursor;
            Integer pos = position;

            if (pos != null && cursor.moveToPosition(position)) {
                cursor.getLong(cursor.getColumnIndexOrThrow("event_id"));

                // The controller is marked busy before the edit starts; refreshTask later calls
                // finishRefresh.
                actionController.markBusy();

                //create an intent and prefill it with data
                Intent intent = new Intent();
                intent.putExtra("status", status);

                listView = (BaseAgendaListView)view;
                // From here dispatchTouchEvent swallows every touch on the list until refreshTask
                // unlocks it.
                listView.lockTouch();
                // The cursor is passed already moved to the row being edited.
                statusHandler.loadWithIntent(intent, position, cursor, new StatusUpdateCallback(this, source),
                        actionController);
            } else {
                // The row couldn't be reached, so busy is released at once instead of waiting for
                // a callback.
                busy = false;
            }
        }
    }


    @Override
    public void onDelete(final AdapterView view, final MarkAchievedView source, int position) {
        if (view != null && cursor != null && !cursor.isClosed()) {
            position = translatePosition(view, position);
            // Reads the row's begin, end and event id and sends an EVENT_VIEW for them through
            // CalendarController, then calls skipNextUpdate on the provider.
            if (cursor.moveToPosition(position)) {

                long begin = cursor.getLong(cursor.getColumnIndex("begin"));
                long end = cursor.getLong(cursor.getColumnIndex("end"));

                long eventId = cursor.getLong(cursor.getColumnIndex("event_id"));
                CalendarController
                        .getInstance(context)
                        .sendEvent(this, CalendarController.EVENT_VIEW, eventId, begin, end, 0, 0, 0L);
                eventProvider.skipNextUpdate();
            }
        }
    }

    @Override
    public void onMenuClick(final AdapterView view, final MarkAchievedView source, int position) {
        if (view != null) {
            // The menu handler receives both the raw list position and the translated cursor row.
            int cursorPosition = translatePosition(view, position);
            menuHandler.handleMenu((BaseAgendaListView)view, position, cursorPosition, cursor,
                    actionController, new MarkClickListener(actionController, (BaseAgendaListView)view, source)
            );
        }
    }

    /**
     * Shares the row's event as text (CalendarUtils.getShareText) with an app the user picks; the
     * row closes.
     */
    @Override
    public void onShare(final AdapterView view, final MarkAchievedView source, int position) {
        if (view != null && cursor != null && !cursor.isClosed()) {
            position = translatePosition(view, position);
            if (position >= 0 && cursor.moveToPosition(position)) {
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String location = cursor.getString(cursor.getColumnIndexOrThrow("eventLocation"));
                long begin = cursor.getLong(cursor.getColumnIndexOrThrow("begin"));
                long end = cursor.getLong(cursor.getColumnIndexOrThrow("end"));
                boolean allDay = cursor.getInt(cursor.getColumnIndexOrThrow("allDay")) != 0;
                // All-day rows are formatted in UTC without times. Timed rows show times in the
                // zone that CalendarUtils.getTimeZone gives.
                int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | (allDay ? DateUtils.FORMAT_UTC : DateUtils.FORMAT_SHOW_TIME);
                // A new Formatter with its own StringBuilder is used on each call, so the text
                // holds only this range.
                String when = DateUtils.formatDateRange(context, new Formatter(new StringBuilder(), Locale.getDefault()),
                        begin, end, flags, allDay ? Time.TIMEZONE_UTC : CalendarUtils.getTimeZone(context, null))
                        .toString();
                String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, CalendarUtils.getShareText(context, title, when, location,
                        description));
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_event)));
                // The row closes once the chooser has been started.
                source.closeWithAnimation();
            }
        }
    }

    @Override
    public void release() {
        statusHandler.dismissDialog();
        menuHandler.dismissDialog();
    }

    private SwapCalendarPickerPopup getEventPopup(AdapterView view,
                                                  int position,
                                                  long id,
                                                  int height) {
        if (popup == null) {
            // One popup is created on first use and re-anchored after that. Its anchor is the
            // list's grandparent, and onLongPress passes the row's bottom as the position.
            popup = new SwapCalendarPickerPopup(context, view.getParent().getParent(), position, id, height);
        } else {
            popup.setAnchor(view.getParent().getParent(), position, id, height);
        }
        return popup;
    }

    private void showPopup(SwapCalendarPickerPopup eventPopup) {
        // Calling it again while the popup is visible does nothing.
        if (!eventPopup.isShowing()) {
            eventPopup.showPopup();
        }
    }

    @Override
    public void onEventClick(AdapterView view, MarkAchievedView source, int position) {
        if (view != null) {
            position = translatePosition(view, position);
            if (position >= 0 && cursor.moveToPosition(position)) {
                CalendarUtils.openEvent(context, cursor);
            }
        }
    }

    @Override
    public void onLongPress(final AdapterView view, final MarkAchievedView source, int position, int bottom, long id) {
        if (view != null) {

            // The row's height is passed as the anchor height.
            SwapCalendarPickerPopup eventPopup = getEventPopup(view, bottom, id, source.getHeight());//anchor height

            // The raw list position is stored. CalendarSelectedListener translates it only when a
            // calendar is picked, against the cursor as it is then.
            eventPopup.setOnSwapCalendarSelectedListener(new CalendarSelectedListener(this, view, position, source));
            showPopup(eventPopup);
        }
    }

    @Override
    public void onStarChanged(final AdapterView view, final MarkAchievedView source, int position, int marked) {
        if (!busy && view != null) {
            busy = true;
            position = translatePosition(view, position);

            ExtraValueCursor cursor = this.cursor;

            if (position >= 0 && cursor.moveToPosition(position)) {

                cursor.getLong(cursor.getColumnIndexOrThrow("event_id"));
                actionController.markBusy();

                //create an intent and prefill it with data
                Intent intent = new Intent();
                // Same flow as a status change, except the intent carries star_status and a
                // negative translated position is rejected.
                intent.putExtra("star_status", marked);

                listView = (BaseAgendaListView)view;
                listView.lockTouch();
                statusHandler.loadWithIntent(intent, position, cursor, new StatusUpdateCallback(this, source),
                        actionController);
            } else {
                busy = false;
            }
        }
    }
}
