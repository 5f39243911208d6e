package com.android.calendar.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.TestHost;
import com.draberen.weather.lib.bean.WeatherInfo;
import com.draberen.weather.lib.log.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.weather.WeatherServer;

/** The weather of the device's place in the month view's header row, from the weather server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * Latitude and longitude pairs, each near a city of the app's city list, as weatherAt
     * requires.
     */
    private static final double[] BEIJING = {39.95, 116.35};
    private static final double[] LONDON = {51.50, -0.12};

    private WeatherServer server;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        server = WeatherHost.register();
    }

    private static AllInOneActivity launch() {
        return TestHost.launch(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** Runs the main thread until the month view shows text, or 10 s have passed; returns what it shows. */
    private static List<String> waitFor(AllInOneActivity activity, String text) throws InterruptedException {
        // 200 rounds of 50 ms bound the wait at about 10 s of real time. The caller asserts on
        // what is returned, so a timeout shows up as a failed assertion listing the texts.
        for (int i = 0; i < 200 && !shows(TestHost.visibleTexts(activity), text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return TestHost.visibleTexts(activity);
    }

    /** Runs the main thread until the app has asked the weather server more than asked times. */
    private void waitForRequest(int asked) throws InterruptedException {
        // Stops once requests() exceeds asked, or after about 10 s; settle then runs whatever the
        // reply posted.
        for (int i = 0; i < 200 && server.requests() <= asked; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        TestHost.settle();
    }

    /**
     * A substring match, so the shown text may hold more than the words checked.
     */
    private static boolean shows(List<String> texts, String text) {
        for (String shown : texts) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theWeatherOfThePlaceTheDeviceIsAtShows() throws Exception {
        // Each weatherAt call resets the last known position, so the device ends at Beijing while
        // the server holds forecasts for both cities. Beijing's first day, low 10 and high 20, is
        // what must show.
        WeatherHost.weatherAt(LONDON[0], LONDON[1], "07 5 9;07 4 8;02 3 7;00 2 6;01 1 5");
        WeatherHost.weatherAt(BEIJING[0], BEIJING[1], "01 10 20;00 8 18;02 9 15;07 6 12;00 5 14");
        WeatherHost.showWeather(true);
        List<String> texts = waitFor(launch(), "Cloudy  10 to 20°C");
        assertTrue(texts.toString(), shows(texts, "Weather"));
        assertTrue(texts.toString(), shows(texts, "Cloudy  10 to 20°C"));
        assertFalse(texts.toString(), shows(texts, "Light rain"));
    }

    @Test
    public void theSettingOffHidesTheWeather() throws Exception {
        WeatherHost.weatherAt(BEIJING[0], BEIJING[1], "01 10 20;00 8 18;02 9 15;07 6 12;00 5 14");
        WeatherHost.showWeather(false);
        AllInOneActivity activity = launch();
        // Waits for the app's first request, or about 10 s, before checking that nothing of the
        // weather shows.
        waitForRequest(0);
        List<String> texts = TestHost.visibleTexts(activity);
        assertFalse(texts.toString(), shows(texts, "Weather"));
        assertFalse(texts.toString(), shows(texts, "Cloudy"));
    }

    @Test
    public void aFailedUpdateKeepsTheCachedForecast() throws Exception {
        WeatherHost.weatherAt(LONDON[0], LONDON[1], "02 6 12;07 4 8;02 3 7;00 2 6;01 1 5");
        WeatherHost.showWeather(true);
        assertTrue(shows(waitFor(launch(), "Overcast  6 to 12°C"), "Overcast  6 to 12°C"));

        // The server has no forecast any more; the app starts again and asks it.
        server.clear();
        // newProcess drops the weather singletons, so the relaunch starts from the cached forecast
        // as a new process would.
        WeatherHost.newProcess();
        // Counting requests before the relaunch makes the wait end only after the new, failing
        // request.
        int asked = server.requests();
        AllInOneActivity activity = launch();
        waitForRequest(asked);
        List<String> texts = TestHost.visibleTexts(activity);
        assertTrue(texts.toString(), shows(texts, "Overcast  6 to 12°C"));
    }

    @Test
    public void aForecastDayThatIsNotAnObjectGivesNoEmptyDay() {
        // A reply of the city-id request (zh.php) whose first day is null.
        String today = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date());
        WeatherInfo info = JsonParser.parseWeatherSmart("{\"code\":0,\"data\":{"
                + "\"l\":{\"l1\":\"15\",\"l5\":\"01\",\"l7\":\"12:00\"},"
                + "\"f\":{\"f0\":\"" + today + "\",\"f1\":[null,{\"fa\":\"01\",\"fc\":\"20\",\"fd\":\"10\"}]}}}");
        // The current temperature comes from l.l1.
        assertEquals("15", info.tempC);
        // The null day is skipped, so the daily list holds no null entry.
        assertFalse(String.valueOf(info.dailyForecasts), info.dailyForecasts.contains(null));
    }
}
