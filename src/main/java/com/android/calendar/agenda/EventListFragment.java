package com.android.calendar.agenda;

import android.app.Fragment;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.calendar.CalendarController;
import com.android.calendar.CalendarUtils;
import com.android.calendar.EventHandler;
import com.android.calendar.EventInfo;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

/**
 * A list of events by day (AgendaListView) from a time on, with a text for when there are none.
 * It loads again when the calendar's events change, and hears CalendarController's events: a
 * change of the events loads the list again, an event with a time moves it to that time.
 */
public class EventListFragment extends Fragment implements EventHandler {
    private static final long EVENT_EVENTS_CHANGED = 128L;

    /** Shows when the list has no rows. */
    protected TextView emptyTextView;
    protected AgendaListView listView;
    private final long startMillis;
    private final Integer selectedItem;
    /** The calendar's events changed: the list loads again, unless a row's action is running. */
    private final ContentObserver eventsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            if (listView != null && !listView.touchLocked) {
                listView.loadEvents(true, false);
            }
        }
    };

    public EventListFragment() {
        this(System.currentTimeMillis(), null);
    }

    /** The list starts on startMillis's day; with selectedItem, at that row. */
    public EventListFragment(long startMillis, Integer selectedItem) {
        this.startMillis = startMillis;
        this.selectedItem = selectedItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_list, container, false);
        listView = (AgendaListView) view.findViewById(R.id.agenda_events_list);
        emptyTextView = (TextView) view.findViewById(R.id.agenda_events_empty);
        listView.setEmptyView(emptyTextView);
        // A row's new state is swapped in under a picture of the old, laid over the list.
        listView.setContainer((ViewGroup) listView.getParent());
        listView.attachScrollListener();
        if (selectedItem != null) {
            listView.setSelectedItem(selectedItem);
        }
        ZonedTime start = new ZonedTime(CalendarUtils.getTimeZone(inflater.getContext(), null));
        start.set(startMillis);
        listView.loadEventsAt(start, true, -1L, null, false, true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        listView.resume();
        getActivity().getContentResolver().registerContentObserver(CalendarContract.CONTENT_URI, true,
                eventsObserver);
    }

    @Override
    public void onPause() {
        getActivity().getContentResolver().unregisterContentObserver(eventsObserver);
        listView.pause();
        super.onPause();
    }

    /** Shows the events of the days from startMillis's on whose title or description holds the query. */
    public void search(String query, long days) {
        ZonedTime start = new ZonedTime(CalendarUtils.getTimeZone(getActivity(), null));
        start.set(startMillis);
        listView.loadEventsAt(start, true, days * DateUtils.DAY_IN_MILLIS, query, false, true);
    }

    @Override
    public long getSupportedEventTypes() {
        return CalendarController.EVENT_GO_TO | EVENT_EVENTS_CHANGED;
    }

    @Override
    public void handleEvent(EventInfo event) {
        if (listView == null) {
            return;
        }
        if (event.eventType == EVENT_EVENTS_CHANGED) {
            listView.loadEvents(true, false);
        } else if (event.time != null) {
            listView.loadEventsAt(event.time, false, -1L, event.title, false, !isHidden());
        }
    }
}
