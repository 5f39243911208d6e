/*
 * Robolectric tests, run in the zh-CN configuration, check which holiday name the month view shows
 * on 1 October 2026. Each test stores a holiday server address in the preferences, launches the
 * main activity and polls HolidayDownloader.lastCheckTime until the check on the worker thread has
 * written it. It then moves the month view to that date and reads every visible text. setUp
 * empties HolidayCache and zeroes lastCheckTime so that each poll waits for its own test's check,
 * and tearDown stops a server if one was started.
 */
package com.android.calendar.holiday;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarController;
import com.android.calendar.EventInfo;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.TestHost;
import com.android.calendar.time.ZonedTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.holiday.HolidayServer;

/** Holidays in the month view's header row, from the shipped file or a newer one downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HolidayDownloadTest {

    /**
     * The served file has one year, 2026, with a holiday group named "Golden Week" that runs from
     * 10/1 to 10/8, so the test can tell it apart from the shipped name.
     */
    private static final String NEWER = "<holidays working_day_name=\"Working day\"><year value=\"2026\">"
            + "<group name=\"Golden Week\"><days type=\"holiday\" start=\"10/1\" end=\"10/8\"/></group>"
            + "</year></holidays>";

    private HolidayServer server;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        HolidayCache.reset();
        // The poll in octoberFirst stops on any nonzero lastCheckTime, so a value left over from
        // an earlier test would end the wait before this test's check had run.
        HolidayDownloader.lastCheckTime = 0;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Launches the month view with the holiday server setting, waits for the download, shows 1 Oct 2026. */
    private List<String> octoberFirst(String serverUrl) throws InterruptedException {
        GeneralPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preferences_holidays_server", serverUrl).commit();
        AllInOneActivity activity = TestHost.launch(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN));
        // The check runs on a worker thread and ends by writing when it last ran.
        for (int i = 0; i < 250 && HolidayDownloader.lastCheckTime == 0; i++) {
            Thread.sleep(20);
        }
        // The poll gives up after 250 waits of 20 ms, 5 seconds in all; this further sleep and the
        // idle of the main looper give the check's follow-up work and any queued main-thread
        // messages time to run before the move.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        EventInfo goTo = new EventInfo();
        goTo.eventType = CalendarController.EVENT_GO_TO;
        goTo.time = new ZonedTime();
        // ZonedTime months count from zero, as the later checks of first.month against
        // getMonthValue() - 1 show, so 9 here is October.
        goTo.time.set(1, 9, 2026);
        goTo.time.normalize(true);
        // EVENT_GO_TO goes through the activity's CalendarController, and settle() lets the month
        // view move to the date before the texts are read.
        CalendarController.getInstance(activity).sendEvent(this, goTo);
        TestHost.settle();
        return TestHost.visibleTexts(activity);
    }

    private static boolean shows(List<String> texts, String text) {
        for (String shown : texts) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theShippedHolidayShowsWhenTheServerCannotBeReached() throws Exception {
        // Nothing listens on port 1 of localhost, so the download fails and only the shipped
        // holiday data is left to show.
        List<String> texts = octoberFirst("http://localhost:1/");
        assertTrue(texts.toString(), shows(texts, "National Day"));
    }

    @Test
    public void aNewerVersionServedReplacesTheShippedOne() throws Exception {
        server = HolidayServer.start(2027, NEWER, NEWER);
        List<String> texts = octoberFirst(server.url());
        assertTrue(texts.toString(), shows(texts, "Golden Week"));
        // The newer file replaces the shipped data rather than adding to it, so the shipped name
        // must be gone from the same day.
        assertFalse(shows(texts, "National Day"));
    }
}
