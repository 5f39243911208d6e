/*
 * Drives the whole reminder flow under Robolectric. The @Before method builds a Dentist event with
 * two guests, adds the default reminder on the event details screen and runs the clock to the
 * alarm, so every test starts with that one notification showing. Time moves only through
 * clockGoesTo, which advances the main looper's clock and then runs the alert service's pending
 * starts; now() reads that same clock. The service controller is kept in a field across those runs
 * and destroyed after each test. The tests act on the alert screen opened from the notification's
 * content intent, then check notifications, the alert rows' state or the started intents.
 */
package com.android.calendar.alerts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.widget.ListView;

import com.android.calendar.EventInfoActivity;
import com.android.calendar.TestHost;
import com.draberen.calendar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A reminder added on the event details and saved with Done: the app schedules its alarm, and
 * when the clock reaches it the notification shows (and the alert screen pops up); the alert
 * screen opens its event, dismisses it or snoozes it, and a snoozed one comes again five minutes later; for a
 * meeting the user is invited to, it e-mails a quick response to the guests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.android.calendar.alerts")
public class RemindersTest {
    /**
     * Milliseconds in one minute; every time here is epoch milliseconds on the shadow clock.
     */
    private static final long MINUTE = 60_000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the first runAlertService. Each run hands the last controller to
     * TestHost.runStarts and keeps the one it returns, and stopService destroys it.
     */
    private ServiceController<AlertService> service;

    /**
     * Runs before each test, so each test begins with the reminder's notification up and the alert
     * screen's start already recorded.
     */
    @Before
    public void reminderGoesOff() {
        // With auto-schedule on, alarms the app sets go off by themselves once the main looper's
        // clock passes their time; clockGoesTo relies on this.
        ShadowAlarmManager.setAutoSchedule(true);
        // Puts the shadow clock at the real time, so the event times derived from now() lie in the
        // present.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        TestHost.registerStandIns();
        // The app's start is over first: the birthday sync it runs writes its birthday calendar, a
        // change of the calendar that would run the alerts again.
        for (int i = 0; i < 20 && !birthdayCalendarWritten(); i++) {
            // Settles at most 20 times; the assert after the loop fails the setup if the birthday
            // calendar still has not appeared.
            TestHost.settle();
        }
        assertTrue(birthdayCalendarWritten());
        // Cuts now down to the whole minute and adds ten. At 12:03:40 the event begins at
        // 12:13:00, so its 5-minute reminder at 12:08:00 is still 4 min 20 s away and cannot fire
        // during setup.
        long begin = (now() / MINUTE + 10) * MINUTE;
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, TestHost.addLocalCalendar("Home"));
        values.put(Events.TITLE, "Dentist");
        values.put(Events.DTSTART, begin);
        values.put(Events.DTEND, begin + 60 * MINUTE);
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // The organizer plus a second guest make it a meeting; the quick-response test expects
        // both addresses, in this insert order, in the e-mail.
        values.put(Events.ORGANIZER, "boss@example.com");
        long id = ContentUris.parseId(app.getContentResolver().insert(Events.CONTENT_URI, values));
        for (String guest : new String[] {"boss@example.com", "anna@example.com"}) {
            ContentValues attendee = new ContentValues();
            attendee.put(Attendees.EVENT_ID, id);
            attendee.put(Attendees.ATTENDEE_EMAIL, guest);
            // Only the organizer's address gets the organizer relationship; the other guest is a
            // plain attendee.
            attendee.put(Attendees.ATTENDEE_RELATIONSHIP, guest.startsWith("boss")
                    ? Attendees.RELATIONSHIP_ORGANIZER : Attendees.RELATIONSHIP_ATTENDEE);
            app.getContentResolver().insert(Attendees.CONTENT_URI, attendee);
        }

        // Opens the details screen as a calendar view intent does, with the instance's begin and
        // end passed in extras.
        Intent view = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(Events.CONTENT_URI, id));
        view.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
        view.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + 60 * MINUTE);
        EventInfoActivity details = TestHost.launch(EventInfoActivity.class, view);
        TestHost.settle();
        // Adds one reminder row with its default offset, then Done saves it to the provider.
        details.findViewById(R.id.reminder_add).performClick();
        details.findViewById(R.id.action_done).performClick();
        TestHost.settle();
        // Runs the service starts the save asked for. No notification may show yet, because the
        // reminder is minutes away.
        runAlertService();
        assertEquals(List.of(), titles());

        // The default reminder is 5 minutes before.
        clockGoesTo(begin - 5 * MINUTE);
        assertEquals(List.of("Dentist"), titles());
    }

    /**
     * True once the calendar provider holds a calendar of the birthday sync's account, looked up
     * by account name.
     */
    private boolean birthdayCalendarWritten() {
        try (Cursor calendar = app.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[] {CalendarContract.Calendars._ID}, CalendarContract.Calendars.ACCOUNT_NAME + "=?",
                new String[] {"SmartisanBirthdayAccount"}, null)) {
            return calendar.getCount() > 0;
        }
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void theNotificationShowsAndTheAlertScreenPopsUp() {
        // The reminder's alarm also started the alert screen, so the next started activity must be
        // AlertActivity.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), popup.getComponent().getClassName());
        // Takes the first notification's body text; the assertion message carries that text, so a
        // failure shows it.
        String text = notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains(":"));
    }

    @Test
    public void dismissedItGoes() {
        AlertActivity screen = openAlertScreen();
        assertTrue(TestHost.visibleTexts(screen).toString(), TestHost.visibleTexts(screen).contains("Dentist"));
        // Dismiss all clears the notification and marks the alert row in the provider.
        screen.findViewById(R.id.dismiss_all).performClick();
        TestHost.settle();
        assertEquals(List.of(), titles());
        // Reads the state column of the first alert row, which must be dismissed.
        try (Cursor alerts = app.getContentResolver().query(CalendarContract.CalendarAlerts.CONTENT_URI,
                new String[] {"state"}, null, null, null)) {
            assertTrue(alerts.moveToFirst());
            assertEquals(CalendarContract.CalendarAlerts.STATE_DISMISSED, alerts.getInt(0));
        }
    }

    @Test
    public void snoozedItComesAgainFiveMinutesLater() {
        // Snoozes at the reminder's time, begin minus 5 minutes.
        openAlertScreen().findViewById(R.id.snooze_all).performClick();
        TestHost.settle();
        assertEquals(List.of(), titles());
        // Four minutes on, the snoozed alarm has not fired, so no notification shows; one more
        // minute reaches it.
        clockGoesTo(now() + 4 * MINUTE);
        assertEquals(List.of(), titles());
        clockGoesTo(now() + MINUTE);
        assertEquals(List.of("Dentist"), titles());
    }

    @Test
    public void aTapOpensTheEventAndEndsItsAlert() {
        AlertActivity screen = openAlertScreen();
        ListView list = screen.findViewById(R.id.alert_container);
        // Taps the first row as the list itself would, passing its child view, position 0 and the
        // adapter's id.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        TestHost.settle();
        // The tap starts the event details screen, and launching that intent must show the event's
        // title.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(TestHost.visibleTexts(TestHost.launch(EventInfoActivity.class, open)).contains("Dentist"));
        // The tap ends the alert too: the notification is gone and the alert screen is finishing.
        assertEquals(List.of(), titles());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aQuickResponseGoesToTheMeetingsGuestsByEmail() {
        AlertActivity screen = openAlertScreen();
        // The e-mail guests button starts the quick response list, which is launched here from
        // that intent.
        screen.findViewById(R.id.email_guests).performClick();
        QuickResponseActivity responses = TestHost.launch(QuickResponseActivity.class,
                shadowOf(screen).getNextStartedActivity());
        ListView list = responses.getListView();
        // Picks the second canned response, at position 1 with id 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The e-mail is built on its own thread; wait for it however slow the machine.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Joins each thread of type QuickResponseThread found in the snapshot of live threads.
            if (thread instanceof QuickResponseThread) {
                join(thread);
            }
        }
        // The thread's work ends in a SENDTO intent started from the response screen.
        Intent mail = shadowOf(responses).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Both guests are the recipients, organizer first as inserted; the subject is the title
        // and the body is the chosen response's text.
        assertArrayEquals(new String[] {"boss@example.com", "anna@example.com"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Dentist", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(list.getItemAtPosition(1), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void join(Thread thread) {
        try {
            // Waits at most 60 s. An interrupt becomes an AssertionError, so the test fails rather
            // than declaring a checked exception.
            thread.join(60_000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The alert screen, as the notification's tap opens it. */
    private AlertActivity openAlertScreen() {
        // Recovers the intent saved in the first notification's PendingIntent, the one a tap would
        // send, and launches the alert screen with it.
        Intent intent = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        AlertActivity screen = TestHost.launch(AlertActivity.class, intent);
        TestHost.settle();
        return screen;
    }

    /** The clock runs to the time; the alarms due by then go off and the service does their work. */
    private void clockGoesTo(long time) {
        // Idles the main looper by the gap to the target, which fires the auto-scheduled alarms
        // due by then. For example, at begin minus 5 minutes, clockGoesTo(now() + 4 * MINUTE)
        // idles for 240000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(time - now()));
        runAlertService();
    }

    /** The starts of AlertService that the app's broadcasts and alarms asked for. */
    private void runAlertService() {
        service = TestHost.runStarts(AlertService.class, service);
    }

    /** Android's clock, which the app's code (instrumented, see @Config) reads as the time. */
    private static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : notifications()) {
            // String.valueOf turns a missing title into the text "null" instead of throwing, so
            // the list comparison still reports it.
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }
}
