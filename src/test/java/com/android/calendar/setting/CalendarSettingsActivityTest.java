/*
 * Tests the settings screen opened from the launcher, one row at a time, by checking what the
 * readers of each setting see afterwards: DateTimeUtils, CalendarUtils, GeneralPreferences and the
 * launcher's locale. openSettings starts the launcher and the settings under ActivityControllers.
 * tap presses a row, stops the settings, and returns the intent the row started, which TestHost
 * launches. back returns that screen's result and restarts the settings so their rows are read
 * again, after which shown reads a row's text. press and tap wait a second of main-looper time
 * before each press so the double-click check counts it.
 */
package com.android.calendar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.DateTimeUtils;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.TestHost;
import com.android.calendar.smartisanwidget.SwitchEx;
import com.android.calendar.time.ZonedTime;
import com.android.calendar.widget.SmartisanTimePicker1Day;
import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.time.Duration;
import java.time.Instant;

/**
 * The settings screen from the launcher's title bar: each row's choice and who reads it. A row's
 * screen is launched with the intent the row starts; its result comes back as Android returns it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSettingsActivityTest {

    /**
     * The settings and the launcher are both held so their lifecycles can be driven: the settings
     * around each sub-screen, and the launcher when it shows again after a language change.
     */
    private ActivityController<CalendarSettingsActivity> controller;
    private CalendarSettingsActivity settings;
    private ActivityController<AllInOneActivity> launcher;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        // Taps count once per half second, across tests too (CalendarUtils.isFastDoubleClick):
        // each tap below comes a second after the last.
        CalendarUtils.isFastDoubleClick(null);
    }

    private void openSettings() {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // Built through a controller that is kept, not through TestHost.launch, so the language
        // test can pause and resume this same launcher.
        launcher = Robolectric.buildActivity(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        AllInOneActivity main = launcher.get();
        main.findViewById(R.id.settings_button).performClick();
        controller = Robolectric.buildActivity(CalendarSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        settings = controller.get();
    }

    /** Taps a row, a second after the last tap. */
    private void press(int rowId) {
        // Idling also runs any UI work still queued from the previous step before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(rowId).performClick();
    }

    /** Taps a row that opens a screen and returns the intent it started. */
    private Intent tap(int rowId) {
        press(rowId);
        // Stops the settings as a covering screen would; back restarts them. A caller that skips
        // back has to restart them itself, as the last test does.
        controller.pause().stop();
        return shadowOf(settings).getNextStartedActivity();
    }

    /** The screen closes: its result goes back to the settings, which come to the front again. */
    private void back(Intent request, Activity screen) {
        shadowOf(settings).receiveResult(request, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        controller.restart().resume();
    }

    private static void choose(CalendarSubSettingActivity screen, int position) {
        // getChildAt counts header views, so the position is offset by them; the row must already
        // be laid out for getChildAt to return it.
        screen.listView.getChildAt(screen.listView.getHeaderViewsCount() + position).performClick();
    }

    private String shown(int rowId) {
        // Each row keeps its current value in a child view with the id content.
        return ((TextView) settings.findViewById(rowId).findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void weekStartAndWeekStyleAreWhatTheirReadersSeeAndACancelChangesNothing() {
        openSettings();
        // With the default start, this Sunday's week-start offset is 0, and the row shows Sunday.
        ZonedTime sunday = new ZonedTime();
        sunday.set(7, 0, 2024);
        sunday.normalize(true);
        assertEquals(0, DateTimeUtils.getWeekStartOffset(sunday, settings));

        Intent request = tap(R.id.calendar_start);
        CalendarSubSettingActivity screen = TestHost.launch(CalendarSubSettingActivity.class, request);
        // Cancel leaves the stored start alone: the offset is still 0 and the row still reads
        // Sunday.
        screen.findViewById(R.id.action_cancel).performClick();
        back(request, screen);
        assertEquals(0, DateTimeUtils.getWeekStartOffset(sunday, settings));
        assertEquals("Sunday", shown(R.id.calendar_start));

        request = tap(R.id.calendar_start);
        screen = TestHost.launch(CalendarSubSettingActivity.class, request);
        // Position 0 is Monday. A week starting Monday puts Sunday 6 days after its start, hence
        // the offset of 6.
        choose(screen, 0);
        back(request, screen);
        assertEquals(6, DateTimeUtils.getWeekStartOffset(sunday, settings));
        assertEquals("Monday", shown(R.id.calendar_start));

        request = tap(R.id.calendar_weeek_show_style);
        screen = TestHost.launch(WeekShowStyleSelectActivity.class, request);
        // The label at position 1 is read before the pick, so the row can be checked to show
        // exactly that text.
        String weekOfYear = screen.possibleValues.get(1).toString();
        choose(screen, 1);
        back(request, screen);
        assertEquals(weekOfYear, shown(R.id.calendar_weeek_show_style));
    }

    @Test
    public void theChosenLanguageIsTheLaunchersWhenItShowsAgain() {
        openSettings();
        Intent request = tap(R.id.switch_language);
        SwapLanguageActivity screen = TestHost.launch(SwapLanguageActivity.class, request);
        screen.findViewById(R.id.action_cancel).performClick();
        back(request, screen);
        assertFalse(settings.isFinishing());
        // A cancelled choice keeps the settings open, and a launcher started now still has English
        // as its first locale.
        assertEquals("English", TestHost.launch(AllInOneActivity.class, new Intent())
                .getResources().getConfiguration().getLocales().get(0).getDisplayLanguage());

        request = tap(R.id.switch_language);
        screen = TestHost.launch(SwapLanguageActivity.class, request);
        // Position 4 picks Japanese and the settings finish; resuming the kept launcher and idling
        // the main looper then shows it under ja.
        choose(screen, 4);
        back(request, screen);
        assertTrue(settings.isFinishing());
        launcher.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ja", launcher.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Japan's holidays show in Japanese.
        assertTrue(CalendarUtils.isHolidayFeatureEnabled(launcher.get()));
        openSettings();
        // Reopened settings show the chosen language by its own name.
        assertEquals("日本語", shown(R.id.switch_language));
    }

    @Test
    public void lunarHolidaysAndDoneEventSwitchesAreWhatTheViewsRead() {
        // The stored language preference is set to 2 before anything opens; with it, lunar starts
        // off and holidays start on, as asserted.
        GeneralPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("LocaleLanguage", 2).commit();
        openSettings();
        assertFalse(CalendarUtils.isLunarEnabled(settings));
        assertTrue(CalendarUtils.showHolidays(settings));

        for (int id : new int[] {R.id.show_lunar, R.id.show_holidays, R.id.hide_done_event}) {
            // Each switch is clicked, then drawFrames plays 60 frames so its animation can end
            // before the next click. The three clicks turn lunar on, turn holidays off, and set
            // preferences_show_done_event to true.
            settings.findViewById(id).performClick();
            TestHost.drawFrames(settings.findViewById(id), 60);
        }
        assertTrue(CalendarUtils.isLunarEnabled(settings));
        assertFalse(CalendarUtils.showHolidays(settings));
        assertTrue(GeneralPreferences.getSharedPreferences(settings)
                .getBoolean("preferences_show_done_event", false));
    }

    @Test
    public void aSwitchDraggedFromOffToOnStaysOn() {
        openSettings();
        SwitchEx done = (SwitchEx) settings.findViewById(R.id.hide_done_event);
        assertFalse(done.isChecked());
        // A finger down at the track's left end, across it to the right end and up.
        float y = done.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The move and the up come 100 and 200 ms after the down, at an x equal to the width. The
        // 60 frames drawn afterwards let the thumb settle, which leaves it on and the preference
        // stored.
        done.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, y, 0));
        done.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, done.getWidth(), y, 0));
        done.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, done.getWidth(), y, 0));
        TestHost.drawFrames(done, 60);
        assertTrue(done.isChecked());
        assertTrue(GeneralPreferences.getSharedPreferences(settings)
                .getBoolean("preferences_show_done_event", false));
    }

    @Test
    public void theDefaultRemindersAreSavedForNewEvents() {
        openSettings();
        Intent request = tap(R.id.calendar_alarm);
        EventReminderSelectActivity screen = TestHost.launch(EventReminderSelectActivity.class, request);
        // Sets the all-day reminder to one day before, then sets the time row's picker to 8:30 and
        // confirms it with the right button; adapter row 4 becomes the timed default.
        screen.findViewById(R.id.all_1_day_before).performClick();
        screen.findViewById(R.id.reminders_rows).performClick();
        Dialog picker = TestHost.shownDialog();
        SmartisanTimePicker1Day time = (SmartisanTimePicker1Day) picker.findViewById(R.id.time_picker);
        time.setCurrentHour(8);
        time.setCurrentMinute(30);
        picker.findViewById(R.id.right_button).performClick();
        screen.adapter.getView(4, null, screen.listView).performClick();
        // Cancel closes the screen without undoing the picks, which are saved by then.
        screen.findViewById(R.id.action_cancel).performClick();
        back(request, screen);

        SharedPreferences prefs = GeneralPreferences.getSharedPreferences(settings);
        // Row 4 stores 15. All-day reminders keep a base of 1440 minutes, 24 × 60 or one day, and
        // an offset of 8 × 60 + 30 = 510 minutes.
        assertEquals("15", prefs.getString("preferences_default_reminder", null));
        assertEquals(1440, prefs.getInt("key_all_day_reminder_base_time", 0));
        assertEquals(8 * 60 + 30, prefs.getInt("key_all_day_reminder_offset_time", 0));
        assertEquals("1 day before at 8:30\u202fAM", shown(R.id.calendar_alarm));
    }

    @Test
    public void shareTheAppSendsToAnInstalledTargetAndCancelSendsNothing() throws Exception {
        // Registers one activity for ACTION_SEND of images, so the share dialog has an installed
        // target to offer.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new android.content.pm.ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.composer.ComposerActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), twitter);
        openSettings();

        press(R.id.share_view);
        Dialog dialog = TestHost.shownDialog();
        // The dialog's right button closes it without starting anything.
        dialog.findViewById(R.id.btn_right).performClick();
        assertNull(TestHost.shownDialog());
        assertNull(shadowOf(settings).getNextStartedActivity());

        press(R.id.share_view);
        GridView grid = (GridView) TestHost.shownDialog().findViewById(R.id.gridView);
        // populateItems lays out the grid's children so that getChildAt(2), the registered
        // target's cell, exists.
        shadowOf(grid).populateItems();
        grid.getChildAt(2).performClick();
        Intent sent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getComponent().getPackageName());
        // The image goes as a content URI that the settings' own resolver can open; its first two
        // bytes are checked, and the dialog is closed once the intent has been sent.
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        try (InputStream in = settings.getContentResolver().openInputStream(image)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        assertNull(TestHost.shownDialog());
    }

    @Test
    public void theOtherRowsOpenTheirScreens() {
        openSettings();
        assertEquals(CalendarWeatherSettingActivity.class.getName(),
                tap(R.id.calendar_weather).getComponent().getClassName());
        // tap leaves the settings stopped, so each check restarts and resumes them before the next
        // tap.
        controller.restart().resume();
        assertEquals(UserExperienceActivity.class.getName(),
                tap(R.id.ue_plan_view).getComponent().getClassName());
        controller.restart().resume();
        assertEquals("com.android.calendar.setting.SelectCalendarActivity",
                tap(R.id.calendar_default).getComponent().getClassName());
    }
}
