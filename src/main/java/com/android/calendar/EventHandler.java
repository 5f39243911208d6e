package com.android.calendar;

/**
 * A receiver of the events that CalendarController passes between the views.
 */
public interface EventHandler {

    /**
     * The event types this handler takes, or'ed together.
     */
    long getSupportedEventTypes();

    void handleEvent(EventInfo event);
}
