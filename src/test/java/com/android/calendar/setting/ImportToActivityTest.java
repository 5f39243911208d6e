/*
 * Checks iCalendar import through ImportToActivity as another app would reach it. importFile
 * writes the text to the cache directory, sends a VIEW intent with the text/calendar type, checks
 * that the intent resolves to ImportToActivity, picks the local calendar and taps done. setUp
 * seeds one Google Work calendar and keeps the local account's calendar id in home. The tests then
 * count and read the events under home and the toast the import leaves. A file that does not parse
 * adds nothing, and a double tap on done imports only once.
 */
package com.android.calendar.setting;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.widget.ListView;

import com.android.calendar.TestHost;
import com.android.calendar.dateparse.LocalAccountHelper;
import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** An iCalendar file another app opens, imported into the calendar the user picks. */
@RunWith(RobolectricTestRunner.class)
public class ImportToActivityTest {

    private ContentResolver resolver;
    /**
     * Id of the local account's calendar, from LocalAccountHelper; each import lands here and each
     * query filters on it.
     */
    private long home;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Calendars.NAME, "Work");
        values.put(Calendars.CALENDAR_DISPLAY_NAME, "Work");
        values.put(Calendars.OWNER_ACCOUNT, "me@gmail.com");
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        // Inserted as a sync adapter so that its account columns can be written.
        resolver.insert(Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, "me@gmail.com")
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, "com.google").build(), values);
        home = LocalAccountHelper.getLocalAccount(RuntimeEnvironment.getApplication()).id;
    }

    /**
     * Opens the file as another app does, a VIEW intent with the iCalendar type, and imports it
     * into the second calendar of the list (the first row is its header), tapping done taps times.
     */
    private void importFile(String name, String text, int taps) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/calendar");
        // Fails unless the manifest maps a VIEW of text/calendar to ImportToActivity.
        assertEquals(ImportToActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ImportToActivity screen = TestHost.launch(ImportToActivity.class, view);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Position 0 is the header; position 2 is the calendar whose id is home, where the tests
        // look for the events.
        list.getAdapter().getView(2, null, list).performClick();
        // taps lets a test press done more than once in a row; the screen then finishes.
        for (int i = 0; i < taps; i++) {
            screen.findViewById(R.id.action_done).performClick();
        }
        TestHost.waitFor(screen::isFinishing);
    }

    @Test
    public void anIcsFileIsImportedIntoTheChosenCalendarAndABrokenOneIsRefused() throws Exception {
        importFile("two.ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n"
                + "BEGIN:VEVENT\r\nUID:1@test\r\nDTSTART:20240305T090000Z\r\nDTEND:20240305T100000Z\r\n"
                + "SUMMARY:Dentist\r\nLOCATION:Main St\r\nEND:VEVENT\r\n"
                + "BEGIN:VEVENT\r\nUID:2@test\r\nDTSTART;VALUE=DATE:20240308\r\nDTEND;VALUE=DATE:20240309\r\n"
                + "SUMMARY:Holiday\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n", 1);
        // Both events in the file come in; they are sorted by DTSTART below so the timed one comes
        // first.
        assertEquals("2 events imported", ShadowToast.getTextOfLatestToast());
        try (Cursor events = resolver.query(Events.CONTENT_URI,
                new String[] {Events.TITLE, Events.DTSTART, Events.ALL_DAY, Events.EVENT_LOCATION},
                Events.CALENDAR_ID + "=?", new String[] {String.valueOf(home)}, Events.DTSTART)) {
            assertEquals(2, events.getCount());
            events.moveToFirst();
            assertEquals("Dentist", events.getString(0));
            // The expected value is the file's DTSTART in epoch milliseconds, and the location
            // field carries over.
            assertEquals(1709629200000L, events.getLong(1));
            assertEquals("Main St", events.getString(3));
            events.moveToNext();
            assertEquals("Holiday", events.getString(0));
            // The VALUE=DATE start becomes an all-day event. 1709856000000 is a whole number of
            // days, 19,790 × 86,400,000 ms, so the event starts at a UTC midnight.
            assertEquals(1709856000000L, events.getLong(1));
            assertEquals(1, events.getInt(2));
        }

        // A file with a header and no valid body imports nothing but still ends with a toast, and
        // the earlier two events stay.
        importFile("broken.ics", "BEGIN:VCALENDAR\r\nthis is no calendar\r\n", 1);
        assertEquals("0 events imported", ShadowToast.getTextOfLatestToast());
        try (Cursor events = resolver.query(Events.CONTENT_URI, new String[] {Events.TITLE},
                Events.CALENDAR_ID + "=?", new String[] {String.valueOf(home)}, null)) {
            assertEquals(2, events.getCount());
        }
    }

    @Test
    public void doneTappedTwiceInARowImportsTheFileOnce() throws Exception {
        importFile("once.ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n"
                + "BEGIN:VEVENT\r\nUID:1@test\r\nDTSTART:20240305T090000Z\r\nDTEND:20240305T100000Z\r\n"
                + "SUMMARY:Dentist\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n", 2);
        // A second import, had the tap started one, lands after the screen has finished.
        TestHost.settle();
        // Two taps on done still leave one event under home, and the latest toast counts one.
        assertEquals("1 event imported", ShadowToast.getTextOfLatestToast());
        try (Cursor events = resolver.query(Events.CONTENT_URI, new String[] {Events.TITLE},
                Events.CALENDAR_ID + "=?", new String[] {String.valueOf(home)}, null)) {
            assertEquals(1, events.getCount());
        }
    }
}
