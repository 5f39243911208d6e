package com.android.calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract.Events;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.alerts.AlertActivity;
import com.android.calendar.alerts.AlertService;
import com.android.calendar.attendee.AddAttendActivity;
import com.android.calendar.attendee.AddAttendeeFromContactActivity;
import com.android.calendar.attendee.RecipientView;
import com.amap.api.services.help.Inputtips;
import com.android.calendar.config.WeatherHost;
import com.android.calendar.event.EditEventActivity;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Instant;
import java.util.Arrays;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * The program's start (README): launches the launcher activity under Robolectric, the app's
 * host here, with the stand-ins registered, and writes what the screen shows to target/start.png
 * and target/start.txt. Not a test: run it with `mvn -B test -Dtest=Start`. Events can be put in
 * first, into a local calendar: -Dstart.events="today 10:00 Dentist;2026-12-24 Christmas Eve"
 * (an hour from the time given, or all day without one; a day is yyyy-MM-dd, today, tomorrow or
 * +N days). -Dstart.language=2 (the index of Settings > Language: 2 Simplified Chinese, 4
 * Japanese) and -Dstart.lunar=true set the app's language and lunar switch; -Dstart.month=2026-10
 * shows that month. The weather can be shown, with the
 * device at a place and the weather server's forecast for it, days "code low high" from today:
 * -Dstart.weather="39.95,116.35: 01 10 20;00 8 18;02 9 15;07 6 12;00 5 14". -Dstart.day=2026-12-16
 * opens that day's day view, as a tap on the month's selected day does. -Dstart.open=Dentist taps
 * that event (in the month's list of the selected day, else in the agenda) and shows its details;
 * -Dstart.repeat="Standup: FREQ=DAILY;COUNT=5" makes the event of start.events of that title repeat.
 * -Dstart.remind=Dentist opens it so, adds a reminder, saves it, and shows the alert screen when it
 * goes off (the alert code reads Robolectric's clock, hence @Config).
 * -Dstart.new=Dentist taps the title bar's + and types the title on the new event's edit screen;
 * -Dstart.edit=true taps the details' Edit (with start.open); on the edit screen -Dstart.wheels=start
 * (or end) opens the wheels of that time, and -Dstart.save=true taps Done and shows the launcher.
 * -Dstart.account=me@example.com puts start.events into a synced account's calendar, whose events
 * offer guests; -Dstart.contacts="Anna Berg &lt;anna@example.com&gt;" adds contacts. On the edit
 * screen -Dstart.guests="ann@example.com " taps the guests row and types that, and
 * -Dstart.remove=ann@example.com then removes that guest in the guest list's edit mode.
 * -Dstart.row=repeat (reminder, zone, place, badge) taps that row of the edit screen and shows the
 * screen it starts (the badge picker over the edit screen); "place: palace" types the text after the
 * colon into its search field. -Dstart.places="39.90,116.40 Beijing: Palace Museum, Dongcheng;
 * Summer Palace, Haidian" puts the device in that city, with those places for the place's tips.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.android.calendar.alerts")
public class Start {

    @Test
    public void start() throws Exception {
        // Robolectric's clock starts at 1970; the start runs at the time of day it is.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        TestHost.registerStandIns();
        String events = System.getProperty("start.events", "").trim();
        if (!events.isEmpty()) {
            String account = System.getProperty("start.account", "").trim();
            long calendar = account.isEmpty() ? TestHost.addLocalCalendar("My calendar")
                    : TestHost.addSyncedCalendar(account);
            String repeat = System.getProperty("start.repeat", "").trim();
            for (String event : events.split(";")) {
                if (!event.trim().isEmpty()) {
                    String[] dayAndRest = event.trim().split(" ", 2);
                    long id = TestHost.addEvent(calendar, day(dayAndRest[0]) + " " + dayAndRest[1]);
                    if (!repeat.isEmpty() && event.trim().endsWith(" " + repeat.substring(0, repeat.indexOf(':')).trim())) {
                        repeat(id, repeat.substring(repeat.indexOf(':') + 1).trim());
                    }
                }
            }
        }
        for (String contact : System.getProperty("start.contacts", "").split(";")) {
            if (contact.contains("<")) {
                TestHost.addContact(contact.substring(0, contact.indexOf('<')).trim(),
                        contact.substring(contact.indexOf('<') + 1, contact.indexOf('>')).trim());
            }
        }
        String weather = System.getProperty("start.weather", "").trim();
        if (!weather.isEmpty()) {
            String[] position = weather.substring(0, weather.indexOf(':')).split(",");
            WeatherHost.weatherAt(Double.parseDouble(position[0].trim()), Double.parseDouble(position[1].trim()),
                    weather.substring(weather.indexOf(':') + 1));
            WeatherHost.showWeather(true);
        }
        // The app's language (the index of Settings > Language) and lunar switch, as the settings write them.
        SharedPreferences.Editor settings = GeneralPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        settings.putInt("LocaleLanguage", Integer.getInteger("start.language", 0));
        settings.putBoolean(GeneralPreferences.KEY_SHOW_LUNAR, Boolean.getBoolean("start.lunar")).commit();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AllInOneActivity activity = TestHost.launch(AllInOneActivity.class, intent);
        String day = System.getProperty("start.day", "").trim();
        String month = System.getProperty("start.month", "").trim();
        if (!day.isEmpty() || !month.isEmpty()) {
            EventInfo open = new EventInfo();
            open.eventType = CalendarController.EVENT_GO_TO;
            open.viewType = day.isEmpty() ? CalendarController.VIEW_MONTH : CalendarController.VIEW_DAY;
            open.time = new ZonedTime();
            open.time.set(LocalDate.parse(day.isEmpty() ? month + "-01" : day(day)).atStartOfDay(ZoneId.systemDefault())
                    .toInstant().toEpochMilli());
            CalendarController.getInstance(activity).sendEvent(this, open);
        }
        TestHost.settle();
        Activity shown = activity;
        String open = System.getProperty("start.open", "").trim();
        if (!open.isEmpty()) {
            shown = openEvent(activity, open);
        }
        String remind = System.getProperty("start.remind", "").trim();
        if (!remind.isEmpty()) {
            shown = remind(openEvent(activity, remind));
        }
        String title = System.getProperty("start.new", "").trim();
        if (!title.isEmpty()) {
            activity.findViewById(R.id.new_event_button).performClick();
            shown = startedBy(activity, EditEventActivity.class);
            ((TextView) shown.findViewById(R.id.title)).setText(title);
        } else if (Boolean.getBoolean("start.edit") && shown instanceof EventInfoActivity) {
            shown.findViewById(R.id.info_edit).performClick();
            shown = startedBy(shown, EditEventActivity.class);
        }
        String row = System.getProperty("start.row", "").trim();
        if (shown instanceof EditEventActivity && !row.isEmpty()) {
            places(System.getProperty("start.places", "").trim());
            shown = openRow((EditEventActivity) shown, row);
        }
        String wheels = System.getProperty("start.wheels", "").trim();
        if (shown instanceof EditEventActivity && !wheels.isEmpty()) {
            View time = shown.findViewById("end".equals(wheels) ? R.id.end_time_layout : R.id.start_time_layout);
            // An all-day event has its date only.
            time.findViewById(time.findViewById(R.id.time).isShown() ? R.id.time : R.id.date).performClick();
            TestHost.settle();
        } else if (shown instanceof EditEventActivity && Boolean.getBoolean("start.save")) {
            shown.findViewById(R.id.action_done).performClick();
            TestHost.settle();
            shown = activity;
        }
        String guests = System.getProperty("start.guests", "");
        if (shown instanceof EditEventActivity && !guests.isEmpty()) {
            shown = guests((EditEventActivity) shown, guests, System.getProperty("start.remove", "").trim());
        }
        TestHost.dump(shown, "start");
        System.out.println("The screen shows: " + TestHost.visibleTexts(shown));
    }

    /** yyyy-MM-dd for "today", "tomorrow" or "+N" (days from today); any other text as it is. */
    private static String day(String day) {
        LocalDate today = LocalDate.now();
        return day.equals("today") ? today.toString() : day.equals("tomorrow") ? today.plusDays(1).toString()
                : day.matches("\\+\\d+") ? today.plusDays(Integer.parseInt(day.substring(1))).toString() : day;
    }

    /**
     * Adds the default reminder on the event's details and saves it with Done; the alarm the app
     * sets goes off when the clock reaches it (at once when its time has passed), and the alert
     * screen the reminder pops up shows, with its notification written out.
     */
    private static Activity remind(Activity info) throws Exception {
        info.findViewById(R.id.reminder_add).performClick();
        info.findViewById(R.id.action_done).performClick();
        TestHost.settle();
        ServiceController<AlertService> alerts = TestHost.runStarts(AlertService.class, null);
        Intent popup = alertScreen();
        if (popup == null) {
            ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(
                    RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
            if (alarm != null) {
                SystemClock.setCurrentTimeMillis(alarm.getTriggerAtMs());
                alarm.operation.send();
                TestHost.runStarts(AlertService.class, alerts);
                popup = alertScreen();
            }
        }
        if (popup == null) {
            throw new IllegalStateException("no reminder goes off: the event's time has passed (give it one to come)");
        }
        for (Notification shown : Shadows.shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + ", "
                    + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        Activity screen = TestHost.launch(AlertActivity.class, popup);
        TestHost.settle();
        return screen;
    }

    /** The alert screen's intent, when the app has started it, else null. */
    private static Intent alertScreen() {
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (AlertActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /**
     * Taps the edit screen's row (repeat, reminder, zone, place, badge) and starts the screen it
     * asks for; a text after a colon goes into that screen's search field.
     */
    private static Activity openRow(EditEventActivity edit, String row) throws ClassNotFoundException {
        String name = row.split(":")[0].trim();
        int[] ids = {R.id.repeats_linearlayout, R.id.reminders_rows, R.id.timezone_button_row,
                R.id.location_linearlayout, R.id.activity_pic};
        int index = Arrays.asList("repeat", "reminder", "zone", "place", "badge").indexOf(name);
        edit.findViewById(ids[index]).performClick();
        TestHost.settle();
        if (name.equals("badge")) {
            return edit;
        }
        Intent request = Shadows.shadowOf(edit).getNextStartedActivity();
        Activity screen = TestHost.launch(Class.forName(request.getComponent().getClassName())
                .asSubclass(Activity.class), request);
        TestHost.settle();
        View search = screen.findViewById(R.id.edittext_search);
        if (row.contains(":") && search != null) {
            search.performClick();
            TestHost.settle();
            ((TextView) search).setText(row.substring(row.indexOf(':') + 1).trim());
            TestHost.settle();
        }
        return screen;
    }

    /** "latitude,longitude City: name, district; ..." as the device's city and its places. */
    private static void places(String places) {
        if (places.isEmpty()) {
            return;
        }
        String[] where = places.substring(0, places.indexOf(':')).trim().split("[ ,]+", 3);
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(Double.parseDouble(where[0]));
        position.setLongitude(Double.parseDouble(where[1]));
        position.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
        HostGeocoder.putCity(position.getLatitude(), position.getLongitude(), where[2]);
        for (String place : places.substring(places.indexOf(':') + 1).split(";")) {
            String[] parts = place.split(",", 2);
            Inputtips.addPlace(where[2], parts[0].trim(), parts.length > 1 ? parts[1].trim() : "");
        }
    }

    /** Starts the activity the last one asked for, as Android does, and lets it settle. */
    private static <T extends Activity> T startedBy(Activity activity, Class<T> started) {
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            throw new IllegalStateException("nothing started (a repeating event's Edit first asks which events)");
        }
        T next = TestHost.launch(started, intent);
        TestHost.settle();
        return next;
    }

    /**
     * Taps the edit screen's guests row and types the text into the screen it opens (the addresses
     * and contacts of AddAttendeeFromContactActivity for an event without guests). With a guest to
     * remove, that screen's Done hands the guests to the edit screen, a second tap on the row opens
     * their list (AddAttendActivity), and its Edit and that guest's Remove are tapped.
     */
    private static Activity guests(EditEventActivity edit, String text, String remove) {
        edit.findViewById(R.id.add_attendees_row).performClick();
        TestHost.settle();
        Intent asked = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
        AddAttendeeFromContactActivity picker = TestHost.launch(AddAttendeeFromContactActivity.class, asked);
        ((RecipientView) picker.findViewById(R.id.to_recipients_editor)).getEditText().append(text);
        TestHost.settle();
        if (remove.isEmpty()) {
            return picker;
        }
        picker.findViewById(R.id.action_done).performClick();
        Shadows.shadowOf(edit).receiveResult(asked, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        TestHost.settle();
        edit.findViewById(R.id.add_attendees_row).performClick();
        TestHost.settle();
        AddAttendActivity list = TestHost.launch(AddAttendActivity.class,
                Shadows.shadowOf(edit).getNextStartedActivityForResult().intent);
        list.findViewById(R.id.action_done).performClick();
        TestHost.settle();
        ListView rows = (ListView) list.findViewById(R.id.attend_listview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView email = (TextView) rows.getChildAt(i).findViewById(R.id.email);
            if (email != null && remove.equals(email.getText().toString())) {
                rows.getChildAt(i).findViewById(R.id.remove).performClick();
                TestHost.settle();
                return list;
            }
        }
        throw new IllegalArgumentException("no guest " + remove);
    }

    /** Makes the event a series of the rule, each as long as the event was. */
    private static void repeat(long eventId, String rule) {
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long length;
        try (Cursor event = resolver.query(uri, new String[] {"dtstart", "dtend"}, null, null, null)) {
            event.moveToFirst();
            length = (event.getLong(1) - event.getLong(0)) / 1000;
        }
        ContentValues values = new ContentValues();
        values.put("rrule", rule);
        values.put("duration", "P" + length + "S");
        values.putNull("dtend");
        resolver.update(uri, values, null, null);
    }

    /**
     * Taps the event of that title in the month's list of the selected day, else in the agenda,
     * and starts what the tap asks for (the event's VIEW intent, EventInfoActivity).
     */
    private static Activity openEvent(AllInOneActivity activity, String title) {
        View row = eventRow(activity, R.id.agenda_list, title);
        if (row == null) {
            activity.findViewById(R.id.view_button).performClick();
            TestHost.settle();
            row = eventRow(activity, R.id.agenda_events_list, title);
        }
        if (row == null) {
            throw new IllegalArgumentException("no event \"" + title + "\" shows in the month or the agenda");
        }
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        TestHost.settle();
        Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
        EventInfoActivity info = TestHost.launch(EventInfoActivity.class, view);
        TestHost.settle();
        return info;
    }

    /** The tappable part of the list's row of that title, or null. */
    private static View eventRow(AllInOneActivity activity, int listId, String title) {
        ListView list = (ListView) activity.findViewById(listId);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            View cover = list.getChildAt(i).findViewById(R.id.cover);
            if (item instanceof Cursor && cover != null
                    && title.equals(((Cursor) item).getString(((Cursor) item).getColumnIndexOrThrow("title")))) {
                return cover;
            }
        }
        return null;
    }
}
