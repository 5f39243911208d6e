package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.event.EditEventActivity;
import com.android.calendar.provider.QueryUris;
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
 * The event details (EventInfoActivity, EventInfoFragment), opened as the app opens them: by the
 * VIEW intent of an event's instance, through the screen's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class EventInfoActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test takes its own "today" and every date
     * is relative to it.
     */
    private final LocalDate today = LocalDate.now();
    /**
     * The id of the calendar setUp creates; every event of these tests goes into it.
     */
    private long calendar;
    /**
     * Set by open(); the helpers below all read from whichever details screen was opened last.
     */
    private EventInfoActivity activity;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        // The owner account here is the same email the guest test uses for its own attendee row.
        calendar = addCalendar("Home", "me@example.com");
    }

    /**
     * Inserts a visible calendar with owner access and returns its new row id. The insert goes
     * through the sync adapter URI, because the calendar contract only lets sync adapters create
     * calendars.
     */
    private static long addCalendar(String name, String owner) {
        ContentValues values = new ContentValues();
        values.put(Calendars.NAME, name);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(Calendars.OWNER_ACCOUNT, owner);
        values.put(Calendars.CALENDAR_COLOR, 0xFF3377DD);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.VISIBLE, 1);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(asSyncAdapter(
                Calendars.CONTENT_URI), values));
    }

    private static Uri asSyncAdapter(Uri uri) {
        // Marks the caller as a sync adapter for the local account. The account name and type must
        // also be on the URI for such a call.
        return uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, "local")
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL").build();
    }

    private static long millis(LocalDate day, int hour) {
        // Uses the same zone id the events store as EVENT_TIMEZONE, so the times written and the
        // times expected agree.
        return day.atTime(hour, 0).atZone(ZoneId.of(TimeZone.getDefault().getID())).toInstant().toEpochMilli();
    }

    private static Uri insert(Uri uri, ContentValues values) {
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    /** An event of an hour at 10:00 the day after tomorrow, with the place and description given. */
    private long addEvent(String title, String location, String description) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendar);
        values.put(Events.TITLE, title);
        values.put(Events.EVENT_LOCATION, location);
        values.put(Events.DESCRIPTION, description);
        // Two days ahead at 10:00 to 11:00, so the event is never in the past when the test runs.
        values.put(Events.DTSTART, millis(today.plusDays(2), 10));
        values.put(Events.DTEND, millis(today.plusDays(2), 11));
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        return ContentUris.parseId(insert(Events.CONTENT_URI, values));
    }

    /** A daily event at 08:00, five times from tomorrow, that the sync has seen. */
    private long addDailySeries(String title) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendar);
        values.put(Events.TITLE, title);
        // Starts tomorrow at 08:00. With COUNT=5 the instances fall at 08:00 on days +1 to +5.
        values.put(Events.DTSTART, millis(today.plusDays(1), 8));
        // A repeating event takes a DURATION instead of a DTEND.
        values.put(Events.DURATION, "PT1H");
        values.put(Events.RRULE, "FREQ=DAILY;COUNT=5");
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(Events._SYNC_ID, "series-1");
        // Only a sync adapter may write _SYNC_ID, so this insert goes through the sync adapter
        // URI.
        return ContentUris.parseId(insert(asSyncAdapter(Events.CONTENT_URI), values));
    }

    /** The VIEW intent the app's taps send for the instance at begin..end. */
    private static Intent viewIntent(long eventId, long begin, long end) {
        Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(Events.CONTENT_URI, eventId));
        // The begin and end pick the instance to show. For a series they decide which occurrence
        // appears, rather than the first one.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        return intent;
    }

    private void open(Intent intent) {
        activity = TestHost.launch(EventInfoActivity.class, intent);
        // Settling lets the screen's queries finish and fill its views before anything reads them.
        TestHost.settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // isShown is false when the view or any of its parents is not visible, not only the view
        // itself.
        return activity.findViewById(id).isShown();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestHost.settle();
    }

    private List<String> texts() {
        return TestHost.visibleTexts(activity);
    }

    private static Cursor query(Uri uri, String[] projection, String selection, String... args) {
        // The selection arguments are varargs, so callers with no selection simply pass none.
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, projection, selection, args, null);
    }

    /**
     * Returns the begin times of eventId's instances from today 00:00 to ten days later. That
     * range covers every test event.
     */
    private List<Long> instances(long eventId) {
        Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the range's begin and end as two appended path segments, in that
        // order.
        ContentUris.appendId(builder, millis(today, 0));
        ContentUris.appendId(builder, millis(today.plusDays(10), 0));
        List<Long> begins = new ArrayList<>();
        try (Cursor cursor = query(builder.build(), new String[] {Instances.EVENT_ID, Instances.BEGIN}, null)) {
            while (cursor.moveToNext()) {
                // There is no selection, so instances of other events are filtered out here.
                if (cursor.getLong(0) == eventId) {
                    begins.add(cursor.getLong(1));
                }
            }
        }
        return begins;
    }

    @Test
    public void aPlainEventShowsItsDetailsAndSavesItsStarDoneAndReminders() {
        long id = addEvent("Dentist", "Main Street 5", "Call 555-123-4567 or write to desk@example.com");
        ContentValues reminder = new ContentValues();
        reminder.put(Reminders.EVENT_ID, id);
        reminder.put(Reminders.MINUTES, 15);
        reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        insert(Reminders.CONTENT_URI, reminder);
        ContentValues alarm = new ContentValues();
        // The event row is flagged as having an alarm, to match the reminder row just inserted.
        alarm.put(Events.HAS_ALARM, 1);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                ContentUris.withAppendedId(Events.CONTENT_URI, id), alarm, null, null);
        open(viewIntent(id, millis(today.plusDays(2), 10), millis(today.plusDays(2), 11)));

        assertEquals("Dentist", text(R.id.title));
        assertEquals("Main Street 5", text(R.id.where));
        assertEquals("Home", text(R.id.calendar_name));
        // Only the hour is checked, so the rest of the displayed text can vary in format.
        assertTrue(text(R.id.start_time), text(R.id.start_time).contains("10:00"));
        assertTrue(text(R.id.end_time), text(R.id.end_time).contains("11:00"));
        assertFalse(shown(R.id.repeat));
        assertFalse(shown(R.id.attendees_section));
        // The 15-minute reminder shows as a row with this label somewhere on the screen.
        assertTrue(texts().toString(), texts().contains("15 minutes before"));
        // The description's phone number and address are links that open their menus.
        Spanned description = (Spanned) ((TextView) activity.findViewById(R.id.description)).getText();
        // Expects one ContactLinkSpan for the phone number and one for the email address. The
        // failure message lists every span found, whatever its type.
        assertEquals(java.util.Arrays.toString(description.getSpans(0, description.length(), Object.class)), 2, description.getSpans(0, description.length(), ContactLinkSpan.class).length);

        // Starred, done, the reminder replaced by a new one; saved, the screen closes.
        click(R.id.star);
        click(R.id.mark_done);
        // The done button's label changes once it is pressed.
        assertEquals(activity.getString(R.string.marked_done), text(R.id.mark_done));
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.reminder_items);
        // Removing the only reminder row and adding a new one leaves one row, and that new row is
        // the one saved.
        rows.getChildAt(0).findViewById(R.id.reminder_remove).performClick();
        click(R.id.reminder_add);
        assertEquals(1, rows.getChildCount());
        click(R.id.action_done);
        // Done saves and closes the screen. It finishes even though the reminders, star and done
        // state all changed.
        assertTrue(activity.isFinishing());
        // The status and star_status columns are read through QueryUris' URI. After saving, both
        // are 1, for done and starred.
        try (Cursor event = query(QueryUris.buildQueryUri(ContentUris.withAppendedId(Events.CONTENT_URI, id)),
                new String[] {Events.TITLE, "status", "star_status"}, null)) {
            assertTrue(event.moveToFirst());
            assertEquals("Dentist", event.getString(0));
            assertEquals(1, event.getInt(event.getColumnIndexOrThrow("status")));
            assertEquals(1, event.getInt(event.getColumnIndexOrThrow("star_status")));
        }
        try (Cursor reminders = query(Reminders.CONTENT_URI, new String[] {Reminders.MINUTES},
                Reminders.EVENT_ID + "=?", String.valueOf(id))) {
            assertEquals(1, reminders.getCount());
            reminders.moveToFirst();
            // The one reminder left is the new row's 5 minutes; the 15-minute reminder is gone.
            assertEquals(5, reminders.getInt(0));
        }
    }

    @Test
    public void aPhoneNumberInTheTextOpensItsMenuWithTheContactsName() {
        // A raw contact with a name row and a phone row that share its id. The phone row copies
        // the name row's values and then overrides the MIME type and number.
        long contact = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, contact);
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.Data.DATA1, "Dr Smith");
        insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues(name);
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.Data.DATA1, "555-123-4567");
        insert(ContactsContract.Data.CONTENT_URI, phone);
        // A phone app on the device.
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Call");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter call = new IntentFilter(Intent.ACTION_CALL);
        call.addCategory(Intent.CATEGORY_DEFAULT);
        call.addDataScheme("tel");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(dialer, call);

        long id = addEvent("Dentist", null, "Call 555-123-4567 first");
        open(viewIntent(id, millis(today.plusDays(2), 10), millis(today.plusDays(2), 11)));
        TextView description = (TextView) activity.findViewById(R.id.description);
        ContactLinkSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), ContactLinkSpan.class);
        // This description has only a phone number, so it gets exactly one link.
        assertEquals(1, links.length);
        links[0].onClick(description);
        TestHost.settle();
        // The menu's title joins the number's digits, without dashes, to the name of the contact
        // that number was found under.
        assertTrue(texts().toString(), texts().contains("5551234567-Dr Smith"));
        TestHost.choose(activity, activity.getString(R.string.dialog_call));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The call intent carries a tel: URI.
        assertEquals("tel", dial.getData().getScheme());
    }

    @Test
    public void editAndShareSendTheEventOn() {
        long id = addEvent("Dentist", "Main Street 5", "Bring the card");
        open(viewIntent(id, millis(today.plusDays(2), 10), millis(today.plusDays(2), 11)));
        click(R.id.info_share);
        // By default the share is simple: its text starts with the title line and leaves out the
        // location.
        String simple = sharedText();
        assertTrue(simple, simple.startsWith("Dentist\n") && !simple.contains("Main Street"));
        // With simple sharing off, the shared text ends with the location line and then the
        // description line.
        GeneralPreferences.getSharedPreferences(activity).edit().putBoolean("preferences_simple_share", false).commit();
        click(R.id.info_share);
        assertTrue(sharedText().endsWith("\nMain Street 5\nBring the card"));

        click(R.id.star);
        click(R.id.info_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, id), edit.getData());
        assertEquals("com.android.calendar.event.EditEventActivity", edit.getComponent().getClassName());
        // The star set on this screen is passed to the editor as an int extra, so it is not lost
        // before saving.
        assertEquals(1, edit.getIntExtra("star_status", 0));

        // Done on the edit screen saves it, and the details of the old event close with it.
        EditEventActivity editor = TestHost.launch(EditEventActivity.class, edit);
        ((TextView) editor.findViewById(R.id.title)).setText("Dentist, Main Street");
        // Done in the editor saves, and the details screen of the old event finishes with it.
        editor.findViewById(R.id.action_done).performClick();
        TestHost.settle();
        assertTrue(editor.isFinishing());
        assertTrue(activity.isFinishing());
    }

    private String sharedText() {
        // The started intent wraps the SEND intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aRepeatingEventShowsItsInstanceStarsOnlyItAndDeletesOnlyAnother() {
        long series = addDailySeries("Standup");
        long second = millis(today.plusDays(2), 8);
        // Opens the second occurrence (day +2) with its one-hour range, rather than the series'
        // start.
        open(viewIntent(series, second, second + 3600_000L));
        assertEquals("Standup", text(R.id.title));
        assertTrue(shown(R.id.repeat));
        assertFalse(text(R.id.repeat).isEmpty());
        // The start date shown is that of the instance, formatted as DateTimeUtils formats it.
        assertEquals(DateTimeUtils.formatDate(activity, second, TimeZone.getDefault().getID()), text(R.id.start_date));

        // Starred, this one alone: it leaves the series as an exception of its own.
        click(R.id.star);
        click(R.id.action_done);
        // Choosing "Only this event" makes the save touch only the opened occurrence.
        TestHost.choose(activity, "Only this event");
        assertTrue(activity.isFinishing());
        // The exception is found as the row whose ORIGINAL_ID is the series. It starts at the
        // second instance's time and carries the star.
        try (Cursor exception = query(QueryUris.buildQueryUri(Events.CONTENT_URI, null, false, false, false, false),
                new String[] {Events.DTSTART, Events.TITLE}, Events.ORIGINAL_ID + "=?", String.valueOf(series))) {
            assertTrue(exception.moveToFirst());
            assertEquals(second, exception.getLong(0));
            assertEquals(1, exception.getInt(exception.getColumnIndexOrThrow("star_status")));
        }

        long third = millis(today.plusDays(3), 8);
        open(viewIntent(series, third, third + 3600_000L));
        click(R.id.info_delete);
        TestHost.choose(activity, "Only this event");
        // Of the five instances (days +1 to +5), the second is now an exception row with an id of
        // its own, and the third is deleted. Days +1, +4 and +5 are left under the series, three
        // in all.
        List<Long> left = instances(series);
        assertEquals(3, left.size());
        assertFalse(left.contains(second) || left.contains(third));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlainEventIsDeletedOnceTheDialogSaysSo() {
        long id = addEvent("Haircut", null, null);
        open(viewIntent(id, millis(today.plusDays(2), 10), millis(today.plusDays(2), 11)));
        click(R.id.info_delete);
        // Deleting a plain event first shows an AlertDialog. Nothing is deleted until its positive
        // button is pressed.
        AlertDialog dialog = (AlertDialog) TestHost.shownDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        // No instance is left in the ten-day range, and the screen has closed.
        assertTrue(instances(id).isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGuestSeesTheOthersAnswersAndSavesTheirOwn() {
        long id = addEvent("Planning", null, null);
        ContentValues organizer = new ContentValues();
        // The organizer is another account than the calendar's owner, so the owner sees the event
        // as a guest.
        organizer.put(Events.ORGANIZER, "boss@example.com");
        RuntimeEnvironment.getApplication().getContentResolver().update(
                ContentUris.withAppendedId(Events.CONTENT_URI, id), organizer, null, null);
        // This attendee's email equals the calendar's owner account, so it is the row that matches
        // the owner. It starts as invited.
        long self = addAttendee(id, "me@example.com", "Me", Attendees.RELATIONSHIP_ATTENDEE,
                Attendees.ATTENDEE_STATUS_INVITED);
        addAttendee(id, "boss@example.com", "The Boss", Attendees.RELATIONSHIP_ORGANIZER,
                Attendees.ATTENDEE_STATUS_ACCEPTED);
        open(viewIntent(id, millis(today.plusDays(2), 10), millis(today.plusDays(2), 11)));

        assertTrue(shown(R.id.attendees_section));
        assertTrue(texts().contains("The Boss"));
        assertTrue(texts().contains(activity.getString(R.string.attendee_accepted)));
        // The response row is shown for that guest.
        assertTrue(shown(R.id.response_row));
        // The answer is written to the attendee row straight away, without pressing done.
        click(R.id.response_yes);
        try (Cursor answer = query(ContentUris.withAppendedId(Attendees.CONTENT_URI, self),
                new String[] {Attendees.ATTENDEE_STATUS}, null)) {
            assertTrue(answer.moveToFirst());
            assertEquals(Attendees.ATTENDEE_STATUS_ACCEPTED, answer.getInt(0));
        }
    }

    private static long addAttendee(long eventId, String email, String name, int relationship, int status) {
        // Inserts one attendee row for eventId and returns its id.
        ContentValues values = new ContentValues();
        values.put(Attendees.EVENT_ID, eventId);
        values.put(Attendees.ATTENDEE_EMAIL, email);
        values.put(Attendees.ATTENDEE_NAME, name);
        values.put(Attendees.ATTENDEE_RELATIONSHIP, relationship);
        values.put(Attendees.ATTENDEE_STATUS, status);
        return ContentUris.parseId(insert(Attendees.CONTENT_URI, values));
    }

    @Test
    public void theViewIntentOfATappedEventOpensThatEvent() {
        // Two events today, at 09:00 and 11:00. The test expects the month's list to show them in
        // that order.
        TestHost.addEvent(calendar, today + " 09:00 Dentist");
        long call = TestHost.addEvent(calendar, today + " 11:00 Call Anna");
        AllInOneActivity launcher = TestHost.launch(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN));
        TestHost.settle();
        // The month lists today's events; a tap on the second opens it.
        ListView list = (ListView) launcher.findViewById(R.id.agenda_list);
        // Row 1 of the list is the 11:00 event; its cover view is the part that takes the tap.
        View row = list.getChildAt(1).findViewById(R.id.cover);
        int[] location = new int[2];
        row.getLocationInWindow(location);
        long down = SystemClock.uptimeMillis();
        // Down and up at the row's centre share one down time, so together they form a single tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    location[0] + row.getWidth() / 2, location[1] + row.getHeight() / 2, 0);
            launcher.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        TestHost.settle();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        // The launcher sends the event's content URI with its id appended.
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, call), opened.getData());

        // Android gives the intent the type of its data, which the details screen answers.
        Intent typed = new Intent(opened).setDataAndType(opened.getData(), opened.resolveType(launcher));
        ResolveInfo target = launcher.getPackageManager().resolveActivity(typed, 0);
        assertNotNull(target);
        ActivityInfo info = target.activityInfo;
        assertEquals(new ComponentName(launcher, EventInfoActivity.class), new ComponentName(info.packageName, info.name));

        // The very intent the launcher started opens the details, with any extras it carried.
        open(opened);
        assertEquals("Call Anna", text(R.id.title));
        assertTrue(text(R.id.start_time), text(R.id.start_time).contains("11:00"));
    }
}
