package com.android.calendar;

import android.content.Intent;
import android.os.SystemClock;

import com.android.calendar.config.WeatherHost;
import com.android.calendar.time.ZonedTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * The program's start (README): launches the launcher activity under Robolectric, the app's
 * host here, with the stand-ins registered, and writes what the screen shows to target/start.png
 * and target/start.txt. Not a test: run it with `mvn -B test -Dtest=Start`. Events can be put in
 * first, into a local calendar: -Dstart.events="2026-12-16 10:00 Dentist;2026-12-24 Christmas Eve"
 * (an hour from the time given, or all day without one). The weather can be shown, with the
 * device at a place and the weather server's forecast for it, days "code low high" from today:
 * -Dstart.weather="39.95,116.35: 01 10 20;00 8 18;02 9 15;07 6 12;00 5 14". -Dstart.day=2026-12-16
 * opens that day's day view, as a tap on the month's selected day does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Robolectric's clock starts at 1970; the start runs at the time of day it is.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        TestHost.registerStandIns();
        String events = System.getProperty("start.events", "").trim();
        if (!events.isEmpty()) {
            long calendar = TestHost.addLocalCalendar("My calendar");
            for (String event : events.split(";")) {
                if (!event.trim().isEmpty()) {
                    TestHost.addEvent(calendar, event);
                }
            }
        }
        String weather = System.getProperty("start.weather", "").trim();
        if (!weather.isEmpty()) {
            String[] position = weather.substring(0, weather.indexOf(':')).split(",");
            WeatherHost.weatherAt(Double.parseDouble(position[0].trim()), Double.parseDouble(position[1].trim()),
                    weather.substring(weather.indexOf(':') + 1));
            WeatherHost.showWeather(true);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AllInOneActivity activity = TestHost.launch(AllInOneActivity.class, intent);
        String day = System.getProperty("start.day", "").trim();
        if (!day.isEmpty()) {
            EventInfo open = new EventInfo();
            open.eventType = CalendarController.EVENT_GO_TO;
            open.viewType = CalendarController.VIEW_DAY;
            open.time = new ZonedTime();
            open.time.set(LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            CalendarController.getInstance(activity).sendEvent(this, open);
        }
        TestHost.settle();
        TestHost.dump(activity, "start");
        System.out.println("The screen shows: " + TestHost.visibleTexts(activity));
    }
}
