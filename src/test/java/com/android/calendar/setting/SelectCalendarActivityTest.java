/*
 * Tests the default-calendar row of the settings screen and the picker it opens. setUp inserts two
 * calendars as a sync adapter under one account, Work and then Home, and the tests expect Work as
 * the default before any choice. The first test goes from the launcher to settings, then to the
 * picker and back: a cancel keeps Work, and a tap on the Home row makes Home the default and puts
 * its title on the row. The second test writes the stored identity preference directly for a
 * calendar with no sync id and no owner, and checks that it resolves to that calendar.
 */
package com.android.calendar.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.TestHost;
import com.android.calendar.account.CalendarInfo;
import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The default-calendar row: the calendar new events go to (CalendarInfo.getDefaultCalendar). */
@RunWith(RobolectricTestRunner.class)
public class SelectCalendarActivityTest {

    /**
     * Provider row ids of the two calendars inserted in setUp.
     */
    private long work;
    private long home;

    /**
     * Puts every calendar under the same account, with that account as owner.
     */
    private long insertCalendar(String name, String syncId) {
        return insertCalendar("me@example.com", name, syncId, "me@example.com");
    }

    /** A calendar of the com.google account of that name; a null syncId or owner is left out. */
    private long insertCalendar(String account, String name, String syncId, String owner) {
        ContentValues values = new ContentValues();
        values.put(Calendars.NAME, name);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(Calendars.OWNER_ACCOUNT, owner);
        values.put(Calendars._SYNC_ID, syncId);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.CALENDAR_COLOR, 0xFF1E88E5);
        // Inserting as a sync adapter lets the row carry _SYNC_ID, and it takes its account from
        // the account_name and account_type query parameters.
        Uri uri = Calendars.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", account)
                .appendQueryParameter("account_type", "com.google").build();
        // parseId reads the new row id from the last segment of the returned URI.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(uri, values));
    }

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        work = insertCalendar("Work", "w1");
        home = insertCalendar("Home", "h1");
        // Called once with null, before any click in the tests.
        CalendarUtils.isFastDoubleClick(null);
    }

    /** A calendar's row: the groups hold an account row, then the account's calendars. */
    private static View rowOf(ViewGroup list, String title) {
        // Only direct children that are ViewGroups are searched as account groups.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ViewGroup) {
                ViewGroup account = (ViewGroup) list.getChildAt(i);
                // j starts at 1 to skip the account row at index 0 of each group.
                for (int j = 1; j < account.getChildCount(); j++) {
                    // The cast assumes every calendar row holds a TextView with id title.
                    TextView text = (TextView) account.getChildAt(j).findViewById(R.id.title);
                    if (title.equals(text.getText().toString())) {
                        return account.getChildAt(j);
                    }
                }
            }
        }
        // No match gives null, so the caller's performClick then throws.
        return null;
    }

    @Test
    public void theChosenCalendarIsTheDefaultAndACancelKeepsIt() {
        AllInOneActivity main = TestHost.launch(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.settings_button).performClick();
        // The controller is kept so the test can pause and stop settings while the picker is in
        // front, and restart and resume it afterwards, as on a device.
        ActivityController<CalendarSettingsActivity> controller = Robolectric.buildActivity(
                CalendarSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        CalendarSettingsActivity settings = controller.get();
        assertEquals(work, CalendarInfo.getDefaultCalendar(settings).id);

        // Two passes in this order: a cancel first, while Work is still the default, then a choice
        // of Home.
        for (boolean cancel : new boolean[] {true, false}) {
            // A second of main-looper time passes before each click on the row, so the clicks of
            // the two passes are spaced apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settings.findViewById(R.id.calendar_default).performClick();
            controller.pause().stop();
            Intent request = shadowOf(settings).getNextStartedActivity();
            SelectCalendarActivity picker = TestHost.launch(SelectCalendarActivity.class, request);
            if (cancel) {
                picker.findViewById(R.id.action_cancel).performClick();
            } else {
                rowOf((ViewGroup) picker.findViewById(R.id.linearlayout), "Home").performClick();
            }
            // The picker's result code and intent are handed to the settings screen by hand, as
            // Android would on return.
            shadowOf(settings).receiveResult(request, shadowOf(picker).getResultCode(),
                    shadowOf(picker).getResultIntent());
            controller.restart().resume();
            // First pass: cancel is true, so Work is expected. Second pass: Home is expected.
            long expected = cancel ? work : home;
            assertEquals(expected, CalendarInfo.getDefaultCalendar(settings).id);
            // The row's content text must equal the display title of the expected calendar, read
            // after resume.
            assertEquals(CalendarInfo.getCalendarById(settings, expected).getDisplayTitle(),
                    ((TextView) settings.findViewById(R.id.calendar_default).findViewById(R.id.content))
                            .getText().toString());
        }
    }

    @Test
    public void aSyncedCalendarWithNoSyncIdNorOwnerStaysTheDefault() {
        Context app = RuntimeEnvironment.getApplication();
        // A second account's calendar with a null sync id and a null owner.
        long shared = insertCalendar("team@example.com", "Shared", null, null);
        // What the settings screen stores when the picker returns that calendar.
        CalendarUtils.putStringPreference(app, "preference_default_calendar_identity",
                CalendarInfo.getCalendarById(app, shared).getIdentityString());
        // The stored identity must still lead back to this calendar.
        assertEquals(shared, CalendarInfo.getDefaultCalendar(app).id);
    }
}
