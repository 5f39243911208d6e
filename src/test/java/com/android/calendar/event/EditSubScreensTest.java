/*
 * Follows each of the edit screen's sub-screens from start to finish. tap takes the intent that a
 * row's click starts for a result and launches the real target activity with it. The test then
 * works that screen, and returnAndSave hands the screen's result code and intent back to the edit
 * screen before pressing Done. saved then reads the stored event through QueryUris, so each test
 * checks the provider row rather than just the screen. The request field links the two helpers, so
 * tap has to run before returnAndSave for the same screen. The badge icon is the exception: it is
 * chosen in a popup on the edit screen itself.
 */
package com.android.calendar.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.services.help.Inputtips;
import com.android.calendar.HostGeocoder;
import com.android.calendar.TestHost;
import com.android.calendar.provider.QueryUris;
import com.android.calendar.recurrence.RepeatActivity;
import com.android.calendar.setting.EventReminderSelectActivity;
import com.android.calendar.setting.ZonePickerActivity;
import com.android.calendar.widget.SmartisanDatePicker;
import com.android.calendar.widget.SmartisanNumberPicker;
import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The edit screen's sub-screens (repeat, reminder, time zone, place, badge icon): from the row's
 * tap, through the screen it starts and the result it returns, to the event that Done saves.
 */
@RunWith(RobolectricTestRunner.class)
public class EditSubScreensTest {
    private long calendar;
    private EditEventActivity edit;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        calendar = TestHost.addLocalCalendar("Mine");
    }

    /** A new event of that title on the edit screen, as an INSERT opens it. */
    private void newEvent(String title) {
        // The event begins an hour from now and lasts an hour, in the calendar made in setUp.
        long begin = System.currentTimeMillis() + 3600_000L;
        edit = TestHost.launch(EditEventActivity.class, new Intent(Intent.ACTION_INSERT, Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + 3600_000L)
                .putExtra(Events.CALENDAR_ID, calendar));
        TestHost.settle();
        ((EditText) edit.findViewById(R.id.title)).setText(title);
    }

    /**
     * Holds the intent from the latest tap; returnAndSave passes it back so that the delivered
     * result matches the request.
     */
    private Intent request;

    /** Taps the edit screen's row and starts the screen it asks for, as Android does. */
    private <T extends Activity> T tap(int row, Class<T> type) {
        edit.findViewById(row).performClick();
        TestHost.settle();
        // The click does not run the screen itself. The shadow records the intent started for a
        // result, and the assert checks that its component names the expected class.
        request = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        return TestHost.launch(type, request);
    }

    /** The screen's result back to the edit screen, then Done. */
    private void returnAndSave(Activity screen) {
        assertTrue(screen.isFinishing());
        // The result code and data are taken from the sub-screen's shadow and delivered to the
        // edit screen. The settle lets the edit screen apply them before Done is pressed.
        shadowOf(edit).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestHost.settle();
        edit.findViewById(R.id.action_done).performClick();
        TestHost.settle();
    }

    /** The column of the saved event of that title, as the app reads it (the title's prefixes decoded). */
    private static String saved(String title, String column) {
        // Every row is scanned and the title is compared on the value this query returns. The
        // first match gives the column's value, and a title never found fails the test.
        try (Cursor event = resolver().query(QueryUris.buildQueryUri(Events.CONTENT_URI),
                new String[] {Events.TITLE, column}, null, null, null)) {
            while (event.moveToNext()) {
                if (title.equals(event.getString(0))) {
                    return event.getString(event.getColumnIndexOrThrow(column));
                }
            }
        }
        throw new AssertionError("not saved: " + title);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void aCustomRepeatThatEndsOnADateIsSaved() {
        newEvent("Yoga");
        RepeatActivity repeat = tap(R.id.repeats_linearlayout, RepeatActivity.class);
        // The last entry of the repeat list opens the custom-repeat dialog.
        repeat.adapter.getView(repeat.possibleValues.size() - 1, null, repeat.listView).performClick();
        AlertDialog custom = (AlertDialog) TestHost.shownDialog();
        ((SmartisanNumberPicker) custom.findViewById(R.id.repeat_interval)).setValue(2);
        ((SmartisanNumberPicker) custom.findViewById(R.id.repeat_unit)).setValue(1);
        // Interval 2 with unit 1 shows on screen as every 2 weeks and is saved as FREQ=WEEKLY with
        // INTERVAL=2.
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        repeat.findViewById(R.id.repeat_end_lay).performClick();
        Dialog end = TestHost.shownDialog();
        SmartisanDatePicker wheels = (SmartisanDatePicker) end.findViewById(R.id.date_picker);
        wheels.yearWheel.setValue(2030);
        wheels.monthWheel.setValue(3);
        wheels.dayWheel.setValue(31);
        // After setValue on the three wheels, the day wheel's change is passed to the picker
        // directly, so the picker holds the new end date before confirm.
        wheels.onValueChange(wheels.dayWheel, 1, 31);
        end.findViewById(R.id.confirm).performClick();
        TestHost.settle();
        assertTrue(TestHost.visibleTexts(repeat).containsAll(Arrays.asList("Custom: Every 2 weeks", "Mar 31, 2030")));
        // The repeat screen's cancel action is what sends its result back here, and the chosen
        // rule still comes with it, as the saved rule shows.
        repeat.findViewById(R.id.action_cancel).performClick();
        returnAndSave(repeat);

        List<String> rule = Arrays.asList(saved("Yoga", Events.RRULE).split(";"));
        // UNTIL is the last second of the chosen end day in UTC. The parts are checked with
        // containsAll so their order does not matter, and the list itself is the failure message.
        assertTrue(rule.toString(), rule.containsAll(Arrays.asList("FREQ=WEEKLY", "INTERVAL=2", "UNTIL=20300331T235959Z")));
    }

    @Test
    public void theRepeatScreenKeepsARuleItCannotShowAndClearsOnlyItsEnd() {
        // The repeat screen is started directly with the start time, time zone and rule under the
        // extra keys it reads.
        Intent intent = new Intent().putExtra("extra.start_date", System.currentTimeMillis())
                .putExtra("extral.timezone", "UTC")
                .putExtra("extra.rrule", "FREQ=MONTHLY;UNTIL=20300101T000000Z;BYDAY=2TU");
        RepeatActivity repeat = TestHost.launch(RepeatActivity.class, intent);
        assertTrue(TestHost.visibleTexts(repeat).contains("Jan 1, 2030"));
        // Clearing the end drops only UNTIL and keeps BYDAY=2TU, a rule the screen's list has no
        // entry for.
        repeat.findViewById(R.id.clear_end).performClick();
        repeat.findViewById(R.id.action_cancel).performClick();
        assertEquals("FREQ=MONTHLY;BYDAY=2TU", shadowOf(repeat).getResultIntent().getStringExtra("extra.rrule"));

        RepeatActivity none = TestHost.launch(RepeatActivity.class, intent);
        // Choosing row 0 of the list removes the rule, so the result carries no rrule extra.
        none.adapter.getView(0, null, none.listView).performClick();
        none.findViewById(R.id.action_cancel).performClick();
        assertNull(shadowOf(none).getResultIntent().getStringExtra("extra.rrule"));
    }

    @Test
    public void aReminderChosenIsSaved() {
        newEvent("Dentist");
        EventReminderSelectActivity reminders = tap(R.id.reminders_rows, EventReminderSelectActivity.class);
        ListView list = (ListView) reminders.findViewById(R.id.listView);
        // Rows are counted after the list's headers, and the fifth row is the one saved as 15
        // minutes.
        list.getAdapter().getView(list.getHeaderViewsCount() + 4, null, list).performClick();
        returnAndSave(reminders);

        String id = saved("Dentist", Events._ID);
        try (Cursor reminder = resolver().query(Reminders.CONTENT_URI, new String[] {Reminders.MINUTES},
                Reminders.EVENT_ID + "=?", new String[] {id}, null)) {
            assertTrue(reminder.moveToFirst());
            assertEquals(15, reminder.getInt(0));
        }
    }

    @Test
    public void aSearchedTimeZoneIsSaved() {
        newEvent("Call Tokyo");
        ZonePickerActivity zones = tap(R.id.timezone_button_row, ZonePickerActivity.class);
        EditText search = (EditText) zones.findViewById(R.id.edittext_search);
        // A settle after the tap and after the typing lets the search results fragment show and
        // filter before the texts are read.
        search.performClick();
        TestHost.settle();
        search.setText("Tok");
        TestHost.settle();
        assertTrue(TestHost.visibleTexts(zones).containsAll(Arrays.asList("Tokyo, Osaka", "GMT+09:00")));
        // The filter keeps only zones matching the typed text, so an unrelated zone is no longer
        // shown.
        assertFalse(TestHost.visibleTexts(zones).contains("London, Dublin"));
        ListView results = (ListView) zones.getFragmentManager().findFragmentByTag("searchResults").getView()
                .findViewById(R.id.listView);
        // The first result row is the Tokyo zone, which is saved under its id Asia/Tokyo.
        results.performItemClick(results.getChildAt(0), 0, 0);
        returnAndSave(zones);

        assertEquals("Asia/Tokyo", saved("Call Tokyo", Events.EVENT_TIMEZONE));
    }

    @Test
    public void aPlaceSuggestedInTheDevicesCityIsSaved() {
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(39.91);
        position.setLongitude(116.39);
        position.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        // The last known GPS position lies 0.01 degrees away from the point given to HostGeocoder,
        // so the city is found from a nearby coordinate rather than an exact one.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
        HostGeocoder.putCity(39.90, 116.40, "Beijing");
        Inputtips.addPlace("Beijing", "Palace Museum", "Dongcheng");
        Inputtips.addPlace("Beijing", "Summer Palace", "Haidian");
        // The Shanghai place also matches "palace" but is left out of the list, which offers only
        // places in the device's city.
        Inputtips.addPlace("Shanghai", "Palace Hotel", "Huangpu");
        newEvent("Walk");

        EditLocationActivity place = tap(R.id.location_linearlayout, EditLocationActivity.class);
        TestHost.settle();
        ((EditText) place.findViewById(R.id.edittext_search)).setText("palace");
        TestHost.settle();
        // The typed word appears twice ahead of the suggestions, and each suggestion shows its
        // name followed by its district.
        assertEquals(Arrays.asList("Back", "Location", "Done", "palace", "palace", "Palace Museum", "Dongcheng",
                "Summer Palace", "Haidian"), TestHost.visibleTexts(place));
        ListView tips = (ListView) place.findViewById(R.id.listView);
        // Row 2 of the list is the one whose name ends up saved as the location.
        tips.performItemClick(tips.getChildAt(2), 2, 2);
        place.findViewById(R.id.action_done).performClick();
        returnAndSave(place);

        assertEquals("Summer Palace", saved("Walk", Events.EVENT_LOCATION));
    }

    @Test
    public void aBadgeIconPickedIsSaved() {
        newEvent("Party");
        edit.findViewById(R.id.activity_pic).performClick();
        TestHost.settle();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewPager pages = (ViewPager) picker.getContentView().findViewById(R.id.viewpager);
        // The picker has two pages of icons; the icon taken is the second view in the first row of
        // the first page.
        assertEquals(2, pages.getAdapter().getCount());
        View icon = ((ViewGroup) ((ViewGroup) pages.getChildAt(0)).getChildAt(0)).getChildAt(1);
        icon.performClick();
        // Picking an icon closes the popup at once, before Done is pressed.
        assertFalse(picker.isShowing());
        edit.findViewById(R.id.action_done).performClick();
        TestHost.settle();

        // The saved icon_res column holds the value the picked icon carries as its tag.
        assertEquals(String.valueOf(icon.getTag()), saved("Party", "icon_res"));
    }
}
