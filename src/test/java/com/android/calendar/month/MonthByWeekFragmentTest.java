/*
 * Robolectric tests drive the real main activity with events stored in a local calendar during the
 * current month. They act on it with touch events sent to the window's decor view at points worked
 * out from month cells and agenda rows. Helpers turn a date into the Julian day that both the
 * month view and EventCache are keyed on, find a cell's centre in window coordinates, and read
 * back agenda titles, the header title and an event's stored start. Each test adds its events
 * before launch(), then checks per-day marks, tap selection, opening and dragging an event, a
 * second tap into the day view with back, and a swipe to the next month followed by Today.
 */
package com.android.calendar.month;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract.Events;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.DayFragment;
import com.android.calendar.DayView;
import com.android.calendar.TestHost;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The month view as the launcher shows it, with events put into the calendar provider: marks on
 * their days, a tapped day's agenda, a dragged event moved to another day, a swipe to the next
 * month and Today back.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthByWeekFragmentTest {
    /**
     * This is the first day of the month the test runs in; every date used is a day of this month
     * or the next, and days 10 to 20 exist in any month.
     */
    private final LocalDate month = LocalDate.now().withDayOfMonth(1);
    /**
     * This holds the id of the "Home" local calendar made in setUp, which owns every event the
     * tests add.
     */
    private long calendar;
    private AllInOneActivity activity;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        calendar = TestHost.addLocalCalendar("Home");
    }

    private long add(int day, String timeAndTitle) {
        // The event is passed as text: the ISO date, then a time and a title, such as "<date>
        // 09:00 Dentist"; a text with no time, like "Book fair", is the one the first test expects
        // first in the list as all-day.
        return TestHost.addEvent(calendar, month.withDayOfMonth(day) + " " + timeAndTitle);
    }

    private void launch() {
        activity = TestHost.launch(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN));
        TestHost.settle();
    }

    private static int julianDay(LocalDate date) {
        // 2440588 is the Julian day number of epoch day 0, so for example epoch day 19889 becomes
        // Julian day 2460477.
        return (int) (date.toEpochDay() + 2440588);
    }

    private ColorListAdapter shownMonth() {
        // The main pane is cast to MonthByWeekFragment, so this throws ClassCastException while
        // the day view is in the pane.
        return ((MonthByWeekFragment) activity.getFragmentManager().findFragmentById(R.id.main_pane))
                .currentMonthView();
    }

    /** The centre of a day's cell in the window, moved down by dy pixels. */
    private int[] cellPoint(LocalDate date, int dy) {
        ColorListAdapter view = shownMonth();
        Rect cell = new Rect();
        // getCellRect must report the day as shown or the test fails before touching; the rect is
        // in the month view's own coordinates, so the view's window position is added next.
        assertTrue(view.getCellRect(julianDay(date), cell));
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new int[] {location[0] + cell.centerX(), location[1] + cell.centerY() + dy};
    }

    private void touch(int action, long downTime, int[] point) {
        // Every event in one gesture shares downTime, so down, moves and up form a single gesture;
        // eventTime is taken fresh each time, and meta state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(int[] point) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, point);
        // Down and up come at the same point with no time between them, so the pair reads as a tap
        // rather than a long press.
        touch(MotionEvent.ACTION_UP, down, point);
        TestHost.settle();
    }

    /** The titles of the selected day's agenda rows. */
    private List<String> agendaTitles() {
        ListView list = (ListView) activity.findViewById(R.id.agenda_list);
        List<String> titles = new ArrayList<>();
        // Only Cursor items are collected; any adapter item of another type is passed over.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Cursor) {
                titles.add(((Cursor) item).getString(((Cursor) item).getColumnIndexOrThrow("title")));
            }
        }
        return titles;
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.main_title)).getText().toString();
    }

    private long startOf(long eventId) {
        // The provider is queried directly, not through the UI, and DTSTART comes back in epoch
        // milliseconds; the result of moveToFirst is not checked, so a missing id fails at
        // getLong.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
                new String[] {Events.DTSTART}, Events._ID + "=?", new String[] {String.valueOf(eventId)}, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Test
    public void eventsShowOnTheirDaysATappedDayListsItsEventsAndATappedEventOpens() {
        long dentist = add(10, "09:00 Dentist");
        add(20, "12:30 Lunch with Sam");
        add(20, "Book fair");
        launch();

        // EventCache counts events per Julian day: day 10 has the dentist, day 20 has two events,
        // and day 15 has none.
        EventCache marks = EventCache.getInstance();
        assertEquals(1, marks.getEventCount(julianDay(month.withDayOfMonth(10))));
        assertEquals(2, marks.getEventCount(julianDay(month.withDayOfMonth(20))));
        assertEquals(0, marks.getEventCount(julianDay(month.withDayOfMonth(15))));

        tap(cellPoint(month.withDayOfMonth(20), 0));
        // The all-day event first, then by time.
        assertEquals(List.of("Book fair", "Lunch with Sam"), agendaTitles());
        // The list's cursor, read again from before its first row, gives the same rows.
        ListView list = (ListView) activity.findViewById(R.id.agenda_list);
        // The last adapter item is cast to Cursor; the list's rows are read again from that
        // cursor.
        Cursor rows = (Cursor) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        List<String> again = new ArrayList<>();
        // moveToPosition(-1) rewinds before the first row, since the adapter may have left the
        // cursor on any row.
        for (rows.moveToPosition(-1); rows.moveToNext(); ) {
            again.add(rows.getString(rows.getColumnIndexOrThrow("title")));
        }
        assertEquals(agendaTitles(), again);

        tap(cellPoint(month.withDayOfMonth(10), 0));
        assertEquals(List.of("Dentist"), agendaTitles());

        // A tap on the event's row opens it.
        View row = ((ListView) activity.findViewById(R.id.agenda_list)).getChildAt(0).findViewById(R.id.cover);
        int[] location = new int[2];
        row.getLocationInWindow(location);
        // The tap lands at the centre of the cover view inside the first visible agenda row.
        tap(new int[] {location[0] + row.getWidth() / 2, location[1] + row.getHeight() / 2});
        // getNextStartedActivity gives the intent the tap started: ACTION_VIEW on the events URI
        // with the dentist's id appended.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, dentist), opened.getData());
    }

    @Test
    public void anEventDraggedFromTheDaysListOntoAnotherDayMovesThere() {
        long dentist = add(10, "09:00 Dentist");
        launch();
        tap(cellPoint(month.withDayOfMonth(10), 0));
        assertEquals(List.of("Dentist"), agendaTitles());
        // Android draws the window before any touch; the drag layout finds its pages then.
        TestHost.drawFrames(activity.getWindow().getDecorView(), 1);

        ListView list = (ListView) activity.findViewById(R.id.agenda_list);
        View row = list.getChildAt(0).findViewById(R.id.cover);
        int[] location = new int[2];
        row.getLocationInWindow(location);
        int[] start = {location[0] + row.getWidth() / 2, location[1] + row.getHeight() / 2};
        long down = SystemClock.uptimeMillis();
        // The down touch sits at the centre of the row's cover view; the idle that follows turns
        // it into a long press.
        touch(MotionEvent.ACTION_DOWN, down, start);
        // A long press lifts the event off the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The finger is under the floating event: it drops where the event floats, above it.
        int[] target = cellPoint(month.withDayOfMonth(12), 10);
        // A first move 40 px straight up comes before the jump to the day-12 cell, all within the
        // gesture that started at the down touch; the target is 10 px below the cell centre.
        touch(MotionEvent.ACTION_MOVE, down, new int[] {start[0], start[1] - 40});
        touch(MotionEvent.ACTION_MOVE, down, target);
        touch(MotionEvent.ACTION_UP, down, target);
        TestHost.settle();

        // The expected start is day 12 at 09:00 in the default time zone, in epoch milliseconds,
        // so only the date has changed and the time of day is kept.
        long expected = month.withDayOfMonth(12).atTime(9, 0).atZone(ZoneId.of(TimeZone.getDefault().getID()))
                .toInstant().toEpochMilli();
        assertEquals(expected, startOf(dentist));
        // The mark moves from day 10 to day 12, and day 10, which is still selected, now lists no
        // events.
        assertEquals(1, EventCache.getInstance().getEventCount(julianDay(month.withDayOfMonth(12))));
        assertEquals(0, EventCache.getInstance().getEventCount(julianDay(month.withDayOfMonth(10))));
        assertTrue(agendaTitles().isEmpty());
    }

    @Test
    public void aTapOnTheSelectedDayOpensItInTheDayViewAndBackReturns() {
        launch();
        String thisMonth = title();
        // The first tap selects day 12; the second tap, on the day already selected, swaps the
        // main pane for a DayFragment.
        tap(cellPoint(month.withDayOfMonth(12), 0));
        tap(cellPoint(month.withDayOfMonth(12), 0));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_pane) instanceof DayFragment);
        // The view with id 1 inside the switcher is read as the DayView, and the Julian day it
        // shows must be day 12.
        assertEquals(julianDay(month.withDayOfMonth(12)),
                ((DayView) activity.findViewById(R.id.switcher).findViewById(1)).getVisibleDay());

        // Back must restore the month fragment and the same header title that was shown before the
        // day view opened.
        activity.onBackPressed();
        TestHost.settle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_pane) instanceof MonthByWeekFragment);
        assertEquals(thisMonth, title());
    }

    @Test
    public void aSwipeShowsTheNextMonthAndTodayComesBack() {
        LocalDate next = month.plusMonths(1);
        TestHost.addEvent(calendar, next.withDayOfMonth(5) + " 08:00 Flight");
        launch();
        String thisMonth = title();

        // The swipe goes leftward from the day-15 cell in five 40 px steps 10 ms apart, and the
        // finger lifts 200 px to the left of where it started.
        int[] from = cellPoint(month.withDayOfMonth(15), 0);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, from);
        for (int step = 1; step <= 5; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(MotionEvent.ACTION_MOVE, down, new int[] {from[0] - step * 40, from[1]});
        }
        touch(MotionEvent.ACTION_UP, down, new int[] {from[0] - 200, from[1]});
        TestHost.settle();

        ZonedTime first = new ZonedTime();
        // getMonthFirstDay is a Julian day; setJulianDay turns it into fields whose month counts
        // from zero, hence the - 1 on the LocalDate side.
        first.setJulianDay(shownMonth().getMonthFirstDay());
        assertEquals(next.getMonthValue() - 1, first.month);
        assertEquals(next.getYear(), first.year);
        assertTrue(!title().equals(thisMonth));
        // The next month's event, added before launch, is counted on its day once that month is
        // shown.
        assertEquals(1, EventCache.getInstance().getEventCount(julianDay(next.withDayOfMonth(5))));

        // Today must bring back the header title and the first day of the month the test started
        // in.
        activity.findViewById(R.id.today_button).performClick();
        TestHost.settle();
        assertEquals(thisMonth, title());
        first.setJulianDay(shownMonth().getMonthFirstDay());
        assertEquals(month.getMonthValue() - 1, first.month);
        assertNotNull(shownMonth());
    }
}
