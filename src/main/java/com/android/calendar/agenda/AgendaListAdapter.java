package com.android.calendar.agenda;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.calendar.CalendarUtils;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.dateparse.ActionController;
import com.android.calendar.provider.QueryUris;
import com.android.calendar.provider.TimeChangeDetector;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * The agenda tab's adapter (AgendaListView): the events of a run of days from a day on, each day
 * under a header row (tagged DayHeaderTag), its events in the agenda rows that AgendaAdapter makes
 * (MarkAchievedView, tagged AgendaViewHolder). The instances come from the app's BridgeProvider,
 * on a worker thread; scrolling to the last row loads more days. The rows' actions go to an
 * AgendaPresenter, which edits the events and then has the list loaded again.
 */
public class AgendaListAdapter extends BaseAdapter {
    /** Instance columns, read through the app's BridgeProvider (status, star and icon decoded). */
    public static final String[] PROJECTION = {
            "_id", "event_id", "title", "eventLocation", "begin", "end", "allDay", "rrule",
            "eventTimezone", "calendar_color", "calendar_id", "calendar_access_level", "account_type",
            "account_name", "ownerAccount", "organizer", "status", "icon_res", "star_status", "startDay",
            "description"
    };

    /** A year of days loads at a time, up to three years from the first day. */
    private static final int DAYS_LOADED = 366;
    private static final int MAX_DAYS_LOADED = 3 * DAYS_LOADED;
    private static final int TYPE_DAY = 0;
    private static final int TYPE_EVENT = 1;

    private final Context context;
    private final AgendaListView listView;
    /** Makes and binds the event rows, over the same cursor; its listener is the presenter. */
    private final AgendaAdapter eventAdapter;
    private final AgendaPresenter presenter;
    private final TimeChangeDetector changeDetector = new TimeChangeDetector();
    private final AsyncQueryHandler queryHandler;
    private ExtraValueCursor cursor;
    /** Per list row: the cursor row it shows, -1 for a day's header. */
    private int[] rowCursor = new int[0];
    /** Per list row: the Julian day it is listed under. */
    private int[] rowDay = new int[0];
    private DayItem days;
    private int queryToken;
    private boolean loading;
    /** Whether the list shows the selected event beside it (AgendaListView); rows look the same. */
    private boolean showDetails;
    private boolean hideDeclined;
    private boolean headerShown = true;
    private long selectedId = -1L;
    private Integer selectedItem;
    private String searchQuery;
    /** The day the list goes to once its rows have come, unless a touch came first; -1: none. */
    private int goToDay = -1;
    private boolean closed;
    private boolean paused;

    public AgendaListAdapter(Context context, AgendaListView listView, boolean showDetails) {
        this.context = context;
        this.listView = listView;
        this.showDetails = showDetails;
        eventAdapter = new AgendaAdapter(context, R.layout.agenda_item_12h, R.layout.agenda_item_24h, null);
        // An action on a row loads the list again once its row has settled.
        presenter = new AgendaPresenter(new ActionController() {
            @Override
            protected void onAction() {
                refresh(null, true, -1L, searchQuery, false, true);
            }
        }, context, changeDetector);
        eventAdapter.setMarkListener(presenter);
        // A row whose event has ended asks its adapter to redraw (it greys).
        eventAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor result) {
                onLoaded(token, (int[]) cookie, result);
            }
        };
    }

    /**
     * Loads the days from goTo's day on (loadingDuration milliseconds of them, or a year), or,
     * without goTo, the days loaded again. Without forceLoad a loaded day is only scrolled to. A
     * search query keeps the events whose title or description holds it, and the rows mark it.
     */
    public void refresh(ZonedTime goTo, boolean forceLoad, long loadingDuration, String query, boolean fromNewEvent,
                        boolean isVisible) {
        if (closed) {
            return;
        }
        if (query != null) {
            searchQuery = query;
            eventAdapter.setSearchQuery(query);
        }
        int count = loadingDuration > 0 ? (int) Math.max(1L, loadingDuration / DateUtils.DAY_IN_MILLIS)
                : DAYS_LOADED;
        int firstDay;
        if (goTo == null) {
            firstDay = days != null ? days.firstDay : today();
            if (days != null && loadingDuration <= 0) {
                count = days.lastDay - days.firstDay + 1;
            }
        } else {
            firstDay = ZonedTime.toJulianDay(goTo.toMillis(true), goTo.gmtoff);
            if (isVisible || fromNewEvent) {
                goToDay = firstDay;
            }
            if (!forceLoad && days != null && firstDay >= days.firstDay && firstDay <= days.lastDay) {
                scrollToGoToDay();
                return;
            }
        }
        load(firstDay, firstDay + count - 1);
    }

    private void load(int firstDay, int lastDay) {
        changeDetector.setTime(dayTime(today()));
        Uri.Builder builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
        ContentUris.appendId(builder, firstDay);
        ContentUris.appendId(builder, lastDay);
        boolean showDone = GeneralPreferences.getSharedPreferences(context)
                .getBoolean("preferences_show_done_event", false);
        // Done events are left out unless the settings show them; those marked since the day
        // began still show (the status tracker's changes since then).
        Uri uri = QueryUris.buildQueryUri(builder.build(), Integer.valueOf(showDone ? -1 : 0),
                changeDetector.getLastUpdate(), true, true);
        List<String> args = new ArrayList<String>();
        StringBuilder where = new StringBuilder(CalendarContract.Calendars.VISIBLE + "=1");
        if (hideDeclined) {
            where.append(" AND " + CalendarContract.Instances.SELF_ATTENDEE_STATUS + "!=?");
            args.add(String.valueOf(CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED));
        }
        if (!TextUtils.isEmpty(searchQuery)) {
            where.append(" AND (" + CalendarContract.Instances.TITLE + " LIKE ? OR "
                    + CalendarContract.Instances.DESCRIPTION + " LIKE ?)");
            args.add("%" + searchQuery + "%");
            args.add("%" + searchQuery + "%");
        }
        loading = true;
        queryHandler.cancelOperation(queryToken);
        queryToken++;
        queryHandler.startQuery(queryToken, new int[] {firstDay, lastDay}, uri, PROJECTION, where.toString(),
                args.toArray(new String[0]), "startDay ASC, allDay DESC, begin ASC, end ASC");
    }

    private void onLoaded(int token, int[] range, Cursor result) {
        if (closed || token != queryToken) {
            if (result != null) {
                result.close();
            }
            return;
        }
        loading = false;
        if (result == null) {
            return;
        }
        ExtraValueCursor loaded;
        try {
            loaded = new ExtraValueCursor(CalendarUtils.copyCursor(result));
        } finally {
            result.close();
        }
        buildRows(loaded, range[0]);
        days = new DayItem(this, 0, range[0], range[1]);
        cursor = loaded;
        // Closes the cursor before, hands this one to the presenter and tells this adapter's list.
        eventAdapter.changeCursor(loaded);
        notifyDataSetChanged();
        scrollToGoToDay();
    }

    /** A header row for each day with events (before its first), then a row per event. */
    private void buildRows(Cursor events, int firstDay) {
        int[] cursorRows = new int[events.getCount() * 2];
        int[] dayRows = new int[cursorRows.length];
        int count = 0;
        int lastDay = Integer.MIN_VALUE;
        int startDayIndex = events.getColumnIndexOrThrow("startDay");
        for (int i = 0; events.moveToPosition(i); i++) {
            // An event that began before the first day is listed under it.
            int day = Math.max(firstDay, events.getInt(startDayIndex));
            if (headerShown && day != lastDay) {
                cursorRows[count] = -1;
                dayRows[count++] = day;
            }
            lastDay = day;
            cursorRows[count] = i;
            dayRows[count++] = day;
        }
        rowCursor = Arrays.copyOf(cursorRows, count);
        rowDay = Arrays.copyOf(dayRows, count);
    }

    private void scrollToGoToDay() {
        if (goToDay < 0 || days == null) {
            return;
        }
        int target = goToDay;
        goToDay = -1;
        if (selectedItem != null) {
            listView.setSelection(selectedItem.intValue());
            selectedItem = null;
            return;
        }
        for (int i = 0; i < rowDay.length; i++) {
            if (rowDay[i] >= target) {
                listView.setSelection(i);
                return;
            }
        }
    }

    private int today() {
        String timezone = CalendarUtils.getTimeZone(context, null);
        ZonedTime now = new ZonedTime(timezone);
        now.setToNow();
        return ZonedTime.toJulianDay(now.toMillis(true), now.gmtoff);
    }

    private ZonedTime dayTime(int julianDay) {
        ZonedTime time = new ZonedTime(CalendarUtils.getTimeZone(context, null));
        time.setJulianDay(julianDay);
        return time;
    }

    @Override
    public int getCount() {
        return rowCursor.length;
    }

    /** An event row's cursor, moved to its event; null for a day's header. */
    @Override
    public Object getItem(int position) {
        int row = getCursorPosition(position);
        return row >= 0 && cursor.moveToPosition(row) ? cursor : null;
    }

    /** An event row's instance id, -1 for a day's header. */
    @Override
    public long getItemId(int position) {
        Cursor item = (Cursor) getItem(position);
        return item == null ? -1L : item.getLong(item.getColumnIndexOrThrow("_id"));
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getCursorPosition(position) < 0 ? TYPE_DAY : TYPE_EVENT;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getCursorPosition(position) >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The last row scrolled to loads more days after those loaded; not while a row's action
        // runs (the list's touch locked): its rows stay till it ends and loads them again.
        if (position == getCount() - 1 && position > 0 && listView.getFirstVisiblePosition() > 0 && !loading
                && !listView.touchLocked
                && days != null && days.lastDay - days.firstDay + 1 < MAX_DAYS_LOADED) {
            load(days.firstDay, Math.min(days.lastDay + DAYS_LOADED, days.firstDay + MAX_DAYS_LOADED - 1));
        }
        int row = getCursorPosition(position);
        if (row >= 0) {
            View recycled = convertView != null && convertView.getTag() instanceof AgendaViewHolder ? convertView : null;
            return eventAdapter.getView(row, recycled, parent);
        }
        TextView header = convertView != null && convertView.getTag() instanceof DayHeaderTag ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(R.layout.agenda_day, parent, false);
        int day = rowDay[position];
        DayHeaderTag item = new DayHeaderTag(day, day < today());
        header.setTag(item);
        header.setText(dayLabel(day));
        header.setTextColor(context.getResources().getColor(item.grayed ? R.color.agenda_item_marked_done_txt
                : R.color.agenda_day_text));
        return header;
    }

    /** "Today, Wednesday, December 16" and the like. */
    private String dayLabel(int julianDay) {
        String timezone = CalendarUtils.getTimeZone(context, null);
        long millis = dayTime(julianDay).toMillis(true);
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE;
        String date = DateUtils.formatDateRange(context, new Formatter(new StringBuilder(), Locale.getDefault()),
                millis, millis, flags, timezone).toString();
        return julianDay == today() ? context.getString(R.string.today) + ", " + date : date;
    }

    /** The day headers again (today's label moves at midnight). */
    public void refreshHeader() {
        notifyDataSetChanged();
    }

    /** A first row showing no more than this is as good as gone (AgendaListView). */
    public int getMinVisibleHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.agendaday_layout_height);
    }

    /** The event at the list position, null for a day's header. */
    public AgendaEntry getEntry(int position) {
        return getCursorPosition(position) < 0 ? null : findEntry(position, true);
    }

    /**
     * The event at the list position, its startDay the day it is listed under unless
     * returnEventStartDay; for a day's header, the start of that day.
     */
    public AgendaEntry findEntry(int position, boolean returnEventStartDay) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        AgendaEntry entry = new AgendaEntry();
        Cursor item = (Cursor) getItem(position);
        if (item == null) {
            entry.id = -1L;
            entry.allDay = true;
            entry.begin = dayTime(rowDay[position]).toMillis(true);
            entry.end = entry.begin + DateUtils.DAY_IN_MILLIS;
            entry.startDay = rowDay[position];
            return entry;
        }
        entry.id = item.getLong(item.getColumnIndexOrThrow("event_id"));
        entry.begin = item.getLong(item.getColumnIndexOrThrow("begin"));
        entry.end = item.getLong(item.getColumnIndexOrThrow("end"));
        entry.allDay = item.getInt(item.getColumnIndexOrThrow("allDay")) != 0;
        entry.startDay = returnEventStartDay ? item.getInt(item.getColumnIndexOrThrow("startDay")) : rowDay[position];
        return entry;
    }

    /** The days loaded, when the position is one of their rows. */
    public DayItem getDayItem(int position) {
        return days != null && position >= days.startPosition && position < getCount() ? days : null;
    }

    /** The Julian day the row at the position (counted from the first row) is listed under. */
    public int getItemOffset(int position) {
        return position >= 0 && position < rowDay.length ? rowDay[position] : 0;
    }

    /** The row of the cursor that the list position shows, -1 for a day's header. */
    public int getCursorPosition(int position) {
        return position >= 0 && position < rowCursor.length ? rowCursor[position] : -1;
    }

    /** Whether the first data has come; until then the list's rows take no swipes. */
    public boolean isDataLoaded() {
        return cursor != null;
    }

    /** A touch has started on the list: a load still running no longer moves it. */
    public void onTouchStarted() {
        goToDay = -1;
    }

    public long getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(long id) {
        selectedId = id;
    }

    /** The row of the view becomes the selected one. */
    public void setSelectedView(View view) {
        int position = listView.getPositionForView(view);
        if (position != AgendaListView.INVALID_POSITION) {
            selectedId = getItemId(position);
        }
    }

    /** The list shows this position once its rows have come, in place of the day gone to. */
    public void setSelectedItem(Integer position) {
        selectedItem = position;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public void setHideDeclined(boolean hideDeclined) {
        this.hideDeclined = hideDeclined;
        refresh(null, true, -1L, null, false, false);
    }

    /** Whether the days' header rows show. */
    public void setHeaderShown(boolean shown) {
        if (headerShown != shown) {
            headerShown = shown;
            if (cursor != null && days != null) {
                buildRows(cursor, days.firstDay);
                notifyDataSetChanged();
            }
        }
    }

    /** Back on screen: the days loaded come again, as they may have changed meanwhile. */
    public void onResume() {
        if (paused && cursor != null) {
            refresh(null, true, -1L, null, false, false);
        }
        paused = false;
    }

    /** Off screen: the rows' dialogs close. */
    public void onPause() {
        paused = true;
        presenter.release();
    }

    /** The list is gone: no load comes any more and the rows' data is let go. */
    public void close() {
        closed = true;
        queryHandler.cancelOperation(queryToken);
        if (cursor != null) {
            cursor.close();
        }
    }
}
