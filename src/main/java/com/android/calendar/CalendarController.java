package com.android.calendar;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.util.Log;

import com.android.calendar.time.ZonedTime;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The event bus between the views of one activity: handlers register under a key and get the
 * events whose type they support. An event to view a calendar event that no handler takes opens
 * it with a VIEW intent.
 */
public class CalendarController {

    /** Open an event's details. */
    public static final long EVENT_VIEW = 2L;

    /** Move the views to a time. */
    public static final long EVENT_GO_TO = 32L;

    /**
     * View types, as DateTimeUtils counts them (0 day, 2 month) and the agenda: the view shown, and
     * the view a GO_TO asks for (a GO_TO of the day view type opens the day view).
     */
    public static final int VIEW_DAY = 0;
    public static final int VIEW_MONTH = 2;
    public static final int VIEW_AGENDA = 3;

    private static final String TAG = "CalendarController";

    private static final WeakHashMap<Context, CalendarController> instances = new WeakHashMap<>();

    private final Context context;
    private final Map<Integer, EventHandler> handlers = new LinkedHashMap<>();
    private final ZonedTime time = new ZonedTime();
    private int viewType = -1;

    private CalendarController(Context context) {
        this.context = context;
        time.setToNow();
    }

    public static CalendarController getInstance(Context context) {
        synchronized (instances) {
            CalendarController controller = instances.get(context);
            if (controller == null) {
                controller = new CalendarController(context);
                instances.put(context, controller);
            }
            return controller;
        }
    }

    public static void removeInstance(Context context) {
        synchronized (instances) {
            instances.remove(context);
        }
    }

    public void registerEventHandler(int key, EventHandler handler) {
        synchronized (handlers) {
            handlers.put(key, handler);
        }
    }

    public void deregisterEventHandler(int key) {
        synchronized (handlers) {
            handlers.remove(key);
        }
    }

    public void deregisterAllEventHandlers() {
        synchronized (handlers) {
            handlers.clear();
        }
    }

    public void sendEvent(Object sender, long eventType, long eventId, long startMillis,
            long endMillis, int x, int y, long extraLong) {
        sendEvent(sender, eventType, eventId, startMillis, endMillis, x, y, extraLong, viewType);
    }

    public void sendEvent(Object sender, long eventType, long eventId, long startMillis,
            long endMillis, int x, int y, long extraLong, long viewType) {
        EventInfo info = new EventInfo();
        info.eventType = eventType;
        info.id = eventId;
        info.startTime = new ZonedTime();
        info.startTime.set(startMillis);
        info.endTime = new ZonedTime();
        info.endTime.set(endMillis);
        info.x = x;
        info.y = y;
        info.extraLong = extraLong;
        info.viewType = (int) viewType;
        sendEvent(sender, info);
    }

    /**
     * Delivers the event to every handler whose supported types include its type, in the order
     * they registered. Returns whether one took it.
     */
    public boolean sendEvent(Object sender, EventInfo event) {
        if (event.eventType == EVENT_GO_TO && event.time != null) {
            time.set(event.time);
        }
        EventHandler[] targets;
        synchronized (handlers) {
            targets = handlers.values().toArray(new EventHandler[0]);
        }
        boolean handled = false;
        for (EventHandler handler : targets) {
            if ((handler.getSupportedEventTypes() & event.eventType) != 0) {
                handler.handleEvent(event);
                handled = true;
            }
        }
        if (!handled && event.eventType == EVENT_VIEW) {
            viewEvent(event);
            handled = true;
        }
        return handled;
    }

    private void viewEvent(EventInfo event) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.id));
        intent.setPackage(context.getPackageName());
        if (event.startTime != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.startTime.toMillis(false));
        }
        if (event.endTime != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.endTime.toMillis(false));
        }
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, (event.extraLong & EventInfo.EXTRA_ALL_DAY) != 0);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity shows event " + event.id);
        }
    }

    public void setTime(long millis) {
        time.set(millis);
    }

    public long getTime() {
        return time.toMillis(false);
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
