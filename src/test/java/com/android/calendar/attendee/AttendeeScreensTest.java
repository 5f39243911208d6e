/*
 * Drives the guest screens under Robolectric from an event of a synced calendar. openEditScreen
 * opens the edit screen and keeps its controller so tearDown can end it. openGuests taps the
 * guests row, records the intent it started for a result and launches that screen. saveWith hands
 * the finished screen's result back to the edit screen through that same intent, presses Done and
 * reads back the event's attendee rows. A test therefore calls openEditScreen, then openGuests,
 * then saveWith. Guests that must exist beforehand are inserted into the provider before the edit
 * screen opens.
 */
package com.android.calendar.attendee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.TestHost;
import com.android.calendar.event.EditEventActivity;
import com.draberen.calendar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * An event's guests, from the edit screen's guests row: the address and contacts picker when the
 * event has no guests yet, the guest list when it has; their answer reaches the edit screen, whose
 * Done saves the guests with the event.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeeScreensTest {
    /**
     * Provider id of the event under edit; it is set in setUp and used by every query and insert.
     */
    private long event;
    private ActivityController<EditEventActivity> editScreen;
    private EditEventActivity edit;
    /**
     * The request openGuests recorded. saveWith must deliver the result to this intent so the edit
     * screen matches it to its request.
     */
    private ShadowActivity.IntentForResult started;

    /** An event of a synced account's calendar (a local one offers no guests). */
    @Before
    public void setUp() {
        TestHost.registerStandIns();
        // The calendar belongs to a synced account, because a local calendar's event offers no
        // guests row.
        event = TestHost.addEvent(TestHost.addSyncedCalendar("me@example.com"), "2026-12-18 10:00 Review");
    }

    private void openEditScreen() {
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, event);
        // as TestHost.launch, with its controller kept to end the screen
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        editScreen = Robolectric.buildActivity(EditEventActivity.class, new Intent(Intent.ACTION_EDIT, uri));
        // setup() runs create, start and resume, and get() returns the activity.
        edit = editScreen.setup().get();
        TestHost.settle();
    }

    /** The edit screen goes with the test's app: it stops listening to the accounts' sync. */
    @After
    public void tearDown() {
        // Tests that never open the edit screen, such as the validator test, leave the controller
        // null.
        if (editScreen != null) {
            editScreen.pause().stop().destroy();
        }
    }

    /** Taps the guests row and opens the screen it starts, by its intent. */
    private <T extends Activity> T openGuests(Class<T> screen) {
        // The screen this row starts depends on the event: the picker when it has no guests, the
        // guest list when it has some. The assert fails if any other screen opens.
        edit.findViewById(R.id.add_attendees_row).performClick();
        TestHost.settle();
        started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return TestHost.launch(screen, started.intent);
    }

    /** Hands the finished screen's answer back to the edit screen and saves the event there. */
    private List<String> saveWith(Activity guests) {
        // The guest screen must have finished itself before its result is read.
        assertTrue(guests.isFinishing());
        // Delivers the finished screen's result code and data to the edit screen as its
        // onActivityResult would receive them.
        shadowOf(edit).receiveResult(started.intent, shadowOf(guests).getResultCode(),
                shadowOf(guests).getResultIntent());
        TestHost.settle();
        edit.findViewById(R.id.action_done).performClick();
        TestHost.settle();
        List<String> saved = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Attendees.CONTENT_URI, new String[] {Attendees.ATTENDEE_NAME, Attendees.ATTENDEE_EMAIL},
                Attendees.EVENT_ID + "=? AND " + Attendees.ATTENDEE_RELATIONSHIP + "=?",
                new String[] {String.valueOf(event), String.valueOf(Attendees.RELATIONSHIP_ATTENDEE)},
                null)) {
            while (cursor.moveToNext()) {
                saved.add(cursor.getString(0) + " " + cursor.getString(1));
            }
        }
        return saved;
    }

    private static void type(AddAttendeeFromContactActivity picker, String text) {
        // Appends to the chip field as typing would, and settle runs what that posts. The tests
        // end an address with a space to commit it.
        picker.recipientView.getEditText().append(text);
        TestHost.settle();
    }

    @Test
    public void addsATypedAddress() {
        openEditScreen();
        AddAttendeeFromContactActivity picker = openGuests(AddAttendeeFromContactActivity.class);
        // The trailing space commits the address as a chip shown in the picker.
        type(picker, "ann@example.com ");
        assertTrue(TestHost.visibleTexts(picker).contains("ann@example.com"));
        // Done finishes the picker with its chips as the result.
        picker.findViewById(R.id.action_done).performClick();
        assertEquals(List.of(" ann@example.com"), saveWith(picker));
    }

    @Test
    public void addsAContactFoundByName() {
        TestHost.addContact("Anna Berg", "anna@example.com");
        openEditScreen();
        AddAttendeeFromContactActivity picker = openGuests(AddAttendeeFromContactActivity.class);
        // A lowercase part of the surname is enough to match the contact.
        type(picker, "berg");
        ListView list = picker.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getCount());
        // Picking the contact turns it into a chip and hides the suggestion list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestHost.settle();
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(TestHost.visibleTexts(picker).contains("Anna Berg(anna@example.com)"));
        // Back also finishes the picker with its chips as the result.
        picker.onBackPressed();
        assertEquals(List.of("Anna Berg anna@example.com"), saveWith(picker));
        // After the save, the edit screen shows the guest by name.
        assertTrue(TestHost.visibleTexts(edit).contains("Anna Berg"));
    }

    /** Delete in the empty field selects the last chip, and a second delete removes it. */
    @Test
    public void deleteKeyTakesTheLastChip() {
        openEditScreen();
        AddAttendeeFromContactActivity picker = openGuests(AddAttendeeFromContactActivity.class);
        type(picker, "ann@example.com bob@example.com ");
        View field = picker.recipientView.getEditText();
        // The first delete in the empty field only selects the last chip, so two chips remain; the
        // second delete removes bob, leaving ann.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(2, picker.recipientView.getBeans().size());
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        picker.findViewById(R.id.action_done).performClick();
        assertEquals(List.of(" ann@example.com"), saveWith(picker));
    }

    @Test
    public void refusesAMalformedAddress() {
        openEditScreen();
        AddAttendeeFromContactActivity picker = openGuests(AddAttendeeFromContactActivity.class);
        // The semicolon ends the text without a valid address: a toast says so, and the text stays
        // in the field uncommitted.
        type(picker, "bob@example;");
        assertEquals("Not an e-mail address", ShadowToast.getTextOfLatestToast());
        assertEquals("bob@example;", picker.recipientView.getText());
        assertTrue(picker.recipientView.hasUncommittedInvalid());
        picker.findViewById(R.id.action_done).performClick();
        // The invalid, uncommitted entry is dropped on Done, so no guest is saved.
        assertEquals(List.of(), saveWith(picker));
    }

    @Test
    public void removesAGuestInEditMode() {
        addAttendee("Ann", "ann@example.com");
        addAttendee("Bob", "bob@example.com");
        openEditScreen();
        AddAttendActivity guests = openGuests(AddAttendActivity.class);
        ListView list = guests.findViewById(R.id.attend_listview);
        TextView action = guests.findViewById(R.id.action_done);
        // The same button switches to edit mode: its label becomes Done and adding a contact is
        // disabled.
        action.performClick();
        TestHost.settle();
        assertEquals("Done", action.getText().toString());
        assertFalse(guests.findViewById(R.id.add_contact).isEnabled());
        // the header is the list's first child, Ann's row the second
        list.getChildAt(1).findViewById(R.id.remove).performClick();
        TestHost.settle();
        assertFalse(TestHost.visibleTexts(guests).contains("Ann"));
        // Back first leaves edit mode, restoring the Edit label, instead of closing the screen.
        guests.onBackPressed();
        TestHost.settle();
        assertEquals("Edit", action.getText().toString());
        // Cancel finishes the screen, yet the removal made in edit mode is what the edit screen
        // saves, so only Bob remains.
        guests.findViewById(R.id.action_cancel).performClick();
        assertEquals(List.of("Bob bob@example.com"), saveWith(guests));
    }

    /** The edit screen's address check (com.android.common.Rfc822Validator) before guests are saved. */
    @Test
    public void validatorTakesOneAddress() {
        // A null domain means no default domain, so a bare name fails here; with a domain given, a
        // bare name passes.
        com.android.common.Rfc822Validator validator = new com.android.common.Rfc822Validator(null);
        // One address passes, bare or with a display name. Two addresses, a bare name or an
        // address with no domain all fail.
        assertTrue(validator.isValid("ann@example.com"));
        assertTrue(validator.isValid("Ann Berg <ann@example.com>"));
        assertFalse(validator.isValid("ann@example.com, bob@example.com"));
        assertFalse(validator.isValid("ann"));
        assertFalse(validator.isValid("ann@"));
        assertTrue(new com.android.common.Rfc822Validator("example.com").isValid("ann"));
    }

    /**
     * Inserts a guest row straight into the provider before the edit screen opens, so the guests
     * row leads to the guest list rather than the picker.
     */
    private void addAttendee(String name, String email) {
        ContentValues values = new ContentValues();
        values.put(Attendees.EVENT_ID, event);
        values.put(Attendees.ATTENDEE_NAME, name);
        values.put(Attendees.ATTENDEE_EMAIL, email);
        values.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_ATTENDEE);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Attendees.CONTENT_URI, values);
    }
}
