/*
 * Robolectric tests of a provider layer that is reached through URIs built by
 * QueryUris.buildQueryUri. Writes through it take "status" and "icon_res" values and store them as
 * tags in the event title. Reads through it decode those tags back into columns, while a read of
 * the plain URI shows the stored title. setUp inserts a "Home" calendar as a sync adapter for a
 * LOCAL account and keeps its id for every event. The tests cover one event's round trip, a status
 * update over several titles, and an instances-by-day query filtered by a status passed to
 * buildQueryUri.
 */
package com.android.calendar.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import com.android.calendar.TestHost;
import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeProviderTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long START = 1718438400000L; // 2024-06-15 08:00 UTC
    private static final int FIRST_DAY = 2460477; // its Julian day

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private long calendarId;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        ContentValues calendar = new ContentValues();
        calendar.put(Calendars.CALENDAR_DISPLAY_NAME, "Home");
        calendar.put(Calendars.OWNER_ACCOUNT, "me@example.com");
        // CalendarContract lets only sync adapters insert calendars, so the URI carries
        // caller_is_syncadapter and the account name and type.
        Uri uri = Calendars.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", "me@example.com")
                .appendQueryParameter("account_type", "LOCAL").build();
        calendarId = ContentUris.parseId(resolver.insert(uri, calendar));
    }

    private Uri insertThroughBridge(String title, Integer status, Integer icon, String rrule) {
        ContentValues event = new ContentValues();
        event.put(Events.CALENDAR_ID, calendarId);
        event.put(Events.TITLE, title);
        event.put(Events.DTSTART, START);
        event.put(Events.EVENT_TIMEZONE, "UTC");
        // A one-off event gets DTEND one hour after START; a repeating one instead gets DURATION
        // P3600S with its RRULE, as CalendarContract expects for recurring events.
        if (rrule == null) {
            event.put(Events.DTEND, START + 3600_000L);
        } else {
            event.put(Events.DURATION, "P3600S");
            event.put(Events.RRULE, rrule);
        }
        // status and icon may be null, and the insert passes them through the bridge as given.
        event.put("status", status);
        event.put("icon_res", icon);
        // The insert goes through the bridge URI, so status and icon become title tags rather than
        // plain columns.
        return resolver.insert(QueryUris.buildQueryUri(Events.CONTENT_URI), event);
    }

    @Test
    public void eventWithStatusAndIconReadsBackDecodedAndIsStoredWithThePrefixes() {
        Uri event = insertThroughBridge("Dinner", 1, R.drawable.ic_event_car_selector, null);

        // The bridge read gives back the bare title, status 1, the car icon, and star_status 0,
        // since no star was ever set.
        try (Cursor decoded = resolver.query(QueryUris.buildQueryUri(event),
                new String[] {"title", "status", "icon_res", "star_status"}, null, null, null)) {
            decoded.moveToFirst();
            assertEquals("Dinner", decoded.getString(decoded.getColumnIndexOrThrow("title")));
            assertEquals(1, decoded.getInt(decoded.getColumnIndexOrThrow("status")));
            assertEquals(R.drawable.ic_event_car_selector, decoded.getInt(decoded.getColumnIndexOrThrow("icon_res")));
            assertEquals(0, decoded.getInt(decoded.getColumnIndexOrThrow("star_status")));
        }
        try (Cursor plain = resolver.query(event, new String[] {"title"}, null, null, null)) {
            plain.moveToFirst();
            // Stored form: status 1 becomes the "#Achieved#" tag and the car icon becomes "#Car#",
            // both placed before the title.
            assertEquals("#Achieved# #Car# Dinner", plain.getString(0));
        }
    }

    @Test
    public void statusSetOnSeveralEventsKeepsEachOnesTitle() {
        Uri dinner = insertThroughBridge("Dinner", 0, null, null);
        Uri lunch = insertThroughBridge("Lunch", 0, R.drawable.ic_event_car_selector, null);
        ContentValues achieved = new ContentValues();
        achieved.put("status", 1);

        // Both events belong to this calendar, so the bridge update changes 2 rows and rewrites
        // each title with its own text and icon tag kept.
        assertEquals(2, resolver.update(QueryUris.buildQueryUri(Events.CONTENT_URI), achieved,
                Events.CALENDAR_ID + "=?", new String[] {String.valueOf(calendarId)}));
        assertEquals("#Achieved# Dinner", storedTitle(dinner));
        assertEquals("#Achieved# #Car# Lunch", storedTitle(lunch));
    }

    private String storedTitle(Uri event) {
        try (Cursor plain = resolver.query(event, new String[] {"title"}, null, null, null)) {
            plain.moveToFirst();
            return plain.getString(0);
        }
    }

    @Test
    public void instancesQueryFilteredByStatusKeepsOnlyThatStatus() {
        insertThroughBridge("Run", 1, null, "FREQ=DAILY;COUNT=3");
        insertThroughBridge("Read", 0, null, "FREQ=DAILY;COUNT=3");
        Uri.Builder days = Instances.CONTENT_BY_DAY_URI.buildUpon();
        // The two ids are the first and last day of the range, FIRST_DAY + 1 and FIRST_DAY + 2, so
        // two of the three daily occurrences starting on FIRST_DAY fall in it, one row per
        // occurrence.
        ContentUris.appendId(days, FIRST_DAY + 1);
        ContentUris.appendId(days, FIRST_DAY + 2);

        // The second argument to buildQueryUri filters the instances by status, so each query
        // returns only that event's rows.
        assertEquals(List.of("Run 1", "Run 1"), rows(QueryUris.buildQueryUri(days.build(), 1)));
        assertEquals(List.of("Read 0", "Read 0"), rows(QueryUris.buildQueryUri(days.build(), 0)));
    }

    /** Title and status of each row; a null projection asks for every column, decoded ones too. */
    private List<String> rows(Uri uri) {
        List<String> rows = new ArrayList<>();
        // Only visible rows are taken, in order of their begin time.
        try (Cursor cursor = resolver.query(uri, null, "visible=1", null, "begin ASC")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(cursor.getColumnIndexOrThrow("title")) + " "
                        + cursor.getInt(cursor.getColumnIndexOrThrow("status")));
            }
        }
        return rows;
    }
}
