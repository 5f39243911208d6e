/*
 * Walks the calendar manager as a user reaches it, from the launcher through settings, then
 * creates, renames, hides and deletes a calendar, checking each step in the calendar provider.
 * setUp seeds one Google-owned Work calendar with one event. The manager runs under an
 * ActivityController, so tap can pause and stop it when a screen opens over it, and back can hand
 * that screen's result over and restart it, as Android does. rowOf, calendarId and visible read
 * the manager's views and the provider to check each outcome.
 */
package com.android.calendar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.TestHost;
import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Calendars and accounts, from the settings' row: a calendar created, renamed, hidden and
 * deleted with its events moved to another.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarManagerActivityTest {

    private ContentResolver resolver;
    /**
     * Provider id of the Work calendar. The calendar keeps this id through the rename, and the
     * chooser test passes it as original_ID.
     */
    private long work;
    /**
     * Holds the manager so its lifecycle can be driven by hand. tap and back both need it set,
     * which the first test does before its first tap.
     */
    private ActivityController<CalendarManagerActivity> controller;
    private CalendarManagerActivity manager;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        // Calls the fast-double-click check once before any tap. tap then lets a second pass
        // before each press, so the check does not take that press for a double click.
        CalendarUtils.isFastDoubleClick(null);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Calendars.NAME, "Work");
        values.put(Calendars.CALENDAR_DISPLAY_NAME, "Work");
        values.put(Calendars.OWNER_ACCOUNT, "me@gmail.com");
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.CALENDAR_COLOR, 0xFF1E88E5);
        values.put(Calendars.VISIBLE, 1);
        // Inserted as a sync adapter so that the account name and type can be set.
        work = ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, "me@gmail.com")
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, "com.google").build(), values));
        values = new ContentValues();
        values.put(Events.CALENDAR_ID, work);
        values.put(Events.TITLE, "Standup");
        values.put(Events.DTSTART, 1709629200000L);
        values.put(Events.DTEND, 1709631000000L);
        values.put(Events.EVENT_TIMEZONE, "UTC");
        resolver.insert(Events.CONTENT_URI, values);
    }

    /** Taps a view of the manager a second after the last tap; returns the screen it started. */
    private Intent tap(View view) {
        // Advancing the main looper's clock by a second keeps the press clear of the double-click
        // check and runs pending UI work first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Pausing and stopping the manager mirrors a screen opening over it; back restarts it
        // later.
        controller.pause().stop();
        return shadowOf(manager).getNextStartedActivity();
    }

    /** The screen closes: its result goes back to the manager, which comes to the front again. */
    private void back(Intent request, Activity screen) {
        // Passes the closed screen's result code and intent back for the request that opened it;
        // restart and resume then bring the manager to the front as on a return.
        shadowOf(manager).receiveResult(request, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        controller.restart().resume();
    }

    /** A calendar's row: the list holds a group per account, its row first, then its calendars. */
    private View rowOf(String title) {
        ViewGroup list = (ViewGroup) manager.findViewById(R.id.account_list_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ViewGroup) {
                ViewGroup account = (ViewGroup) list.getChildAt(i);
                // j starts at 1 to skip the account's own row at index 0, and children that are
                // not groups are skipped. The method returns null when no calendar row has the
                // title, which the assertNull checks rely on.
                for (int j = 1; j < account.getChildCount(); j++) {
                    TextView text = (TextView) account.getChildAt(j).findViewById(R.id.title);
                    if (title.equals(text.getText().toString())) {
                        return account.getChildAt(j);
                    }
                }
            }
        }
        return null;
    }

    private long calendarId(String displayName) {
        try (Cursor cursor = resolver.query(Calendars.CONTENT_URI, new String[] {Calendars._ID},
                Calendars.CALENDAR_DISPLAY_NAME + "=? AND deleted !=1", new String[] {displayName}, null)) {
            // Returns -1 when no calendar with that name is left. Rows marked deleted are ignored,
            // so a calendar that is deleted but not yet purged counts as gone; if several
            // calendars share the name, the first one wins.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private int visible(long calendarId) {
        try (Cursor cursor = resolver.query(ContentUris.withAppendedId(Calendars.CONTENT_URI, calendarId),
                new String[] {Calendars.VISIBLE}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void aCalendarIsCreatedRenamedHiddenAndDeletedWithItsEventsMoved() throws Exception {
        // Each screen is built from the intent the one before it started: the launcher's settings
        // button, then the settings' calendar manage row.
        AllInOneActivity main = TestHost.launch(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.settings_button).performClick();
        CalendarSettingsActivity settings = TestHost.launch(CalendarSettingsActivity.class,
                shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.calendar_manage).performClick();
        controller = Robolectric.buildActivity(CalendarManagerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        manager = controller.get();

        ViewGroup list = (ViewGroup) manager.findViewById(R.id.account_list_layout);
        // The list's last child starts the editor for a new calendar. The name typed there, Trips,
        // then shows as a row and gets a positive provider id.
        Intent request = tap(list.getChildAt(list.getChildCount() - 1));
        EditCalendarAcitivity editor = TestHost.launch(EditCalendarAcitivity.class, request);
        editor.titleEdit.setText("Trips");
        editor.findViewById(R.id.action_done).performClick();
        back(request, editor);
        long trips = calendarId("Trips");
        assertNotNull(rowOf("Trips"));
        assertTrue(trips > 0);

        request = tap(rowOf("Work"));
        editor = TestHost.launch(EditCalendarAcitivity.class, request);
        editor.titleEdit.setText("Office");
        // Leaving the editor by cancel still keeps the new name: the Work row is gone and the same
        // id now reads Office.
        editor.findViewById(R.id.action_cancel).performClick();
        back(request, editor);
        assertNull(rowOf("Work"));
        assertEquals(work, calendarId("Office"));

        CheckBox shown = (CheckBox) rowOf("Office").findViewById(R.id.select);
        // Unchecking a row's box hides the calendar; the provider's VISIBLE flag may be written
        // later, so the test waits until it reads 0.
        shown.performClick();
        assertFalse(shown.isChecked());
        TestHost.waitFor(() -> visible(work) == 0);

        request = tap(rowOf("Office"));
        editor = TestHost.launch(EditCalendarAcitivity.class, request);
        // Deleting opens a dialog of choices, and its first item starts the chooser for the
        // calendar that takes the events. The chooser's result is fed to the editor by hand, after
        // which the editor finishes.
        editor.findViewById(R.id.delete_btn).performClick();
        ListView choices = (ListView) TestHost.shownDialog().findViewById(R.id.content_list);
        choices.getAdapter().getView(0, null, choices).performClick();
        Intent choose = shadowOf(editor).getNextStartedActivity();
        ChooseCalendarActivity chooser = TestHost.launch(ChooseCalendarActivity.class, choose);
        // Done is pressed without picking a row; afterwards the events are found in Trips.
        chooser.findViewById(R.id.action_done).performClick();
        shadowOf(editor).receiveResult(choose, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        TestHost.waitFor(editor::isFinishing);
        back(request, editor);
        // The Office row and calendar are gone, and Standup, the only event, now belongs to Trips
        // and is not marked deleted.
        assertNull(rowOf("Office"));
        assertEquals(-1, calendarId("Office"));
        try (Cursor moved = resolver.query(Events.CONTENT_URI, new String[] {Events.TITLE},
                Events.CALENDAR_ID + "=? AND deleted !=1", new String[] {String.valueOf(trips)}, null)) {
            assertTrue(moved.moveToFirst());
            assertEquals("Standup", moved.getString(0));
        }
    }

    @Test
    public void withNoOtherCalendarToMoveEventsToTheChooserOpensAndSavesNone() {
        // The chooser is launched directly, with the calendar being deleted as original_ID; Work
        // is the only calendar that setUp makes.
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), ChooseCalendarActivity.class)
                .putExtra("original_ID", work).putExtra("has_lunar_rrule_event", false);
        ChooseCalendarActivity chooser = TestHost.launch(ChooseCalendarActivity.class, choose);
        chooser.findViewById(R.id.action_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // getLongExtra defaults to 0 here, so reading -1 shows that the chooser itself put -1 in
        // selected_ID.
        assertEquals(-1, shadowOf(chooser).getResultIntent().getLongExtra("selected_ID", 0));
    }
}
