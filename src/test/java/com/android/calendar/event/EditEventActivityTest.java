/*
 * Drives EditEventActivity through its real views under Robolectric. New events are opened from
 * the launcher's button or from an INSERT intent, and existing ones from an EDIT intent. Times are
 * set by scrolling picker wheels and calendars are chosen in a popup. After each Done, delete or
 * timeout, the test reads the provider's Events and Reminders tables to check what was written.
 * open records every controller so tearDown can end each screen, and TestHost.settle follows each
 * click so queued work has run before the next check.
 */
package com.android.calendar.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.TestHost;
import com.android.calendar.time.ZonedTime;
import com.android.calendar.widget.SmartisanDatePicker;
import com.android.calendar.widget.SmartisanNumberPicker;
import com.android.calendar.widget.SmartisanTimePicker;
import com.draberen.calendar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * The edit screen (EditEventActivity), opened as the app opens it: a new event from the launcher's
 * title bar, an event from its details' Edit; its views and wheel dialogs clicked and turned.
 */
@RunWith(RobolectricTestRunner.class)
public class EditEventActivityTest {
    /**
     * Taken from the clock once per test instance; every day in the tests is built from it, so
     * saved times are checked against dates relative to now.
     */
    private final LocalDate today = LocalDate.now();
    private long calendar;
    private EditEventActivity activity;
    private final List<ActivityController<EditEventActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        calendar = TestHost.addLocalCalendar("Home");
    }

    /**
     * Converts local wall-clock time in the JVM's default zone to epoch milliseconds, the form in
     * which the provider's DTSTART and DTEND are compared.
     */
    private static long millis(LocalDate day, int hour, int minute) {
        return day.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private void open(Intent intent) {
        // Sets SystemClock to the wall clock so that the screen's clock-based times agree with the
        // dates the test builds from LocalDate.now().
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        ActivityController<EditEventActivity> controller = Robolectric.buildActivity(EditEventActivity.class, intent);
        opened.add(controller);
        // setup() takes the activity through create, start, post-create, resume and visible before
        // the test touches its views.
        activity = controller.setup().get();
        TestHost.settle();
    }

    /** As Android ends the screens left: their views leave the app-wide account listeners. */
    @After
    public void tearDown() {
        // Each screen opened during the test is paused, stopped and destroyed in turn.
        for (ActivityController<EditEventActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private void typeTitle(String title) {
        ((EditText) activity.findViewById(R.id.title)).setText(title);
    }

    private void done() {
        activity.findViewById(R.id.action_done).performClick();
        TestHost.settle();
    }

    /** Opens the wheels of the start or the end row (its time) and returns them. */
    private SmartisanTimePicker openTimeWheels(int row) {
        // The row's time field opens the wheel dialog, and the settle lets the dialog show before
        // shownDialog reads it.
        activity.findViewById(row).findViewById(R.id.time).performClick();
        TestHost.settle();
        Dialog dialog = TestHost.shownDialog();
        assertNotNull(dialog);
        return (SmartisanTimePicker) dialog.findViewById(R.id.time_picker);
    }

    /** Turns the wheel by hand, a pixel at a time, to the value. */
    private static void turn(SmartisanNumberPicker wheel, int value) {
        // A negative dy moves the wheel toward larger values and a positive one toward smaller.
        // The 100000-pixel cap stops a wheel that never reaches the value, and the assert then
        // reports it.
        for (int i = 0; i < 100000 && wheel.getCurrentValue() != value; i++) {
            wheel.scrollBy(0, wheel.getCurrentValue() < value ? -1 : 1);
        }
        assertEquals(value, wheel.getCurrentValue());
        TestHost.settle();
    }

    private static int julianDay(LocalDate day) {
        // Noon local time places the instant well inside the day. The Julian day is computed with
        // that instant's own GMT offset, giving the number the date wheel is turned to.
        long millis = millis(day, 12, 0);
        ZonedTime time = new ZonedTime();
        time.set(millis);
        return ZonedTime.toJulianDay(millis, time.gmtoff);
    }

    private static List<String[]> events(String selection, String... args) {
        List<String[]> rows = new ArrayList<>();
        // Rows come back ordered by _ID, so the first row for a title is the earliest inserted.
        // Each row holds title, start, end and original id as strings.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
                new String[] {Events.TITLE, Events.DTSTART, Events.DTEND, Events.ORIGINAL_ID}, selection, args,
                Events._ID)) {
            while (cursor.moveToNext()) {
                rows.add(new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3)});
            }
        }
        return rows;
    }

    /** The launcher's + tapped, with the settings' "New events" and default reminders given. */
    private void openNewFromTitleBar(int startTimeSelection) {
        // Writes the settings the new screen reads: the start-time choice, a default reminder of
        // "15", and the all-day reminder values 1440 and 8 * 60 + 30 = 510. commit writes
        // synchronously, so the values are in place before the launcher starts.
        GeneralPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("preferences_start_time_selection", startTimeSelection)
                .putString("preferences_default_reminder", "15")
                .putInt("key_all_day_reminder_base_time", 1440)
                .putInt("key_all_day_reminder_offset_time", 8 * 60 + 30).commit();
        AllInOneActivity launcher = TestHost.launch(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN));
        launcher.findViewById(R.id.new_event_button).performClick();
        // The launcher's button only starts an intent; the test checks that it is an INSERT and
        // then opens the edit screen with it.
        Intent insert = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        open(insert);
    }

    private static int savedReminder(String title) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                CalendarContract.Reminders.CONTENT_URI, new String[] {CalendarContract.Reminders.MINUTES},
                CalendarContract.Reminders.EVENT_ID + " IN (SELECT _id FROM Events WHERE title=?)",
                new String[] {title}, null)) {
            // Exactly one reminder row must exist for the titled event, found through a subquery
            // on the event's title.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void aNewEventFromTheTitleBarGetsItsTimeFromTheWheels() {
        openNewFromTitleBar(1);
        typeTitle("Dentist");
        SmartisanTimePicker wheels = openTimeWheels(R.id.start_time_layout);
        LocalDate tomorrow = today.plusDays(1);
        // The date wheel counts Julian days, so turning it to tomorrow's number moves the start
        // one day on before the hour and minute are set.
        turn(wheels.dateWheel, julianDay(tomorrow));
        turn(wheels.hourWheel, 10);
        turn(wheels.minuteWheel, 30);
        TestHost.shownDialog().findViewById(R.id.confirm).performClick();
        TestHost.settle();
        done();

        List<String[]> saved = events(Events.TITLE + "=?", "Dentist");
        assertEquals(1, saved.size());
        assertEquals(millis(tomorrow, 10, 30), Long.parseLong(saved.get(0)[1]));
        // The end keeps the hour's length the new event had.
        assertEquals(millis(tomorrow, 11, 30), Long.parseLong(saved.get(0)[2]));
        // The 15 comes from the default reminder written before the launcher opened.
        assertEquals(15, savedReminder("Dentist"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAllDayEventGetsItsDayFromTheDateWheels() {
        // With start-time choice 0 the start row offers a date field, and the saved times and
        // reminder below follow the all-day values.
        openNewFromTitleBar(0);
        typeTitle("Trip");
        activity.findViewById(R.id.start_time_layout).findViewById(R.id.date).performClick();
        TestHost.settle();
        SmartisanDatePicker wheels = (SmartisanDatePicker) TestHost.shownDialog().findViewById(R.id.date_picker);
        LocalDate day = today.plusDays(40);
        turn(wheels.yearWheel, day.getYear());
        turn(wheels.monthWheel, day.getMonthValue());
        turn(wheels.dayWheel, day.getDayOfMonth());
        TestHost.shownDialog().findViewById(R.id.confirm).performClick();
        TestHost.settle();
        done();

        String[] saved = events(Events.TITLE + "=?", "Trip").get(0);
        // The event is stored at UTC midnight of its day and lasts exactly 24 hours, whatever the
        // default zone is.
        long utcDay = day.atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli();
        assertEquals(utcDay, Long.parseLong(saved[1]));
        assertEquals(utcDay + 24 * 3600_000L, Long.parseLong(saved[2]));
        // 1 day before at 8:30: 1440 - 510 minutes before the day starts.
        assertEquals(930, savedReminder("Trip"));
    }

    @Test
    public void theCalendarChosenInItsPopupGetsTheEvent() {
        long work = TestHost.addLocalCalendar("Work");
        open(new Intent(Intent.ACTION_INSERT, Events.CONTENT_URI).putExtra(Events.CALENDAR_ID, calendar));
        typeTitle("Budget");
        activity.findViewById(R.id.select_calendar_layout).performClick();
        TestHost.settle();
        // The list is reached through the edit fragment's view, because a popup window's content
        // is not part of the activity's view tree.
        ListView list = (ListView) activity.mEditFragment.mView.calendarPicker.popup.getContentView();
        // Rows are matched by their shown name, and only the "Work" row is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.calendar);
            if ("Work".equals(name.getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        TestHost.settle();
        // The screen's calendar name changes as soon as the choice is made, before anything is
        // saved.
        assertEquals("Work", ((TextView) activity.findViewById(R.id.calendar_name)).getText().toString());
        done();

        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
                new String[] {Events.CALENDAR_ID}, Events.TITLE + "=?", new String[] {"Budget"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(work, cursor.getLong(0));
        }
    }

    /** The EDIT its details send for an instance, with the choice made there for a series. */
    private static Intent editIntent(long id, long begin, long end, int modification) {
        // The event id goes in the URI and the instance's begin and end go in the standard extras.
        // "isEdit" and "modification" carry the choice; modification takes a BatchOperationHelper
        // mode, and the tests pass 0 for an event that does not repeat.
        Intent intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Events.CONTENT_URI, id));
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        intent.putExtra("isEdit", true);
        intent.putExtra("modification", modification);
        return intent;
    }

    @Test
    public void anEditedTitleIsSavedAndTheTimesStay() {
        LocalDate day = today.plusDays(2);
        long id = TestHost.addEvent(calendar, day + " 09:00 Dentist");
        open(editIntent(id, millis(day, 9, 0), millis(day, 10, 0), 0));
        assertEquals("Dentist", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        typeTitle("Dentist, Main Street");
        done();

        List<String[]> saved = events(Events._ID + "=?", String.valueOf(id));
        assertEquals("Dentist, Main Street", saved.get(0)[0]);
        // The start read back is unchanged, so saving a title change does not move the event.
        assertEquals(millis(day, 9, 0), Long.parseLong(saved.get(0)[1]));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteTakesTheEventAwayAndClosesTheScreen() {
        LocalDate day = today.plusDays(2);
        long id = TestHost.addEvent(calendar, day + " 09:00 Dentist");
        // The delete runs in MODIFY_ALL mode. One click and one settle are enough for the row to
        // be gone and the screen to finish.
        open(editIntent(id, millis(day, 9, 0), millis(day, 10, 0), BatchOperationHelper.MODIFY_ALL));
        activity.findViewById(R.id.delete_event).performClick();
        TestHost.settle();

        assertTrue(events(Events._ID + "=?", String.valueOf(id)).isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thisEventOfASeriesLeavesItAsAnExceptionOfItsOwn() {
        LocalDate first = today.plusDays(1);
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendar);
        values.put(Events.TITLE, "Standup");
        values.put(Events.DTSTART, millis(first, 8, 0));
        // The series is stored with a DURATION rather than a DTEND, as repeating events are in the
        // provider, so each of the five daily instances lasts an hour.
        values.put(Events.DURATION, "P3600S");
        values.put(Events.RRULE, "FREQ=DAILY;COUNT=5");
        values.put(Events.EVENT_TIMEZONE, ZoneId.systemDefault().getId());
        long series = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Events.CONTENT_URI, values));
        LocalDate second = first.plusDays(1);
        // The second instance is opened at its own begin and end, with MODIFY_SELECTED so that
        // only it is edited.
        open(editIntent(series, millis(second, 8, 0), millis(second, 9, 0), BatchOperationHelper.MODIFY_SELECTED));
        typeTitle("Standup with Anna");
        done();

        // The series row keeps its title. The change goes to one new row whose ORIGINAL_ID points
        // back at the series and whose start is the chosen instance's time.
        assertEquals("Standup", events(Events._ID + "=?", String.valueOf(series)).get(0)[0]);
        List<String[]> exceptions = events(Events.ORIGINAL_ID + "=?", String.valueOf(series));
        assertEquals(1, exceptions.size());
        assertEquals("Standup with Anna", exceptions.get(0)[0]);
        assertEquals(millis(second, 8, 0), Long.parseLong(exceptions.get(0)[1]));
    }

    @Test
    public void anEndBeforeTheStartIsRefused() {
        LocalDate day = today.plusDays(3);
        open(new Intent(Intent.ACTION_INSERT, Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, millis(day, 14, 0)));
        typeTitle("Call Anna");
        SmartisanTimePicker wheels = openTimeWheels(R.id.end_time_layout);
        // Moving the end's date to the day before puts the end ahead of the start.
        turn(wheels.dateWheel, julianDay(day.minusDays(1)));
        Dialog dialog = TestHost.shownDialog();
        dialog.findViewById(R.id.confirm).performClick();
        TestHost.settle();
        assertEquals(activity.getString(R.string.endtime_unvalidate), ShadowToast.getTextOfLatestToast());
        // The refused confirm shows the endtime_unvalidate toast and leaves the dialog open;
        // cancel then closes it and leaves the end as it was.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        TestHost.settle();
        done();

        List<String[]> saved = events(Events.TITLE + "=?", "Call Anna");
        assertEquals(millis(day, 14, 0), Long.parseLong(saved.get(0)[1]));
        assertEquals(millis(day, 15, 0), Long.parseLong(saved.get(0)[2]));
    }

    @Test
    public void anUntouchedNewEventClosesAfterAnHourButOneBeingWrittenStays() {
        open(new Intent(Intent.ACTION_INSERT, Events.CONTENT_URI));
        // Moving mCreateTime back an hour makes the screen an hour old. On the TIME_TICK
        // broadcast, a screen with nothing entered finishes.
        activity.mCreateTime -= 3600_000L;
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestHost.settle();
        assertTrue(activity.isFinishing());

        open(new Intent(Intent.ACTION_INSERT, Events.CONTENT_URI));
        // With a title typed, the same age and tick leave the screen open.
        typeTitle("Call Anna");
        activity.mCreateTime -= 3600_000L;
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestHost.settle();
        assertTrue(!activity.isFinishing());
    }
}
