/*
 * Robolectric tests of CalendarController's dispatch. An event goes only to registered handlers
 * whose supported-type mask shares its bit, and sendEvent reports whether any handler took it. A
 * view event that no handler takes falls back to starting an ACTION_VIEW intent for the event.
 */
package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarControllerTest {

    /**
     * Declares a fixed mask of event types and records the type of each event it is handed, in
     * order.
     */
    private static class Recorder implements EventHandler {
        final long types;
        final List<Long> got = new ArrayList<>();

        Recorder(long types) {
            this.types = types;
        }

        @Override
        public long getSupportedEventTypes() {
            return types;
        }

        @Override
        public void handleEvent(EventInfo event) {
            got.add(event.eventType);
        }
    }

    @Test
    public void eventsReachOnlyTheHandlersOfTheirType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarController controller = CalendarController.getInstance(activity);
        // The masks don't overlap: 128 matches only day, 65536 only editor, and 32768 neither.
        Recorder day = new Recorder(32L | 128L | 16384L);
        Recorder editor = new Recorder(65536L | 512L);
        controller.registerEventHandler(1, day);
        controller.registerEventHandler(2, editor);

        EventInfo changed = new EventInfo();
        changed.eventType = 128L;
        // sendEvent gives true here because a handler took the event; for 32768 below it gives
        // false.
        assertTrue(controller.sendEvent(this, changed));
        EventInfo enable = new EventInfo();
        enable.eventType = 65536L;
        controller.sendEvent(this, enable);
        EventInfo title = new EventInfo();
        title.eventType = 32768L;
        assertFalse(controller.sendEvent(this, title));

        assertEquals(List.of(128L), day.got);
        assertEquals(List.of(65536L), editor.got);

        // Handlers are keyed by the id they were registered under. After removing id 1, resending
        // 128 reaches nobody, so day's count stays at 1.
        controller.deregisterEventHandler(1);
        controller.sendEvent(this, changed);
        assertEquals(1, day.got.size());
    }

    @Test
    public void aViewEventNoHandlerTakesOpensTheEvent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No handler is registered on this activity's controller, so the controller itself opens
        // event 7 from 1000 to 2000 ms. The all-day flag from the extra ends up in the intent.
        CalendarController.getInstance(activity).sendEvent(this, CalendarController.EVENT_VIEW,
                7L, 1000L, 2000L, 0, 0, EventInfo.buildExtra(0, true));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.android.calendar/events/7", intent.getData().toString());
        assertEquals(1000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(2000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertTrue(intent.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
    }
}
