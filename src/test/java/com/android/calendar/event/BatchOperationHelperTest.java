/*
 * Saves CalendarEventModel objects through BatchOperationHelper into the Robolectric calendar
 * provider, then reads them back with EventDataLoader and the Instances table. Both paths finish
 * asynchronously, so save and load each pass a callback that sets an AtomicBoolean, and await runs
 * the main looper until the flag is set. The series test chains three edits on one daily series.
 * Each edit loads its instance at that instance's own begin, so the loader's original model is the
 * one the helper compares against.
 */
package com.android.calendar.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Instances;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.ReminderEntry;
import com.android.calendar.TestHost;
import com.android.calendar.dateparse.EventDataLoader;
import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Models saved through BatchOperationHelper and read back through EventDataLoader. */
@RunWith(RobolectricTestRunner.class)
public class BatchOperationHelperTest {
    private static final long HOUR = 3600_000L;
    private static final long DAY = 24 * HOUR;
    private static final long START = 1718438400000L; // 2024-06-15 08:00 UTC

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Id of the calendar made in setUp; every model built by model() is put in it.
     */
    private long calendarId;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        ContentValues calendar = new ContentValues();
        calendar.put(Calendars.CALENDAR_DISPLAY_NAME, "Home");
        calendar.put(Calendars.OWNER_ACCOUNT, "me@example.com");
        calendar.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        // The Calendars table accepts inserts only from a sync adapter, so the URI marks the
        // caller as one and names the account the calendar belongs to.
        Uri uri = Calendars.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", "me@example.com")
                .appendQueryParameter("account_type", "LOCAL").build();
        calendarId = ContentUris.parseId(context.getContentResolver().insert(uri, calendar));
    }

    @Test
    public void savedModelReadsBackWithItsReminders() {
        CalendarEventModel model = model("Dinner", null);
        model.location = "Home";
        model.status = 1;
        model.starStatus = 1;
        model.pictureId = R.drawable.ic_event_car_selector;
        model.hasAlarm = true;
        model.reminders.add(ReminderEntry.create(10, 1));
        model.reminders.add(ReminderEntry.create(60, 1));
        // The first result of the batch holds the new event's URI, whose last segment is its id.
        long id = ContentUris.parseId(save(model, null, BatchOperationHelper.MODIFY_ALL)[0].uri);

        CalendarEventModel back = load(id, START).getModel();

        assertEquals("Dinner", back.title);
        assertEquals("Home", back.location);
        assertEquals(START + HOUR, back.end);
        assertEquals(1, back.status);
        assertEquals(1, back.starStatus);
        assertEquals(R.drawable.ic_event_car_selector, back.pictureId);
        assertEquals("Home", back.calendarDisplayName);
        // Reminders are compared as sets, so the order in which the loader reads them back does
        // not matter.
        assertEquals(new HashSet<>(model.reminders), new HashSet<>(back.reminders));
    }

    @Test
    public void seriesEditedForThisFollowingAndAll() {
        long id = ContentUris.parseId(save(model("Run", "FREQ=DAILY;COUNT=5"), null,
                BatchOperationHelper.MODIFY_ALL)[0].uri);

        // Loading at START + DAY picks the series' second instance; the loader's window is that
        // begin plus one hour.
        EventDataLoader second = load(id, START + DAY);
        second.getModel().title = "Dentist";
        save(second.getModel(), second.getOriginalModel(), BatchOperationHelper.MODIFY_SELECTED);
        // MODIFY_SELECTED changes only the chosen instance, so just the second of the five titles
        // changes.
        assertEquals(List.of("Run", "Dentist", "Run", "Run", "Run"), titles());

        EventDataLoader fourth = load(id, START + 3 * DAY);
        fourth.getModel().title = "Swim";
        save(fourth.getModel(), fourth.getOriginalModel(), BatchOperationHelper.MODIFY_ALL_FOLLOWING);
        // Saving from the fourth instance with MODIFY_ALL_FOLLOWING retitles the fourth and fifth
        // and leaves the first three as they were.
        assertEquals(List.of("Run", "Dentist", "Run", "Swim", "Swim"), titles());

        EventDataLoader third = load(id, START + 2 * DAY);
        third.getModel().title = "Walk";
        save(third.getModel(), third.getOriginalModel(), BatchOperationHelper.MODIFY_ALL);
        // MODIFY_ALL from the third instance renames only the first and third. The second keeps
        // its own edit, and the fourth and fifth keep the title from the earlier following-edit.
        assertEquals(List.of("Walk", "Dentist", "Walk", "Swim", "Swim"), titles());
    }

    private CalendarEventModel model(String title, String rrule) {
        CalendarEventModel model = new CalendarEventModel();
        model.calendarId = calendarId;
        model.title = title;
        model.start = START;
        model.end = START + HOUR;
        model.timezone = "UTC";
        model.rrule = rrule;
        return model;
    }

    private ContentProviderResult[] save(CalendarEventModel model, CalendarEventModel original, int which) {
        final AtomicBoolean done = new AtomicBoolean();
        // A one-element array lets the lambda store the batch result, because a local captured by
        // a lambda must stay effectively final.
        final ContentProviderResult[][] results = new ContentProviderResult[1][];
        BatchOperationHelper helper = new BatchOperationHelper(context, (token, cookie, batch) -> {
            results[0] = batch;
            done.set(true);
        });
        // saveEvent's return value is checked first; the batch results only arrive later, through
        // the callback.
        assertTrue(helper.saveEvent(model, original, which));
        await(done);
        return results[0];
    }

    private EventDataLoader load(long id, long begin) {
        final AtomicBoolean done = new AtomicBoolean();
        EventDataLoader loader = new EventDataLoader(context);
        loader.load(id, begin, begin + HOUR, () -> done.set(true));
        await(done);
        return loader;
    }

    /** The titles of the instances from START on, in time order. */
    private List<String> titles() {
        // An Instances URI takes the range's begin and end as two appended path segments in
        // milliseconds. Ten days covers all five daily instances, and sorting by BEGIN gives the
        // order the lists are checked in.
        Uri.Builder range = Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(range, START);
        ContentUris.appendId(range, START + 10 * DAY);
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(range.build(),
                new String[] {Instances.TITLE}, null, null, Instances.BEGIN + " ASC")) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    /**
     * Polls for up to ten seconds. Each pass idles the paused main looper so posted callbacks run,
     * then sleeps briefly so work on other threads can finish. The final assert fails the test if
     * the flag was never set.
     */
    private static void await(AtomicBoolean done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.get() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.get());
    }
}
