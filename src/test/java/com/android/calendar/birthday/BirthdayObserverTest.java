/*
 * Writes contacts into the contacts provider and reads the calendar provider's instances for
 * single days, to check the birthday calendar the app keeps in step with them. addContact writes a
 * raw contact with a name row and an event row. titlesOn first lets the main looper and background
 * work run for a while, then queries the instances of that one day. The tests look for the
 * birthday instance on the expected day and check that it is absent on other days or after the
 * contact is deleted.
 */
package com.android.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract.Instances;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.android.calendar.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Contacts' birthdays as the program keeps them: the observer the app registers on the contacts
 * provider fills the birthday calendar, whose events the calendar provider expands by year.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayObserverTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        TestHost.registerStandIns();
    }

    /**
     * Returns the raw contact's id, the key for deleting it later. The date is a yyyy-MM-dd string
     * and type goes into the contact event's type column.
     */
    private long addContact(String name, String date, int type) {
        long rawContact = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, rawContact);
        row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, rawContact);
        row.put(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        row.put(Event.START_DATE, date);
        row.put(Event.TYPE, type);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        return rawContact;
    }

    /** The titles of the instances on a day, once the observer's sync has run. */
    private List<String> titlesOn(LocalDate day) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        // Julian day number: the epoch day plus 2440588, the Julian day of 1970-01-01. For
        // example, 2026-05-20 is epoch day 20593, so its Julian day is 2461181.
        int julianDay = (int) (day.toEpochDay() + 2440588);
        // Twenty rounds of 700 ms on the main looper's clock plus 30 ms of real sleep: 14 s of
        // shadow time and 0.6 s of real time for the sync, whichever thread it runs on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            Thread.sleep(30);
        }
        // Using the same Julian day as start and end limits the query to that one day.
        Uri uri = Instances.CONTENT_BY_DAY_URI.buildUpon().appendPath(String.valueOf(julianDay))
                .appendPath(String.valueOf(julianDay)).build();
        try (Cursor cursor = resolver.query(uri, new String[] {Instances.TITLE}, null, null, null)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    @Test
    public void aContactsBirthdayIsOnItsDayUntilTheContactGoes() throws Exception {
        long ann = addContact("Ann", "1990-05-20", Event.TYPE_BIRTHDAY);
        // The birthday repeats yearly: born in 1990, Ann shows on 20 May 2026 and not on the next
        // day.
        assertEquals(List.of("Ann's Birthday"), titlesOn(LocalDate.of(2026, 5, 20)));
        assertTrue(titlesOn(LocalDate.of(2026, 5, 21)).isEmpty());

        // Deleting the raw contact must take its birthday off the calendar.
        resolver.delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, ann), null, null);
        assertTrue(titlesOn(LocalDate.of(2026, 5, 20)).isEmpty());
    }

    @Test
    public void aContactThereBeforeTheAppStartedHasItsBirthday() throws Exception {
        // Its rows were written before the app listened: the app's observer hears none of them.
        for (ContentObserver observer : shadowOf(resolver).getContentObservers(
                Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "data"))) {
            // Removing the app's observers on the data URI means the insert goes unheard, yet the
            // birthday must still appear.
            resolver.unregisterContentObserver(observer);
        }
        addContact("Cy", "1985-03-02", Event.TYPE_BIRTHDAY);
        assertEquals(List.of("Cy's Birthday"), titlesOn(LocalDate.of(2026, 3, 2)));
    }

    @Test
    public void aLunarBirthdayFallsOnThisYearsDayOfItsLunarDate() throws Exception {
        // Born on the first day of the lunar year 1990 (27 January); in 2026 that day is 17 February.
        addContact("Bo", "1990-01-27", 4);
        assertEquals(List.of("Bo's Birthday"), titlesOn(LocalDate.of(2026, 2, 17)));
        // The contact's own birth date, taken as a 2026 date, holds no birthday.
        assertTrue(titlesOn(LocalDate.of(2026, 1, 27)).isEmpty());
    }
}
