/*
 * Robolectric tests that put events into a local calendar, open AllInOneActivity in the agenda or
 * the month view, and work the event rows with touch events sent to the window's decor view.
 * Results are checked by querying the content resolver (Events, Instances) and by reading the list
 * adapter. setUp adds the "Home" calendar before each test. launchAgenda or launchMonth must run
 * before any row helper, because they set activity and listId, which list(), rows(), row() and
 * rowAt read. A row must be swiped open with swipeOpen before its mark icons are tapped.
 */
package com.android.calendar.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarController;
import com.android.calendar.EventInfo;
import com.android.calendar.TestHost;
import com.android.calendar.provider.QueryUris;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The agenda view (the title bar's view button) and the actions of its rows, done through the
 * rows' own views: a tap opens the event, a swipe shows the marks (done, star, share, delete), the
 * colour strip moves the event to another calendar; a repeating event asks which part changes.
 * The month view's day list has the same rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaListViewTest {
    /**
     * Computed once per test instance, so every day offset within one test counts from the same
     * date.
     */
    private final LocalDate today = LocalDate.now();
    /**
     * Id of the "Home" calendar made in setUp; add and addDailySeries put their events in it.
     */
    private long calendar;
    private AllInOneActivity activity;
    /**
     * Set by the launch helper: agenda_events_list for the agenda view, agenda_list for the month
     * view's day list. list() looks it up on each call, so it finds the current view after a view
     * switch.
     */
    private int listId;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        calendar = TestHost.addLocalCalendar("Home");
    }

    /**
     * The day offset (negative for past days) becomes an ISO date, then a space, then the text.
     * For example, days 1 and "09:00 Dentist" give tomorrow's ISO date followed by " 09:00
     * Dentist".
     */
    private long add(int days, String timeAndTitle) {
        return TestHost.addEvent(calendar, today.plusDays(days) + " " + timeAndTitle);
    }

    /** A daily event, five times from tomorrow at 08:00, that the sync has seen (it has a sync id). */
    private long addDailySeries(String title) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendar);
        values.put(Events.TITLE, title);
        // The start comes from millis(), as do the expected begins in the series tests, so both
        // use the same zone and hour.
        values.put(Events.DTSTART, millis(today.plusDays(1), 8));
        values.put(Events.DURATION, "PT1H");
        values.put(Events.RRULE, "FREQ=DAILY;COUNT=5");
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // CalendarContract only lets a sync adapter write the sync id, so the insert uses the
        // sync-adapter URI built below.
        values.put(Events._SYNC_ID, "series-1");
        // A sync-adapter URI has to carry the account name and type as query parameters, as well
        // as CALLER_IS_SYNCADAPTER.
        Uri uri = Events.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Events.ACCOUNT_NAME, "local")
                .appendQueryParameter(Events.ACCOUNT_TYPE, "LOCAL").build();
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values));
    }

    private static long millis(LocalDate day, int hour) {
        // Turns a wall-clock hour on a day in the default zone into epoch milliseconds;
        // millis(today, 0) is local midnight today.
        return day.atTime(hour, 0).atZone(ZoneId.of(TimeZone.getDefault().getID())).toInstant().toEpochMilli();
    }

    private void launchAgenda() {
        // Each launch builds a new activity; settle runs pending main-thread work before the view
        // button is clicked.
        activity = TestHost.launch(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN));
        TestHost.settle();
        activity.findViewById(R.id.view_button).performClick();
        TestHost.settle();
        listId = R.id.agenda_events_list;
    }

    /**
     * Stays in the view the launch opens and uses its day list, agenda_list, without clicking the
     * view button.
     */
    private void launchMonth() {
        activity = TestHost.launch(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN));
        TestHost.settle();
        listId = R.id.agenda_list;
    }

    private ListView list() {
        return (ListView) activity.findViewById(listId);
    }

    /** The list's rows as it shows them: a day's header by its text, an event by its title. */
    private List<String> rows() {
        // Walks every adapter position, not only the rows on screen. Event items are cursors and
        // give their title. Other items become bracketed header text, but only for
        // AgendaListAdapter; for the month day list they are skipped, so its rows() holds titles
        // only.
        List<String> rows = new ArrayList<>();
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Cursor) {
                rows.add(((Cursor) item).getString(((Cursor) item).getColumnIndexOrThrow("title")));
            } else if (list.getAdapter() instanceof AgendaListAdapter) {
                // The header is rendered fresh with a null convertView and read as a TextView; the
                // brackets let titlesOf tell headers from titles.
                rows.add("[" + ((TextView) list.getAdapter().getView(i, null, list)).getText() + "]");
            }
        }
        return rows;
    }

    private MarkAchievedView row(String title) {
        // Only looks at the children on screen, so the row must be visible. It returns the first
        // match, and on failure lists all rows to help diagnosis.
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            Object item = list.getItemAtPosition(list.getPositionForView(child));
            if (child instanceof MarkAchievedView && item instanceof Cursor
                    && title.equals(((Cursor) item).getString(((Cursor) item).getColumnIndexOrThrow("title")))) {
                return (MarkAchievedView) child;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows());
    }

    private void touch(int action, long downTime, int x, int y) {
        // Built with the gesture's down time and the current uptime, with no meta state, then
        // recycled once dispatched. Going through the decor view means normal hit-testing picks
        // the view that gets the touch.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    private static int[] centre(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Uses window coordinates, which is the frame of the touches dispatched to the decor view.
        return new int[] {location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    private void tap(View view) {
        int[] point = centre(view);
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point with no move between them, so the row sees a tap, not a
        // drag.
        touch(MotionEvent.ACTION_DOWN, down, point[0], point[1]);
        touch(MotionEvent.ACTION_UP, down, point[0], point[1]);
        TestHost.settle();
    }

    /** A finger drawn right across the row's cover: it slides open over the marks. */
    private void swipeOpen(MarkAchievedView row) {
        // The drag starts a third of the row's width left of the cover's centre, so there is room
        // to move right.
        int[] start = centre(row.getCoverView());
        int x = start[0] - row.getWidth() / 3;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, start[1]);
        // Eight moves of 30 pixels each, with the main looper moved on 16 ms before each move, so
        // the gesture has elapsed time as well as distance. For a cover centred at x 450 in a
        // 900-wide row, the drag starts at 150, moves through 180 to 390, and lifts at 390 (150 +
        // 240).
        for (int step = 1; step <= 8; step++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                    .idleFor(java.time.Duration.ofMillis(16));
            touch(MotionEvent.ACTION_MOVE, down, x + step * 30, start[1]);
        }
        touch(MotionEvent.ACTION_UP, down, x + 240, start[1]);
        TestHost.settle();
        // Checked here so that a later tap on a mark icon can't fail just because the row never
        // opened.
        assertTrue(row.isOpen());
    }

    /** The column of the event the list shows under the title. */
    private int shown(String title, String column) {
        // Reads the cursor behind the row now on screen, so it shows what the list holds after its
        // refresh, not what the provider holds.
        MarkAchievedView row = row(title);
        Cursor item = (Cursor) list().getItemAtPosition(list().getPositionForView(row));
        return item.getInt(item.getColumnIndexOrThrow(column));
    }

    /** The event's column as the app reads it (status and star decoded from its title). */
    private int decoded(long eventId, String column) {
        // The event URI is passed through QueryUris.buildQueryUri before the query. The test fails
        // if the event id gives no row.
        Uri uri = QueryUris.buildQueryUri(ContentUris.withAppendedId(Events.CONTENT_URI, eventId));
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] {Events.TITLE, column}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(cursor.getColumnIndexOrThrow(column));
        }
    }

    /** The begin times of the event's instances over the next ten days. */
    private List<Long> instances(long eventId) {
        // The window runs from local midnight today to midnight ten days on, which covers the
        // five-day series that starts tomorrow.
        Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, millis(today, 0));
        ContentUris.appendId(builder, millis(today.plusDays(10), 0));
        List<Long> begins = new ArrayList<>();
        // The query returns instances of every event, so the loop keeps the given id's; sorting by
        // BEGIN puts the list in time order, which the exact list comparisons need.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(builder.build(),
                new String[] {Instances.EVENT_ID, Instances.BEGIN}, null, null, Instances.BEGIN)) {
            while (cursor.moveToNext()) {
                if (cursor.getLong(0) == eventId) {
                    begins.add(cursor.getLong(1));
                }
            }
        }
        return begins;
    }

    @Test
    public void theAgendaListsTheComingEventsByDayAndATappedEventOpens() {
        long dentist = add(1, "09:00 Dentist");
        add(3, "Book fair");
        add(3, "18:30 Concert");
        // Two days in the past, so the agenda's coming events must leave it out.
        add(-2, "10:00 Gone by");
        launchAgenda();

        List<String> rows = rows();
        assertEquals(List.of("Dentist", "Book fair", "Concert"), titlesOf(rows));
        // Six rows minus three titles leaves two day headers: one for day 1 and one shared by the
        // two day-3 events.
        assertEquals(2, rows.size() - 3);
        assertTrue(rows.get(0).startsWith("["));
        // After the switch the button's label is the month view's name, the view it would switch
        // to next.
        assertEquals(activity.getString(R.string.month_view),
                ((TextView) activity.findViewById(R.id.view_button)).getText().toString());

        // Tapping the cover, not an icon, starts a VIEW intent for the event's URI.
        tap(row("Dentist").getCoverView());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, dentist), opened.getData());

        // A second click goes back to the month view, which shows its own day list.
        activity.findViewById(R.id.view_button).performClick();
        TestHost.settle();
        assertNotNull(activity.findViewById(R.id.agenda_list));
    }

    @Test
    public void todayShowsTheAgendaFromToday() {
        add(1, "09:00 Dentist");
        add(6, "10:00 Concert");
        activity = TestHost.launch(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN));
        EventInfo later = new EventInfo();
        // A go-to event sent before the switch moves the shown date five days ahead, so the agenda
        // starts there and only the day-6 Concert is listed.
        later.eventType = CalendarController.EVENT_GO_TO;
        later.time = new ZonedTime();
        later.time.set(millis(today.plusDays(5), 0));
        CalendarController.getInstance(activity).sendEvent(this, later);
        activity.findViewById(R.id.view_button).performClick();
        TestHost.settle();
        listId = R.id.agenda_events_list;
        assertEquals(List.of("Concert"), titlesOf(rows()));

        // The today button starts the list from today again, bringing back tomorrow's Dentist.
        activity.findViewById(R.id.today_button).performClick();
        TestHost.settle();
        assertEquals(List.of("Dentist", "Concert"), titlesOf(rows()));
    }

    private static List<String> titlesOf(List<String> rows) {
        List<String> titles = new ArrayList<>();
        for (String row : rows) {
            // Treats every row that begins with "[" as a header; rows() brackets header text only.
            if (!row.startsWith("[")) {
                titles.add(row);
            }
        }
        return titles;
    }

    @Test
    public void theDoneMarkUnderASwipedRowMarksTheEventDone() {
        long dentist = add(1, "09:00 Dentist");
        launchAgenda();
        MarkAchievedView row = row("Dentist");
        swipeOpen(row);
        // The row reference is kept across the tap, but the checks below look the row up again,
        // because the list may have rebound its views.
        tap(row.findViewById(R.id.markdone_icon));
        assertEquals(1, decoded(dentist, "status"));
        // The row stays till the day is over, shown done, closed again.
        assertEquals(1, shown("Dentist", "status"));
        assertFalse(row("Dentist").isOpen());
    }

    @Test
    public void theStarMarkStarsTheEvent() {
        long dentist = add(1, "09:00 Dentist");
        launchAgenda();
        MarkAchievedView row = row("Dentist");
        swipeOpen(row);
        tap(row.findViewById(R.id.star_icon));
        assertEquals(1, decoded(dentist, "star_status"));
        assertEquals(1, shown("Dentist", "star_status"));
        // The row view's own star flag, set when it binds a starred event.
        assertTrue(row("Dentist").isStarred);
    }

    @Test
    public void theShareMarkSendsTheEventAsText() {
        add(1, "09:00 Dentist");
        launchAgenda();
        MarkAchievedView row = row("Dentist");
        swipeOpen(row);
        tap(row.findViewById(R.id.share_icon));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share mark wraps an ACTION_SEND in a chooser; the real send intent is the chooser's
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Dentist", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Dentist\n"));
    }

    @Test
    public void theDeleteMarkDeletesAnEventOnceTheMenuSaysSo() {
        long dentist = add(1, "09:00 Dentist");
        add(2, "10:00 Haircut");
        launchAgenda();
        MarkAchievedView row = row("Dentist");
        swipeOpen(row);
        tap(row.findViewById(R.id.delete_icon));
        // The delete mark only opens a menu; nothing is removed until the delete item is picked.
        TestHost.choose(activity, activity.getString(R.string.delete_event));
        assertTrue(instances(dentist).isEmpty());
        assertEquals(List.of("Haircut"), titlesOf(rows()));
    }

    @Test
    public void deletingOnlyThisOfARepeatingEventLeavesTheRestOfTheSeries() {
        long series = addDailySeries("Standup");
        launchAgenda();
        // One row per daily instance: five titles, with headers filtered out.
        assertEquals(5, titlesOf(rows()).size());
        // The second day's instance.
        MarkAchievedView second = rowAt("Standup", 1);
        swipeOpen(second);
        tap(second.findViewById(R.id.delete_icon));
        TestHost.choose(activity, "Only this event");
        List<Long> left = instances(series);
        assertEquals(4, left.size());
        assertFalse(left.contains(millis(today.plusDays(2), 8)));
        assertEquals(4, titlesOf(rows()).size());
    }

    @Test
    public void deletingFollowingThenAllOfARepeatingEvent() {
        long series = addDailySeries("Standup");
        launchAgenda();
        MarkAchievedView third = rowAt("Standup", 2);
        swipeOpen(third);
        tap(third.findViewById(R.id.delete_icon));
        // Deleting the third instance (day 3) and the ones after it leaves the day-1 and day-2
        // instances.
        TestHost.choose(activity, "This and following events");
        assertEquals(List.of(millis(today.plusDays(1), 8), millis(today.plusDays(2), 8)), instances(series));

        // A new launch gives a new list that reflects the shortened series before the second
        // delete.
        launchAgenda();
        MarkAchievedView second = rowAt("Standup", 1);
        swipeOpen(second);
        tap(second.findViewById(R.id.delete_icon));
        TestHost.choose(activity, "All events");
        assertTrue(instances(series).isEmpty());
        assertTrue(titlesOf(rows()).isEmpty());
    }

    /** The nth row of the title (from 0). */
    private MarkAchievedView rowAt(String title, int nth) {
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            Object item = list.getItemAtPosition(list.getPositionForView(child));
            if (child instanceof MarkAchievedView && item instanceof Cursor
                    && title.equals(((Cursor) item).getString(((Cursor) item).getColumnIndexOrThrow("title")))
                    && nth-- == 0) {
                return (MarkAchievedView) child;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows());
    }

    @Test
    public void theColourStripMovesTheEventToAnotherCalendar() {
        // The second calendar is added before launch so it appears in the picker.
        long work = TestHost.addLocalCalendar("Work");
        long dentist = add(1, "09:00 Dentist");
        launchAgenda();
        tap(row("Dentist").findViewById(R.id.color_row_click));
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(picker);
        assertTrue(picker.isShowing());
        View choice = TestHost.find(picker.getContentView(), "Work");
        // The "Work" text may sit in a view that can't be clicked, so the loop climbs to the first
        // clickable ancestor.
        while (!choice.isClickable()) {
            choice = (View) choice.getParent();
        }
        choice.performClick();
        TestHost.settle();
        // The old event id has no instances left, while exactly one event with this title remains,
        // now in Work, so the move leaves no copy in Home.
        assertTrue(instances(dentist).isEmpty());
        try (Cursor moved = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
                new String[] {Events.CALENDAR_ID}, Events.TITLE + "=?", new String[] {"Dentist"}, null)) {
            assertEquals(1, moved.getCount());
            moved.moveToFirst();
            assertEquals(work, moved.getLong(0));
        }
        assertEquals(List.of("Dentist"), titlesOf(rows()));
    }

    // The month view's day list (today's events under the grid) has the same rows and actions.

    @Test
    public void theMonthsDayListMarksAnEventDone() {
        // Offset 0 is today, the day the month view's day list shows.
        long fair = add(0, "Book fair");
        launchMonth();
        MarkAchievedView row = row("Book fair");
        swipeOpen(row);
        tap(row.findViewById(R.id.markdone_icon));
        assertEquals(1, decoded(fair, "status"));
        assertEquals(1, shown("Book fair", "status"));
    }

    @Test
    public void theMonthsDayListStarsAnEvent() {
        long fair = add(0, "Book fair");
        launchMonth();
        MarkAchievedView row = row("Book fair");
        swipeOpen(row);
        tap(row.findViewById(R.id.star_icon));
        assertEquals(1, decoded(fair, "star_status"));
        assertTrue(row("Book fair").isStarred);
    }

    @Test
    public void theMonthsDayListDeletesAnEvent() {
        long fair = add(0, "Book fair");
        add(0, "23:00 Late show");
        launchMonth();
        MarkAchievedView row = row("Book fair");
        swipeOpen(row);
        tap(row.findViewById(R.id.delete_icon));
        TestHost.choose(activity, activity.getString(R.string.delete_event));
        assertTrue(instances(fair).isEmpty());
        // This list has no headers in rows(), so its result is compared directly, without
        // titlesOf.
        assertEquals(List.of("Late show"), rows());
    }

    @Test
    public void theMonthsDayListSharesAnEvent() {
        add(0, "Book fair");
        launchMonth();
        MarkAchievedView row = row("Book fair");
        swipeOpen(row);
        tap(row.findViewById(R.id.share_icon));
        // As in the agenda share test, the send intent sits inside the chooser's EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Book fair", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theMonthsDayListMovesAnEventToAnotherCalendar() {
        long work = TestHost.addLocalCalendar("Work");
        add(0, "Book fair");
        launchMonth();
        tap(row("Book fair").findViewById(R.id.color_row_click));
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        View choice = TestHost.find(picker.getContentView(), "Work");
        while (!choice.isClickable()) {
            choice = (View) choice.getParent();
        }
        choice.performClick();
        TestHost.settle();
        try (Cursor moved = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
                new String[] {Events.CALENDAR_ID}, Events.TITLE + "=?", new String[] {"Book fair"}, null)) {
            assertEquals(1, moved.getCount());
            moved.moveToFirst();
            assertEquals(work, moved.getLong(0));
        }
        // Still one row after the move, with no headers to filter out.
        assertEquals(List.of("Book fair"), rows());
    }
}
