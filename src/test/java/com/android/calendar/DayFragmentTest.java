/*
 * Robolectric tests that drive the launcher's day view with real touch events dispatched through
 * the window. The first test opens today's day view by sending the month's GO_TO event through
 * CalendarController. It then drags left to page to tomorrow, taps tomorrow's event to check which
 * event id the started intent carries, and presses Today to come back. The second test sets a
 * German locale and a Monday week start, then checks the week line for 1 January 2021.
 * TestHost.registerStandIns runs first in each test, and TestHost.settle follows each action so
 * the screen has caught up before anything is asserted.
 */
package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The day view as the launcher opens it: a fling pages to the next day, Today comes back. */
@RunWith(RobolectricTestRunner.class)
public class DayFragmentTest {

    /**
     * Builds the text main_title is expected to show for a day: the abbreviated month name in the
     * default locale, a space, then CalendarUtils' ordinal of the day of month. The day is taken
     * at its start in the system zone, so the Date falls on that same calendar day.
     */
    private static String title(LocalDate day) {
        Date date = Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
        return new SimpleDateFormat("MMM").format(date) + " " + CalendarUtils.getDayOrdinal(day.getDayOfMonth());
    }

    @Test
    public void aFlingPagesToTheNextDayWithItsEvents() {
        TestHost.registerStandIns();
        // Each test needs its own calendar, and every event below is added to this one.
        long calendar = TestHost.addLocalCalendar("Home");
        LocalDate today = LocalDate.now();
        TestHost.addEvent(calendar, today + " 10:00 Dentist");
        // The day view opens at the hour it is, and the next day keeps the scroll.
        int hour = LocalTime.now().getHour();
        // The event sits at the current hour of tomorrow, padded to two digits (hour 9 gives "
        // 09:00 Flight"). Because the scroll carries over to the next day, the event is already on
        // screen after paging, with no extra scrolling.
        long flight = TestHost.addEvent(calendar, today.plusDays(1) + String.format(" %02d:00 Flight", hour));
        AllInOneActivity activity = TestHost.launch(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN));
        // What the month sends on a tap of the day selected already.
        EventInfo open = new EventInfo();
        open.eventType = CalendarController.EVENT_GO_TO;
        open.viewType = CalendarController.VIEW_DAY;
        open.time = new ZonedTime();
        open.time.setToNow();
        // The controller routes this event to the day view at the current time, as a tap on the
        // already selected month day does.
        CalendarController.getInstance(activity).sendEvent(this, open);
        TestHost.settle();
        TextView title = (TextView) activity.findViewById(R.id.main_title);
        assertEquals(title(today), title.getText().toString());
        // One drawn frame lays out the views, so the positions and sizes read below are real.
        TestHost.drawFrames(activity.getWindow().getDecorView(), 1);

        DayView view = (DayView) activity.findViewById(R.id.switcher).findViewById(1);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The gesture starts at the centre of the visible day view, in window coordinates, because
        // the touches are dispatched to the decor view.
        int x = location[0] + view.getWidth() / 2;
        int y = location[1] + view.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, down, x, y);
        // Five moves of 40 px each, 10 ms apart, make a 200 px drag to the left within about 50
        // ms, fast enough to read as a fling to the next day.
        for (int step = 1; step <= 5; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(activity, MotionEvent.ACTION_MOVE, down, x - step * 40, y);
        }
        // The up event ends where the last move did, x - 200, so the gesture releases without any
        // further movement.
        touch(activity, MotionEvent.ACTION_UP, down, x - 200, y);
        TestHost.settle();

        assertEquals(title(today.plusDays(1)), title.getText().toString());
        DayFragment fragment = (DayFragment) activity.getFragmentManager().findFragmentById(R.id.main_pane);
        // The switcher now shows a different DayView than the one flung, so the current view is
        // fetched again.
        view = (DayView) fragment.mViewSwitcher.getCurrentView();
        assertEquals(today.plusDays(1).toEpochDay() + 2440588, view.getVisibleDay());
        // The next day's event is there at its time.
        int hourHeight = activity.getResources().getDimensionPixelSize(R.dimen.day_view_hour_height);
        view.getLocationInWindow(location);
        // The view's top minus its scroll offset is where midnight would be drawn. Adding hour ×
        // hourHeight reaches the event's start, and half an hour height more lands inside it. For
        // example, top 200, offset 1300, hourHeight 100 and hour 14 give 200 - 1300 + 1400 + 50 =
        // 350.
        int eventY = location[1] - view.getScrollOffset() + hourHeight * hour + hourHeight / 2;
        down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, down, x, eventY);
        touch(activity, MotionEvent.ACTION_UP, down, x, eventY);
        // The tap starts the event's activity, and the last path segment of its data URI is the
        // event id.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(flight, ContentUris.parseId(opened.getData()));

        // Today must undo the paging, so the title returns to today's text.
        activity.findViewById(R.id.today_button).performClick();
        TestHost.settle();
        assertEquals(title(today), title.getText().toString());
    }

    @Test
    public void theWeekOfYearLineCountsNewYearsDayInTheLastWeekOfTheYearBefore() {
        TestHost.registerStandIns();
        // Germany counts a week as the year's first only when it has four of its days.
        Locale saved = Locale.getDefault();
        // The default locale belongs to the whole JVM, so it is restored in finally even when the
        // assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Weeks start on Monday. 1 January 2021 is a Friday, so that week holds only three
            // days of 2021 (Friday to Sunday), which is too few under the four-day rule; it counts
            // as week 53 of 2020.
            GeneralPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putInt(GeneralPreferences.KEY_WEEK_START_DAY, Calendar.MONDAY)
                    .putInt("preferences_week_show_style", 1).commit();
            AllInOneActivity activity = TestHost.launch(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN));
            EventInfo open = new EventInfo();
            open.eventType = CalendarController.EVENT_GO_TO;
            open.viewType = CalendarController.VIEW_DAY;
            open.time = new ZonedTime();
            // Noon of that day in the system zone keeps the instant well inside 1 January,
            // whatever the zone's offset.
            open.time.set(LocalDate.of(2021, 1, 1).atTime(12, 0).atZone(ZoneId.systemDefault())
                    .toInstant().toEpochMilli());
            CalendarController.getInstance(activity).sendEvent(this, open);
            TestHost.settle();
            String line = ((TextView) activity.findViewById(R.id.lunar_day)).getText().toString();
            // Only the start of the line is fixed. The line itself is the failure message, so a
            // mismatch shows what was displayed.
            assertTrue(line, line.startsWith("Week 53 of 2020,"));
        } finally {
            Locale.setDefault(saved);
        }
    }

    private static void touch(AllInOneActivity activity, int action, long downTime, int x, int y) {
        // Every event of one gesture shares the down time while the event time moves on, which the
        // gesture detection needs to measure speed and long presses. The meta state 0 means no
        // modifier keys.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // Each event is recycled after dispatch, returning it to MotionEvent's pool.
        event.recycle();
    }
}
