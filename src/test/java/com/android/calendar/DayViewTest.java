package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract.Events;
import android.view.MotionEvent;

import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * The day view's DayViews in their EventDragLayer, on events put into the calendar provider:
 * events that overlap side by side at their times, an event dragged to a new time (DayFragmentTest:
 * paging).
 */
@RunWith(RobolectricTestRunner.class)
public class DayViewTest {
    private static final LocalDate DAY = LocalDate.of(2026, 12, 16);
    private long calendar;
    private Activity activity;
    private DayView view;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        calendar = TestHost.addLocalCalendar("Home");
    }

    private long add(String timeAndTitle) {
        return TestHost.addEvent(calendar, DAY + " " + timeAndTitle);
    }

    /** Shows DAY, as DayFragment does, scrolled to 9:00 (an hour before 10:00, the selection). */
    private void show() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final EventLoader loader = new EventLoader(activity);
        loader.start();
        final EventDragLayer layer = new EventDragLayer(activity, null);
        final ZonedTime day = new ZonedTime();
        day.set(0, 0, 10, DAY.getDayOfMonth(), DAY.getMonthValue() - 1, DAY.getYear());
        day.normalize(true);
        layer.setFactory(() -> {
            DayView dayView = new DayView(activity, CalendarController.getInstance(activity), layer, loader);
            dayView.setDay(day, false);
            return dayView;
        });
        activity.setContentView(layer);
        view = layer.getDayView();
        view.prepareResume();
        view.updateLoadedEvents();
        TestHost.settle();
        TestHost.drawFrames(activity.getWindow().getDecorView(), 1);
    }

    /** The point of the window at a fraction of the grid's width and a minute of the day. */
    private int[] point(float fraction, int minute) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int hourHeight = activity.getResources().getDimensionPixelSize(R.dimen.day_view_hour_height);
        float x = view.getGridLeft() + fraction * (view.getGridRight() - view.getGridLeft());
        return new int[] {location[0] + (int) x,
                location[1] - view.getScrollOffset() + minute * hourHeight / 60};
    }

    private void touch(int action, long downTime, int[] point) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the point; returns the event the tap opened, or null. */
    private Long tap(int[] point) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, point);
        touch(MotionEvent.ACTION_UP, down, point);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        return opened == null ? null : ContentUris.parseId(opened.getData());
    }

    private long millis(int hour, int minute) {
        return DAY.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void overlappingEventsStandSideBySideAtTheirTimes() {
        long dentist = add("10:00 Dentist");
        long anna = add("10:30 Call Anna");
        long lunch = add("14:00 Lunch");
        show();

        assertEquals((Long) dentist, tap(point(0.25f, 10 * 60 + 45)));
        assertEquals((Long) anna, tap(point(0.75f, 10 * 60 + 45)));
        // The right column is free before Call Anna starts, the left one after Dentist ends.
        assertNull(tap(point(0.75f, 10 * 60 + 15)));
        assertNull(tap(point(0.25f, 11 * 60 + 15)));
        // Lunch overlaps nothing: it takes the whole width.
        assertEquals((Long) lunch, tap(point(0.75f, 14 * 60 + 30)));
        assertEquals((Long) lunch, tap(point(0.25f, 14 * 60 + 30)));
    }

    @Test
    public void aDraggedEventMovesByTheDraggedTime() {
        long dentist = add("10:00 Dentist");
        show();

        int[] start = point(0.5f, 10 * 60 + 30);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, start);
        // A long press picks the event up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Down by an hour and 35 minutes: the event snaps to the quarter, an hour and a half later.
        int[] end = point(0.5f, 12 * 60 + 5);
        for (int step = 1; step <= 4; step++) {
            touch(MotionEvent.ACTION_MOVE, down, new int[] {start[0], start[1] + (end[1] - start[1]) * step / 4});
        }
        touch(MotionEvent.ACTION_UP, down, end);
        TestHost.settle();

        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
                new String[] {Events.DTSTART, Events.DTEND}, Events._ID + "=?",
                new String[] {String.valueOf(dentist)}, null)) {
            cursor.moveToFirst();
            assertEquals(millis(11, 30), cursor.getLong(0));
            assertEquals(millis(12, 30), cursor.getLong(1));
        }
        assertEquals((Long) dentist, tap(point(0.5f, 12 * 60 + 15)));
        assertNull(tap(point(0.5f, 10 * 60 + 15)));
    }
}
